package iamm.com.ssm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine, not one of the tests: the stand-in server, a sign-in as the
 * seed data's student or teacher (-Drole), the launcher activity, the drawer's destination
 * (-Dopen=newsletter or fees), and a picture of the window in target/. See the README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ServerTest {

    @Test
    public void run() throws Exception {
        String role = System.getProperty("role", "student"), open = System.getProperty("open", "newsletter");
        if (role.equals("teacher")) {
            signInTeacher();
        } else {
            signInStudent();
        }
        MainActivity activity = launch();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(open.equals("fees") ? R.id.nav_fees : R.id.nav_newsletter, 0);
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target", role + "-" + open + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        System.out.println("Showing " + host.getNavController().getCurrentDestination().getLabel() + "; picture: " + file.getAbsolutePath());
    }
}
