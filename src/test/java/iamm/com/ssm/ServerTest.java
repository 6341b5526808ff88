package iamm.com.ssm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.SchoolServer;
import iamm.com.ssm.url.ApiConnector;
import iamm.com.ssm.utils.InfoPreference;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs the stand-in school server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // the FileProvider keeps the files folder of the first test's app; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = new SchoolServer(0);
        ApiConnector.BASE_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Writes what sign-in writes, for a user of the seed data. */
    public static void signIn(String token, String profileId, boolean teacher) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(InfoPreference.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(InfoPreference.TOKEN, token)
                .putString(InfoPreference.PROFILE_ID, profileId)
                .putBoolean(InfoPreference.TEACHER, teacher)
                .commit();
    }

    public static void signInStudent() {
        signIn("student-token", "101", false);
    }

    public static void signInTeacher() {
        signIn("teacher-token", "201", true);
    }

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The screen that the navigation host shows. */
    public static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Whether the activity or one of its dialogs shows the text. */
    public static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Whether a view under the root shows the text, as a toast does not: snackbars, dialogs, rows. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The view of a list's row, laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
