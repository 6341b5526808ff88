/*
 * Drives MainActivity's newsletter screen against a fresh SchoolServer under Robolectric. open
 * writes a student or teacher sign-in, launches the activity, takes the shown fragment as
 * NewsLetter and settles. texts, choose, click and search then read or act on rv_news and settle
 * again, so each assertion sees a finished load. Tests check the screen and also the server's
 * data, attendance map or stored newsletters. addNewsletter edits the server's data directly, so
 * its rows appear only after the next load or reload.
 */
package iamm.com.ssm.fragment.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import iamm.com.ssm.MainActivity;
import iamm.com.ssm.R;
import iamm.com.ssm.ServerTest;
import iamm.com.ssm.screens.AddCom;
import iamm.com.ssm.url.ApiConnector;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsLetterTest extends ServerTest {
    MainActivity activity;
    NewsLetter screen;
    RecyclerView list;

    /**
     * The sign-in must be in the preferences before launch. The cast throws ClassCastException if
     * the activity starts on another screen.
     */
    void open(boolean teacher) {
        if (teacher) {
            signInTeacher();
        } else {
            signInStudent();
        }
        activity = launch();
        screen = (NewsLetter) current(activity);
        list = activity.findViewById(R.id.rv_news);
        settle();
    }

    /**
     * waitFor idles the main looper, where the server's answers arrive, until the progress dialog
     * is gone. After ten seconds it fails the test.
     */
    void settle() {
        waitFor(() -> !screen.progressDialog.isShowing());
    }

    /**
     * Each row goes through row, which scrolls to it and lays it out first, because a RecyclerView
     * binds only rows near the visible area. A row without that view makes getText throw.
     */
    List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * An unknown subject gives index -1, and row then fails.
     */
    void choose(String subject) {
        row(list, texts(R.id.tx_label).indexOf(subject)).performClick();
        settle();
    }

    void search(String text) {
        ((EditText) activity.findViewById(R.id.edt_search)).setText(text);
        click(R.id.bt_search);
    }

    /**
     * This skips the save call, so no teacher check or id numbering applies. The caller picks the
     * id, and with a duplicate id the server's lookups find only the first match.
     */
    JsonObject addNewsletter(String id, String subject) {
        JsonObject newsletter = new JsonObject();
        newsletter.addProperty("id", id);
        newsletter.addProperty("title", "Notice " + id);
        newsletter.addProperty("subject_id", subject);
        newsletter.addProperty("link", "https://school.example/news/" + id);
        newsletter.addProperty("date", "2026-12-01");
        server.data.getAsJsonArray("newsletters").add(newsletter);
        return newsletter;
    }

    boolean shows(String text) {
        return shows(activity, text);
    }

    @Test
    public void studentChoosesASubjectAndGoesBackToTheGrid() {
        open(false);
        // All comes first, then the user's subjects in the order of the server's seeded list,
        // which subjects() filters in place.
        assertEquals(Arrays.asList("All", "Mathematics", "Science", "English"), texts(R.id.tx_label));
        choose("Mathematics");
        assertEquals(Arrays.asList("Algebra test results", "Geometry homework club"), texts(R.id.tx_title));
        // Once a subject is chosen, this button takes a student back to the grid rather than
        // opening a form.
        click(R.id.fb_add);
        assertEquals(Arrays.asList("All", "Mathematics", "Science", "English"), texts(R.id.tx_label));
    }

    @Test
    public void scrollingToTheBottomOfAFullPageLoadsTheNextOnce() {
        // The 24 added newsletters in subject 3 (English) and the one seeded make 25. The server
        // pages 20 at a time from offset, so the first load shows 20 and reaching row 19 fetches
        // offset 20, adding the last 5. Reaching row 24 must start no further load.
        for (int i = 0; i < 24; i++) {
            addNewsletter(String.valueOf(100 + i), "3");
        }
        open(false);
        choose("English");
        assertEquals(20, list.getAdapter().getItemCount());
        row(list, 19);
        settle();
        assertEquals(25, list.getAdapter().getItemCount());
        row(list, 24);
        assertFalse(screen.progressDialog.isShowing());
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void searchListsMatchingTitlesAndRefusesAnEmptySearch() {
        open(false);
        // The server lowercases both the search and each title, so TEST matches a title containing
        // "test".
        search("TEST");
        assertEquals(Arrays.asList("Algebra test results"), texts(R.id.tx_title));
        search("");
        assertEquals("Empty search is not allowed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.progressDialog.isShowing());
        search("no such title");
        assertTrue(shows("No data found"));
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        open(false);
        choose("All");
        addNewsletter("50", "2");
        // The refresh listener sits in the private field mListener. Calling it is the call a
        // finished pull makes, and getDeclaredField throws if the library names the field
        // otherwise.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.content_new_letter))).onRefresh();
        settle();
        // Under All the student had 4 newsletters; the one added in subject 2 (Science) makes 5.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(texts(R.id.tx_title).contains("Notice 50"));
    }

    @Test
    public void tappingANewsletterMarksAttendanceThenOpensItsLink() {
        open(false);
        choose("All");
        row(list, 0).performClick();
        settle();
        // attendance.merge starts a profile's count at 1, so the first read gets the singular
        // wording.
        assertEquals(Integer.valueOf(1), server.attendance.get("101"));
        assertEquals("Attendance marked (1 read)", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://school.example/news/4", view.getDataString());
    }

    /**
     * Robolectric records started activities instead of running them, so AddCom is built from the
     * intent NewsLetter started for a result. The form is ready once its spinner holds the
     * teacher's two subjects.
     */
    AddCom addCom() {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Newsletter", intent.getStringExtra("title"));
        AddCom form = Robolectric.buildActivity(AddCom.class, intent).setup().get();
        waitFor(() -> ((Spinner) form.findViewById(R.id.sp_subject)).getCount() == 2);
        return form;
    }

    void save(AddCom form, String title) {
        ((EditText) form.findViewById(R.id.edt_title)).setText(title);
        form.findViewById(R.id.bt_save).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void teacherAddsAndEditsANewsletterInAddCom() {
        open(true);
        assertEquals(Arrays.asList("All", "Mathematics", "Science"), texts(R.id.tx_label));
        click(R.id.fb_add);
        AddCom form = addCom();
        form.findViewById(R.id.bt_save).performClick();
        assertEquals("Empty title or link is not allowed", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edt_link)).setText("https://school.example/sports");
        ((Spinner) form.findViewById(R.id.sp_subject)).setSelection(1);
        // Position 1 is Science. The server gives a new newsletter the next nextId (from 1000) and
        // today's date, and appends it after the seeded ones.
        save(form, "Sports day");
        choose("Science");
        assertEquals(Arrays.asList("Science fair on Friday", "Sports day"), texts(R.id.tx_title));

        row(list, 1).findViewById(R.id.bt_edit).performClick();
        AddCom edit = addCom();
        // The edit form fills in the saved values after it opens, so the test waits for the title
        // before reading the spinner.
        waitFor(() -> ((EditText) edit.findViewById(R.id.edt_title)).getText().toString().equals("Sports day"));
        assertEquals(1, ((Spinner) edit.findViewById(R.id.sp_subject)).getSelectedItemPosition());
        save(edit, "Sports day moved");
        screen.menuSelected("2");
        settle();
        assertEquals(Arrays.asList("Science fair on Friday", "Sports day moved"), texts(R.id.tx_title));
    }

    @Test
    public void teacherDeletesAfterConfirmingAndLongPressReturnsToTheGrid() {
        open(true);
        choose("All");
        // The teacher sees 3 of the server's 4 newsletters, those in Mathematics and Science.
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.bt_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("Algebra test results", "Geometry homework club"), texts(R.id.tx_title));
        // The server's list went from 4 to 3, so the delete reached the server and did not only
        // drop the row.
        assertEquals(3, server.data.getAsJsonArray("newsletters").size());
        activity.findViewById(R.id.fb_add).performLongClick();
        settle();
        assertEquals(Arrays.asList("All", "Mathematics", "Science"), texts(R.id.tx_label));
    }

    @Test
    public void serverErrorsShowTheirMessages() throws Exception {
        String url = ApiConnector.BASE_URL;
        // No call's path starts with missing/, so each request gets the server's 404.
        ApiConnector.BASE_URL = url + "missing/";
        open(false);
        assertTrue(shows(activity.getString(R.string.error_no_data)));
        ApiConnector.BASE_URL = url;
        // Without subjects, getAsJsonArray gives null and the loop throws NullPointerException,
        // which the server answers as 500. The screen shows the same message as for a 404.
        server.data.remove("subjects");
        open(false);
        assertTrue(shows(activity.getString(R.string.error_no_data)));
        server.stop();
        open(false);
        assertTrue(shows(activity.getString(R.string.error_no_data_server)));
        // a server that answers 200 with a null body: a second search must not crash
        HttpServer nulls = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        nulls.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("null".getBytes());
            exchange.close();
        });
        nulls.start();
        // This server answers the JSON literal null on every path.
        ApiConnector.BASE_URL = "http://127.0.0.1:" + nulls.getAddress().getPort() + "/";
        open(false);
        search("Algebra");
        search("Algebra");
        assertEquals(0, list.getAdapter().getItemCount());
        nulls.stop(0);
    }
}
