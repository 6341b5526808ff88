package iamm.com.ssm.url;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiConnector {

    /**
     * The school server's address. A setting: it points at this machine by default, and a start
     * or a test sets it to the server it runs.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";

    /** One client, so that all calls share its connections and threads. */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Retrofit getClient() {
        return build(CLIENT);
    }

    /** Uploads get longer timeouts than the ordinary calls. */
    public static Retrofit getUploadClient() {
        return build(CLIENT.newBuilder()
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build());
    }

    private static Retrofit build(OkHttpClient client) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                // callbacks touch views, so they run on the main thread
                .callbackExecutor(mainThread::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
