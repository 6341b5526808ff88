/*
 * Sets up the main screen: a navigation drawer whose items move the NavHostFragment to the
 * destination with the same id, and an action bar home button that opens and closes the drawer.
 * One ActionBarDrawerToggle serves both parts; onCreate builds it, and onOptionsItemSelected hands
 * it each menu tap first.
 */
package iamm.com.ssm;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;

/** The launcher: a drawer of the screens over the navigation host. */
public class MainActivity extends AppCompatActivity {

    /**
     * Built in onCreate and read again in onOptionsItemSelected, so it exists before any menu item
     * is handled.
     */
    ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Draws the drawer indicator to match the drawer's current open or closed state; it comes
        // after the listener is added and the home button is enabled.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // each screen opens over the newsletters, which the back key returns to
                NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host);
                // Menu item ids double as destination ids. popUpTo clears every screen above the
                // newsletters, and the pop includes the newsletters only when that item itself is
                // chosen, so it is replaced by a fresh copy instead of stacked twice; from
                // newsletters then A, choosing B leaves newsletters then B.
                host.getNavController().navigate(item.getItemId(), null, new NavOptions.Builder()
                        .setPopUpTo(R.id.nav_newsletter, item.getItemId() == R.id.nav_newsletter).build());
                drawer.closeDrawers();
                // Returning true marks the tapped item as handled.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toggle takes the home button tap to open or close the drawer; other items fall
        // through to the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
