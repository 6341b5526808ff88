/*
 * Runs the exam upload service against SchoolServer. startUpload signs in the student, writes a
 * small file into the app's files and asks UploadExam to upload it. runService then runs the
 * started service by hand and waits until notification 9898 leaves its progress text. The server's
 * exams list shows what arrived.
 */
package iamm.com.ssm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.content.FileProvider;

import backend.SchoolServer;
import iamm.com.ssm.ServerTest;
import iamm.com.ssm.url.ApiConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UploadExamTest extends ServerTest {
    Application app = RuntimeEnvironment.getApplication();

    void startUpload(String subject) throws IOException {
        signInStudent();
        File file = new File(app.getFilesDir(), "exam.pdf");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'%', 'P', 'D', 'F', 0, (byte) 0xE2, '\n'});
        }
        UploadExam.startUpload(app, FileProvider.getUriForFile(app, "iamm.com.ssm", file).toString(), file.getPath(), subject);
    }

    /** Runs the next started service as the system would, and gives the notification it ends on. */
    Notification runService() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first removes an earlier run's notification, so the wait sees only this
        // run's.
        manager.cancel(9898);
        Robolectric.buildService(UploadExam.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> shadowOf(manager).getNotification(9898) != null && !"Upload in progress".equals(text(shadowOf(manager).getNotification(9898))));
        return shadowOf(manager).getNotification(9898);
    }

    static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void anUploadStoresTheFileAndSubject() throws IOException {
        startUpload("Science");
        Notification done = runService();
        assertEquals("Upload Successful", text(done));
        assertNull(done.actions);
        assertEquals("Science", server.exams.get(0).get("subject"));
        assertEquals("exam.pdf", server.exams.get(0).get("file_name"));
        assertEquals("%PDF\0\u00E2\n", server.exams.get(0).get("content"));
    }

    @Test
    public void aRejectedUploadFails() throws IOException {
        // An empty subject makes the server's exam() answer FAILED, so nothing is stored.
        startUpload("");
        Notification failed = runService();
        assertEquals("Upload Failed", text(failed));
        assertEquals("Upload Again", failed.actions[0].title.toString());
        assertEquals(0, server.exams.size());
    }

    @Test
    public void uploadAgainUploadsOnceTheServerIsUp() throws Exception {
        server.stop();
        startUpload("Science");
        Notification failed = runService();
        assertEquals("Upload Failed", text(failed));
        // The new server listens on a new port, so BASE_URL must be set again before the retry
        // action starts the service anew.
        server = new SchoolServer(0);
        ApiConnector.BASE_URL = server.url();
        failed.actions[0].actionIntent.send();
        assertEquals("Upload Successful", text(runService()));
        assertEquals("Science", server.exams.get(0).get("subject"));
    }
}
