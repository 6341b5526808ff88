/*
 * Exercises the student fee screen against SchoolServer. openFees launches MainActivity, picks
 * fees in the drawer and returns the destination the app lands on, since some users are sent
 * elsewhere. screen and settle are usable only once openFees has landed on StudentPay. Payment
 * tests run up to the gateway activity the screen starts for a result, then feed results back with
 * receiveResult and check the server's reports and fee records. Row counts of the app's Room
 * tables show what stays on the device.
 */
package iamm.com.ssm.fragment.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.paynimo.android.payment.PaymentModesActivity;
import com.paynimo.android.payment.model.Checkout;

import iamm.com.ssm.MainActivity;
import iamm.com.ssm.R;
import iamm.com.ssm.ServerTest;
import iamm.com.ssm.database.AppDatabase;
import iamm.com.ssm.utils.DownloaderIntent;

import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class StudentPayTest extends ServerTest {
    MainActivity activity;
    StudentPay screen;

    /** Opens the fees from the drawer and waits for the server's answer; gives where it ends. */
    int openFees() {
        activity = launch();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_fees, 0);
        // NewsLetter is the screen at launch, so this waits until the drawer's navigation has
        // replaced it.
        waitFor(() -> !(current(activity) instanceof NewsLetter));
        // Only StudentPay has a dialog to wait on. After a redirect, screen keeps its previous
        // value.
        if (current(activity) instanceof StudentPay) {
            screen = (StudentPay) current(activity);
            settle();
        }
        return NavHostFragment.findNavController(current(activity)).getCurrentDestination().getId();
    }

    void settle() {
        waitFor(() -> !screen.progressDialog.isShowing());
    }

    boolean shows(String text) {
        return shows(activity, text);
    }

    @Test
    public void feesShowHistorySummaryStructureAndChart() {
        signInStudent();
        openFees();
        // The history holds the two payments seeded for profile 101.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_payment_history)).getAdapter().getItemCount());
        assertTrue(shows("2026-09-12") && shows("₹ 3000.0"));
        assertTrue(shows("₹ 8000.0"));
        assertTrue(shows("Late Fee") && shows("250.0") && shows("14000.0") && shows("6000.0") && shows("6250.0"));
        // The fee structure and its discount lines stay hidden until bt_view is pressed, and a
        // second press hides them again.
        assertFalse(shows("Sibling discount"));
        activity.findViewById(R.id.bt_view).performClick();
        assertTrue(shows("Tuition") && shows("Sibling discount") && shows("- ₹ 1500.0"));
        activity.findViewById(R.id.bt_view).performClick();
        assertFalse(shows("Tuition"));
        PieChart chart = activity.findViewById(R.id.charts);
        // The entries 6000 and 8000 add up to the 14000 total shown in the summary.
        assertEquals(6000f, chart.getData().getDataSet().getEntries().get(0).getValue(), 0);
        assertEquals(8000f, chart.getData().getDataSet().getEntries().get(1).getValue(), 0);
    }

    @Test
    public void noFeeDataOrATeacherLeavesTheFeeScreen() {
        // With no fee record for 102, fees.get gives null and the server answers 204 with no body.
        // The app then moves to nav_data.
        signIn("new-student-token", "102", false);
        assertEquals(R.id.nav_data, openFees());
        // Empty fees and discount arrays count as no data too.
        server.data.getAsJsonObject("fees").getAsJsonObject("101").add("fees", new JsonArray());
        server.data.getAsJsonObject("fees").getAsJsonObject("101").add("discount", new JsonArray());
        signInStudent();
        assertEquals(R.id.nav_data, openFees());
        signInTeacher();
        assertEquals(R.id.nav_teacher_pay, openFees());
    }

    @Test
    public void serverErrorsShowTheirMessages() {
        signInStudent();
        // Without fees the lookup throws NullPointerException, which the server answers as a 500
        // FAILED result.
        server.data.remove("fees");
        openFees();
        assertTrue(shows(activity.getString(R.string.error_no_data)));
        server.stop();
        openFees();
        assertTrue(shows(activity.getString(R.string.error_no_data_server)));
    }

    /** Pays 1500 up to the gateway and gives back the request that opened it. */
    ShadowActivity.IntentForResult pay() {
        Button pay = activity.findViewById(R.id.bt_pay_now);
        pay.performClick();
        assertEquals("Pay Amount", pay.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edt_amount).getVisibility());
        pay.performClick();
        assertEquals("Enter Valid Amount", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.progressDialog.isShowing());
        ((EditText) activity.findViewById(R.id.edt_amount)).setText("1500");
        pay.performClick();
        settle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    Checkout checkout(Intent intent) {
        return (Checkout) intent.getSerializableExtra("checkoutData");
    }

    @Test
    public void theGatewayAnswersUnpaidAndTheReportReachesTheServer() {
        signInStudent();
        openFees();
        ShadowActivity.IntentForResult gateway = pay();
        assertEquals(PaymentModesActivity.class.getName(), gateway.intent.getComponent().getClassName());
        // The server issues "TXN" plus nextId, for example TXN1000 when it is the first id handed
        // out.
        String transaction = checkout(gateway.intent).getMerchantRequestPayload().getTransaction().identifier;
        assertTrue(transaction.startsWith("TXN"));
        PaymentModesActivity stand_in = Robolectric.buildActivity(PaymentModesActivity.class, gateway.intent).setup().get();
        // The gateway activity's own result is relayed back unpaid. Its status 0399 is not 0300,
        // so the server stores the report and adds no payment.
        shadowOf(activity).receiveResult(gateway.intent, shadowOf(stand_in).getResultCode(), shadowOf(stand_in).getResultIntent());
        settle();
        assertTrue(shows("Payment Failed"));
        assertEquals(transaction, server.reports.get(0).get("MerchantTransactionIdentifier").getAsString());
        assertEquals("0399", server.reports.get(0).get("StatusCode").getAsString());
        assertEquals("1500", server.reports.get(0).get("Amount").getAsString());
        assertEquals(1, server.reports.size());
    }

    @Test
    public void aPaidCheckoutShowsSuccessAndJoinsTheHistory() {
        signInStudent();
        openFees();
        ShadowActivity.IntentForResult gateway = pay();
        Checkout paid = checkout(gateway.intent);
        // The checkout is filled in by hand as a paid answer for the issued transaction. Status
        // 0300 makes the server append a payment: 2 seeded plus 1 gives 3.
        paid.getMerchantResponsePayload().merchantTransactionIdentifier = paid.getMerchantRequestPayload().getTransaction().identifier;
        paid.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().statusCode = "0300";
        paid.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().amount = "1500";
        shadowOf(activity).receiveResult(gateway.intent, Activity.RESULT_OK, new Intent().putExtra("checkoutData", paid));
        settle();
        assertTrue(shows("Payment Successful"));
        assertEquals(3, server.data.getAsJsonObject("fees").getAsJsonObject("101").getAsJsonArray("payments").size());
    }

    /** Rows of a table of the app's Room database. */
    static int rows(String table) {
        // The table name is pasted into the SQL. The try closes the cursor.
        try (Cursor cursor = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getReadableDatabase().query("SELECT * FROM " + table)) {
            return cursor.getCount();
        }
    }

    @Test
    public void reportsTheServerDoesNotTakeAreKeptOnTheDevice() {
        signInStudent();
        openFees();
        int before = rows("payment");
        Intent error = new Intent().putExtra("error_code", "E01").putExtra("error_description", "Bank down");
        // Result code -2 with an error code and description is passed on. The test expects one
        // more row in the device's payment table and a server report with StatusCode E01.
        shadowOf(activity).receiveResult(pay().intent, -2, error);
        settle();
        waitFor(() -> rows("payment") == before + 1);
        openFees();
        ShadowActivity.IntentForResult gateway = pay();
        server.stop();
        // With the server stopped, this cancel (code 0, no data) cannot be sent, so it too is kept
        // on the device.
        shadowOf(activity).receiveResult(gateway.intent, 0, null);
        waitFor(() -> rows("payment") == before + 2);
        assertTrue(shows("The payment of ₹ 1500 was cancelled."));
        // Only the E01 report reached the server.
        assertEquals("E01", server.reports.get(0).get("StatusCode").getAsString());
    }

    @Test
    public void aReceiptIsDownloadedOnceThenOpenedFromTheDevice() throws Exception {
        signInStudent();
        openFees();
        RecyclerView history = activity.findViewById(R.id.rv_payment_history);
        // The first tap starts DownloaderIntent, which the test runs by hand. The server's GET
        // /files builds a text receipt for payment id 2 from its fee records.
        row(history, 1).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloaderIntent.class.getName(), download.getComponent().getClassName());
        int files = rows("storage");
        Robolectric.buildService(DownloaderIntent.class, download).create().startCommand(0, 1);
        waitFor(() -> rows("storage") == files + 1);
        // Once the storage table has the file, the second tap opens it through a content URI
        // instead of downloading again.
        row(history, 1).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        String receipt = new Scanner(activity.getContentResolver().openInputStream(view.getData())).useDelimiter("\\z").next();
        assertTrue(receipt.contains("Receipt no: 2") && receipt.contains("Amount: 3000.0"));
        // No second download was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
