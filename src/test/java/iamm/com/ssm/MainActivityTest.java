package iamm.com.ssm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class MainActivityTest extends ServerTest {

    @Test
    public void startOpensTheNewsletterScreenOnTheSubjectGrid() {
        signInStudent();
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.rv_news);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("All", ((TextView) row(list, 0).findViewById(R.id.tx_label)).getText().toString());
        assertTrue(shows(activity.getWindow().getDecorView(), "English"));
    }
}
