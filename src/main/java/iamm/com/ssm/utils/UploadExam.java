/*
 * Runs an exam file upload on the IntentService worker thread. startUpload packs a content Uri
 * string, a file path and a subject into an Intent, and onHandleIntent unpacks them for
 * handleActionUpload. That method posts an indeterminate progress notification, sends the file as
 * a multipart part together with the subject, stored auth token and profile id, and enqueues the
 * call. The Retrofit callback then rewrites the same notification, id 9898, with the result, and
 * adds an "Upload Again" action on failure. The notification builder and manager are shared
 * through fields, so showProgressBar must run before hideProgressBar.
 */
package iamm.com.ssm.utils;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import iamm.com.ssm.R;
import iamm.com.ssm.url.ApiConnector;
import iamm.com.ssm.url.ApiInterfaces;
import iamm.com.ssm.url.teacher.THomeworkModel;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadExam extends IntentService {

    /**
     * onHandleIntent ignores any intent whose action differs from this one.
     */
    private static final String ACTION_UPLOAD = "iamm.com.ssm.utils.action.UPLOAD";


    /**
     * These keys are written by startUpload and by the retry intent in hideProgressBar, and read
     * by onHandleIntent, so all three places must use the same constants.
     */
    private static final String EXTRA_URI = "iamm.com.ssm.utils.extra.PARAM1";
    private static final String EXTRA_FILE_PATH = "iamm.com.ssm.utils.extra.PARAM2";
    private static final String EXTRA_SUBJECT = "iamm.com.ssm.utils.extra.PARAM3";

    /**
     * Kept in fields so that hideProgressBar updates the notification built by showProgressBar
     * instead of starting a new one.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    public UploadExam() {
        super("UploadExam");
    }

    /**
     * Both uriString and filePath must be non-null, since onHandleIntent passes them straight to
     * Uri.parse and new File.
     */
    public static void startUpload(Context context, String uriString, String filePath, String subject) {
        Intent intent = new Intent(context, UploadExam.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(EXTRA_URI, uriString);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_SUBJECT, subject);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD.equals(action)) {
                final String uriString = intent.getStringExtra(EXTRA_URI);
                final String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
                final String subject = intent.getStringExtra(EXTRA_SUBJECT);
                handleActionUpload(Uri.parse(uriString),new File(filePath),subject);
            }
        }
    }

    private void handleActionUpload(final Uri fileUri,final File file, final String subject) {
        //show notification
        showProgressBar(9898);

        // A new service proxy is built from the upload client on every upload.
        ApiInterfaces apiInterfaces= ApiConnector.getUploadClient().create(ApiInterfaces.class);

        MultipartBody.Part part=null;
        RequestBody requestBody;

        if (fileUri!=null){
            // The media type is looked up from the Uri through the content resolver, while the
            // bytes are read from the File, so both should point at the same document.
            requestBody=RequestBody.create(MediaType.parse(getContentResolver().getType(fileUri)),file);
            part= MultipartBody.Part.createFormData("exam",file.getName(),requestBody);
        }

        // requestBody is reused for the subject as plain form text; the file body is already held
        // inside part.
        requestBody=RequestBody.create(MultipartBody.FORM,subject);

        // enqueue returns at once, so this method ends before the server answers and the
        // notification is updated later from the callback.
        apiInterfaces.uploadFile(InfoPreference.authToken(this).toString(),InfoPreference.getProfileId(this),requestBody,part).enqueue(new Callback<THomeworkModel>() {
            @Override
            public void onResponse(Call<THomeworkModel> call, Response<THomeworkModel> response) {
                // The success text is shown only when the server took the upload; any other
                // answer shows the failure text, as onFailure does.
                String stat=null;
                if (response.isSuccessful()&&response.code()==200){
                    stat=response.body().getSuccess();
                }
                // For example, a 200 reply whose body success is "SUCCESS" shows "Upload
                // Successful", while a 500 reply leaves stat null and shows "Upload Failed".
                hideProgressBar(9898,"SUCCESS".equals(stat)?"Upload Successful":"Upload Failed",fileUri,file,subject);
            }

            @Override
            public void onFailure(Call<THomeworkModel> call, Throwable t) {
                hideProgressBar(9898,"Upload Failed",fileUri,file,subject);
            }
        });


    }

    private void showProgressBar(int notificationId) {
        Uri notificationSound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel mChannel = new NotificationChannel(getString(R.string.CHANNEL_ID),"Uploading Exam File", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }

        builder=new NotificationCompat.Builder(this,getString(R.string.CHANNEL_ID));


        // The bar is indeterminate because no byte progress is tracked; it only shows that an
        // upload is running.
        builder.setContentTitle("Exam File")
                .setContentText("Upload in progress")
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setProgress(100, 0, true);
        notificationManager.notify(notificationId, builder.build());
    }

    private void hideProgressBar(int notificationId, String msg,final Uri fileUri,final File file, final String subject) {
        // The fields are set only by showProgressBar, which handleActionUpload calls before any
        // request is made.
        if (builder==null || notificationManager==null){
            return;
        }
        Uri notificationSound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setProgress(0, 0, false) removes the bar, and the content intent is cleared so tapping
        // the result does nothing.
        builder.setContentText(msg)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(null)
                .setProgress(0, 0, false);

        // This matches the exact text passed by the callbacks; changing one text without the other
        // would drop the retry action.
        if (msg.equals("Upload Failed")){
            // The retry starts this service again with the same three strings that startUpload
            // gives, since onHandleIntent reads them back with getStringExtra.
            Intent reuploadIntent=new Intent(this, UploadExam.class);
            reuploadIntent.setAction(ACTION_UPLOAD);
            reuploadIntent.putExtra(EXTRA_URI, fileUri.toString());
            reuploadIntent.putExtra(EXTRA_FILE_PATH, file.getPath());
            reuploadIntent.putExtra(EXTRA_SUBJECT, subject);
            // With a fixed request code and FLAG_UPDATE_CURRENT, a later failure replaces the
            // extras of a matching pending retry.
            PendingIntent pendingIntent=PendingIntent.getService(this, 67644,reuploadIntent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            // The builder is created anew in each showProgressBar call, so one upload gets one
            // retry button.
            builder.addAction(R.drawable.ic_document,"Upload Again",pendingIntent);
        }
        notificationManager.notify(notificationId, builder.build());
    }
}
