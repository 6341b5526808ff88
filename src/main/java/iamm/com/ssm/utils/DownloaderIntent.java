/*
 * A background service that fetches one file from the server and records where it was saved.
 * startActionDownload packs the type, id and teacher flag into an intent; onHandleIntent then runs
 * on the service's worker thread, one intent at a time, makes a blocking call, writes the body
 * into app-private storage and adds a storage row so StorageDao.findByID can find the file by id
 * and type.
 */
package iamm.com.ssm.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import iamm.com.ssm.database.AppDatabase;
import iamm.com.ssm.database.StorageModel;
import iamm.com.ssm.url.ApiConnector;
import iamm.com.ssm.url.ApiInterfaces;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

/** Downloads a file of the server, such as a fee receipt, to where the FileProvider serves it. */
public class DownloaderIntent extends IntentService {

    /**
     * Only intents with this action are handled; any other is ignored.
     */
    private static final String ACTION_DOWNLOAD = "iamm.com.ssm.utils.action.DOWNLOAD";

    private static final String EXTRA_TYPE = "iamm.com.ssm.utils.extra.TYPE";
    private static final String EXTRA_ID = "iamm.com.ssm.utils.extra.ID";
    private static final String EXTRA_TEACHER = "iamm.com.ssm.utils.extra.TEACHER";

    public DownloaderIntent() {
        super("DownloaderIntent");
    }

    public static void startActionDownload(Context context, String type, int id, boolean teacherFlag) {
        Intent intent = new Intent(context, DownloaderIntent.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TEACHER, teacherFlag);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_DOWNLOAD.equals(intent.getAction())) {
            String type = intent.getStringExtra(EXTRA_TYPE);
            // 0 is used when the extra is missing.
            int id = intent.getIntExtra(EXTRA_ID, 0);
            try {
                // execute blocks, which is allowed here because onHandleIntent runs off the main
                // thread.
                Response<ResponseBody> response = ApiConnector.getClient().create(ApiInterfaces.class)
                        ._download(InfoPreference.authToken(this), type, id, intent.getBooleanExtra(EXTRA_TEACHER, false))
                        .execute();
                if (response.isSuccessful() && response.body() != null) {
                    // The name is the type with spaces made underscores plus the id, so "Fee
                    // Receipt" and 42 give "Fee_Receipt_42"; downloading the same pair again
                    // overwrites the file.
                    File file = new File(getFilesDir(), type.replace(' ', '_') + "_" + id);
                    try (OutputStream out = new FileOutputStream(file)) {
                        // bytes() reads the whole body into memory at once; try-with-resources
                        // closes the stream even when the write fails.
                        out.write(response.body().bytes());
                    }
                    StorageModel storageModel = new StorageModel();
                    storageModel.setFileId(String.valueOf(id));
                    storageModel.setType(type);
                    storageModel.setStorageLocation(file.getPath());
                    // String.valueOf turns a missing content type into the text "null".
                    storageModel.setFileType(String.valueOf(response.body().contentType()));
                    // A row is added on each success, so repeated downloads add more rows pointing
                    // at the same path.
                    AppDatabase.getInstance(this).storageDao().insertAll(storageModel);
                }
            } catch (IOException e) {
                // Network and file errors are only logged: no row is written and the caller gets
                // no signal.
                e.printStackTrace();
            }
        }
    }
}
