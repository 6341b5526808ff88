/*
 * Shows the signed-in student's fee summary and runs the online fee payment flow from one
 * fragment. After the view is created, initComponents either sends teachers to their own pay
 * screen or calls addData, which fetches the fee record. addData then fills the history list, the
 * fee-structure list, the summary grid and the pie chart from a PaymentAdapter built on that
 * record. Paying takes a fixed chain of calls: the pay button calls getTransactionID, which calls
 * acceptPayment to open the checkout activity, then onActivityResult builds a PayResponse and
 * calls addPayment, which falls back to a local database insert when the server does not take the
 * record. The currentTransactionID field is shared across that chain, and tapping a history row
 * opens a stored fee receipt or starts its download.
 */
package iamm.com.ssm.fragment.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.paynimo.android.payment.PaymentModesActivity;
import com.paynimo.android.payment.model.Checkout;

import iamm.com.ssm.R;
import iamm.com.ssm.adapters.PaymentAdapter;
import iamm.com.ssm.adapters.PaymentBreakAdapter;
import iamm.com.ssm.adapters.PaymentSumAdapter;
import iamm.com.ssm.database.AppDatabase;
import iamm.com.ssm.database.PaymentModel;
import iamm.com.ssm.database.StorageModel;
import iamm.com.ssm.url.ApiConnector;
import iamm.com.ssm.url.ApiInterfaces;
import iamm.com.ssm.url.student.FeeModel;
import iamm.com.ssm.url.student.TransactionModel;
import iamm.com.ssm.url.teacher.THomeworkModel;
import iamm.com.ssm.utils.ActionsListener;
import iamm.com.ssm.utils.CodeUtils;
import iamm.com.ssm.utils.DownloaderIntent;
import iamm.com.ssm.utils.InfoPreference;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ActionsListener so that PaymentAdapter can report a tapped history row back through
 * onClickSelected; the other listener callbacks have empty bodies here.
 */
@SuppressWarnings("ConstantConditions")
public class StudentPay extends Fragment implements ActionsListener {
	PieChart pieChart;
	TextView amount;
	PaymentAdapter adapter;
	Button pay_now;
	/**
	 * Created in onCreate and shown before every network call; each Retrofit callback dismisses it
	 * only if it is still showing.
	 */
	Dialog progressDialog;
	CardView card_break_down;
	NestedScrollView nested_payment;
	RecyclerView rv_summary, rv_payment_history, rv_fee_struct;
	/**
	 * Day-month-year with Locale.US, so the digits do not follow the device locale; it formats
	 * both the checkout transaction date and the local record's last_update.
	 */
	SimpleDateFormat paymentDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
	TextInputEditText edt_amount;

	/**
	 * Set only when the transaction-id request returns SUCCESS, and read with toString in
	 * addPayment and in the cancelled-result branch, so those paths expect a transaction id to
	 * have been fetched first.
	 */
	StringBuilder currentTransactionID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate, before any view exists, so that addData can show it as soon as
		// initComponents runs.
		progressDialog = CodeUtils.initDialog(getActivity());
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_payment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initComponents(view);
	}

	/**
	 * Binds the views, gives each of the three RecyclerViews a layout manager, wires the two
	 * buttons, and only then decides whether to redirect or to load fee data.
	 */
	void initComponents(View view) {
		card_break_down = view.findViewById(R.id.card_break_down);
		pieChart = view.findViewById(R.id.charts);
		amount = view.findViewById(R.id.tx_amount);
		pay_now = view.findViewById(R.id.bt_pay_now);
		nested_payment = view.findViewById(R.id.nested_payment);
		rv_summary = view.findViewById(R.id.recyclerView);
		rv_payment_history = view.findViewById(R.id.rv_payment_history);
		rv_fee_struct = view.findViewById(R.id.rv_fee_structure);
		edt_amount = view.findViewById(R.id.edt_amount);

		LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
		rv_payment_history.setLayoutManager(layoutManager);
		rv_payment_history.setItemAnimator(new DefaultItemAnimator());
		// Nested scrolling is turned off on each list so that they move with the enclosing
		// NestedScrollView instead of scrolling on their own.
		rv_payment_history.setNestedScrollingEnabled(false);

		// Two columns, so the four summary entries built in addData fill two rows.
		rv_summary.setLayoutManager(new GridLayoutManager(requireContext(), 2));
		rv_summary.setItemAnimator(new DefaultItemAnimator());
		rv_summary.setNestedScrollingEnabled(false);

		LinearLayoutManager manager = new LinearLayoutManager(requireContext());
		rv_fee_struct.setLayoutManager(manager);
		rv_fee_struct.setItemAnimator(new DefaultItemAnimator());
		rv_fee_struct.setNestedScrollingEnabled(false);

		view.findViewById(R.id.bt_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap flips the fee-structure list between VISIBLE and GONE.
				rv_fee_struct.setVisibility(rv_fee_struct.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		pay_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paying takes two taps: the first reveals the amount field and relabels the
				// button, and the second checks only that the field is non-empty before passing
				// the raw text to getTransactionID.
				if (edt_amount.getVisibility() == View.GONE) {
					pay_now.setText("Pay Amount");
					edt_amount.setVisibility(View.VISIBLE);
				}
				else {
					if (edt_amount.getText().toString().isEmpty()) {
						Toast.makeText(getActivity(), "Enter Valid Amount", Toast.LENGTH_SHORT).show();
					}
					else {
						getTransactionID(edt_amount.getText().toString());
					}
				}

			}
		});
		// Teachers never reach addData: this destination is popped and the teacher pay destination
		// opened in its place.
		if (InfoPreference.teacherFlag(requireContext())) {
			NavHostFragment.findNavController(this).navigateUp();
			NavHostFragment.findNavController(this).navigate(R.id.nav_teacher_pay);
		}
		else {
			addData();
		}

	}

	/**
	 * Requests the fee record for the stored profile id with the stored auth token, and shows the
	 * progress dialog until the callback runs.
	 */
	void addData() {
		progressDialog.show();
		ApiInterfaces apiInterfaces = ApiConnector.getClient().create(ApiInterfaces.class);
		Call<FeeModel> call = apiInterfaces._fees(InfoPreference.authToken(requireContext()).toString(),
				InfoPreference.getProfileId(requireContext()));
		call.enqueue(new Callback<FeeModel>() {
			@Override
			public void onResponse(Call<FeeModel> call, Response<FeeModel> response) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// Both 200 and 204 count as success; Retrofit gives a null body for 204, which
				// leads to the nav_data redirect below.
				if (response.isSuccessful() && (response.code() == 200 || response.code() == 204)) {
					FeeModel feeModel = response.body();
					if (response.body() == null) {
						NavHostFragment.findNavController(StudentPay.this).navigateUp();
						NavHostFragment.findNavController(StudentPay.this).navigate(R.id.nav_data);
					}
					else {
						// The adapter is kept in a field because addChart reads its paid and total
						// amounts after this callback fills the views.
						adapter = new PaymentAdapter(getActivity(), feeModel, StudentPay.this);
						adapter.getFeeRecord();
						rv_payment_history.setAdapter(adapter);
						// Due fee is derived as total minus paid: a total of 5000 with 2000 paid
						// shows 3000 as due, and the amount text at the top shows the 2000 paid.
						HashMap<String, String> datas = new HashMap<>();
						datas.put(getString(R.string.text_late_fee), String.valueOf(adapter.getPenaltyAmount()));
						datas.put(getString(R.string.text_total_fee), String.valueOf(adapter.getTotalAmount()));
						datas.put(getString(R.string.text_due_fee), String.valueOf(adapter.getTotalAmount() - adapter.getPaidAmount()));
						datas.put(getString(R.string.text_outstanding_fee), String.valueOf(adapter.getAccessAmount()));
						amount.setText(getResources().getString(R.string.rupee_symbol, String.valueOf(adapter.getPaidAmount())));
						rv_fee_struct.setAdapter(new PaymentBreakAdapter(getActivity(), feeModel.getFees(), feeModel.getDiscount()));
						rv_summary.setAdapter(new PaymentSumAdapter(requireContext(), datas));
						addChart();
						// The check runs after the views are filled; when the total formats as the
						// string "0.0", the screen leaves for nav_data.
						if (String.valueOf(adapter.getTotalAmount()).equals("0.0")) {
							NavHostFragment.findNavController(StudentPay.this).navigateUp();
							NavHostFragment.findNavController(StudentPay.this).navigate(R.id.nav_data);
						}
					}
				}
				// Only 500 and 404 raise the no-data snackbar; any other unsuccessful code
				// dismisses the dialog and shows nothing.
				if (response.code() == 500 || response.code() == 404) {
					Snackbar.make(nested_payment, getString(R.string.error_no_data), Snackbar.LENGTH_SHORT)
							.show();
				}

			}

			// A network or parsing failure dismisses the dialog and shows the server-error
			// snackbar; nothing is retried.
			@Override
			public void onFailure(Call<FeeModel> call, Throwable t) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				Snackbar.make(nested_payment, getString(R.string.error_no_data_server), Snackbar.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Draws paid against remaining fees from the adapter's totals. The Balance slice is always
	 * added, even when it is zero, but Paid only when more than zero, so with total 5000 and paid
	 * 0 the chart has one Balance slice of 5000.
	 */
	void addChart() {
		ArrayList<PieEntry> entries = new ArrayList<>();
		entries.add(new PieEntry(adapter.getTotalAmount() - adapter.getPaidAmount(), "Balance", null));
		if (adapter.getPaidAmount() > 0) {
			entries.add(new PieEntry(adapter.getPaidAmount(), "Paid", null));
		}
		PieDataSet dataSet = new PieDataSet(entries, "Payment Details");
		dataSet.setDrawIcons(false);

		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(5f);
		// Slice labels sit outside the slices, joined to them by two-part leader lines whose
		// lengths and offset are set here.
		dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		dataSet.setValueLinePart1OffsetPercentage(80.f);
		dataSet.setValueLinePart1Length(0.2f);
		dataSet.setValueLinePart2Length(0.4f); //customize line end

		ArrayList<Integer> colors = new ArrayList<>();

		// The template colors are copied into a list, which the data set applies to its slices in
		// order.
		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		dataSet.setColors(colors);

		PieData data = new PieData(dataSet);
		data.setValueTextSize(14f);
		data.setValueTextColor(Color.BLACK);
		pieChart.setData(data);
		pieChart.setEntryLabelColor(Color.BLACK);
		pieChart.setRotationEnabled(false);


		// Forces a redraw so that the newly set data appears at once.
		pieChart.invalidate();
	}

	@Override
	public void onClickSelected(int id, String type) {

		// The id is the tapped history row's record id and the type is ignored; GetStorage looks
		// up a saved receipt off the main thread.
		new GetStorage(getActivity(), String.valueOf(id)).execute();
	}

	@Override
	public void deleteSelected(int id, String type) {

	}

	@Override
	public void editSelected(int id, String mediaExtension) {

	}

	@Override
	public void galleryFolder(String bucketName, String bucketId, int countPhoto) {

	}

	/**
	 * Builds the checkout request from the values the server returned and starts
	 * PaymentModesActivity for a result. The request code 7281 is the one onActivityResult checks;
	 * the same amount goes to both the transaction and its single cart item.
	 */
	void acceptPayment(String amount, String tID, String email, String phoneNumber, String referenceId) {
		Checkout checkoutData = new Checkout();

		checkoutData.setMerchantIdentifier("YOUR_MERCHANT_ID");
		checkoutData.setTransactionIdentifier(tID);
		checkoutData.setTransactionReference(referenceId);
		checkoutData.setTransactionType("SALE");
		checkoutData.setTransactionSubType("DEBIT");
		checkoutData.setTransactionCurrency("INR");
		checkoutData.setTransactionAmount(amount);
		// The transaction date is taken from the device clock in dd-MM-yyyy form.
		checkoutData.setTransactionDateTime(paymentDateFormat.format(Calendar.getInstance().getTime()));
		checkoutData.setConsumerIdentifier(InfoPreference.getProfileId(requireContext()));
		checkoutData.setConsumerEmailID(email);
		checkoutData.setConsumerMobileNumber(phoneNumber);
		checkoutData.setConsumerAccountNo("");
		checkoutData.addCartItem("FIRST", amount, "0.0", "0.0", "", "", "", "");

		Intent paymentIntent = new Intent(getActivity(), PaymentModesActivity.class);
		paymentIntent.putExtra("checkoutData", checkoutData);
		paymentIntent.putExtra("paynimo.payment.publicKey", "");
		paymentIntent.putExtra("paynimo.payment.requestedPaymentMode", "All");
		startActivityForResult(paymentIntent, 7281);
	}

	/**
	 * Sends the profile id and the typed amount to get a transaction id. Only a body whose success
	 * field is exactly SUCCESS continues to acceptPayment, and it continues with the server's
	 * amount, email, phone and reference, not the typed text.
	 */
	void getTransactionID(String amount) {
		progressDialog.show();
		Map<String, String> txField = new HashMap<>();
		txField.put("id", InfoPreference.getProfileId(requireContext()));
		txField.put("amount", amount);
		ApiConnector.getClient().create(ApiInterfaces.class)
				._getTransactionId(InfoPreference.authToken(requireContext()).toString(), txField)
				.enqueue(new Callback<TransactionModel>() {
					@Override
					public void onResponse(Call<TransactionModel> call, Response<TransactionModel> response) {
						// The callback may arrive after the fragment has been detached; the check
						// stops it from touching the views or calling requireContext in that case.
						if (getActivity() != null && isAdded()) {
							if (progressDialog.isShowing())
								progressDialog.dismiss();
							if (response.isSuccessful() && response.code() == 200) {
								if (response.body().getSuccess().equals("SUCCESS")) {
									TransactionModel transactionModel = response.body();
									// Stored before the checkout starts so that onActivityResult
									// and addPayment can tag their records with this id.
									currentTransactionID = new StringBuilder(transactionModel.getTransactionId());
									acceptPayment(transactionModel.getAmount(),
											transactionModel.getTransactionId(),
											transactionModel.getEmail(),
											transactionModel.getPhoneNumber(),
											transactionModel.getReferenceId());
								}
								else {
									// A 200 reply without SUCCESS gets this message; a non-200
									// reply gets no snackbar unless it is 500 or 404.
									Snackbar.make(nested_payment, "Service not available try again later", Snackbar.LENGTH_SHORT)
											.show();
								}
							}
							if (response.code() == 500 || response.code() == 404) {
								Snackbar.make(nested_payment, getString(R.string.error_no_data), Snackbar.LENGTH_SHORT)
										.show();
							}

						}

					}

					@Override
					public void onFailure(Call<TransactionModel> call, Throwable t) {
						if (getActivity() != null && isAdded()) {
							if (progressDialog.isShowing())
								progressDialog.dismiss();
							Snackbar.make(nested_payment, getString(R.string.error_no_data_server), Snackbar.LENGTH_SHORT)
									.show();
						}

					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the checkout started in acceptPayment are handled; super is still
		// called for every request code.
		if (requestCode == 7281) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					try {
						// The result comes back as a serialized Checkout. Any exception thrown in
						// this block, such as a null in the long getter chains, is printed and the
						// remaining steps, including addPayment, are skipped.
						Checkout checkoutData = (Checkout) data.getSerializableExtra("checkoutData");
						String transactionType = checkoutData.getMerchantRequestPayload().getTransaction().getType();
						String transactionSubType = checkoutData.getMerchantRequestPayload().getTransaction().getSubType();
						// A PREAUTH/RESERVE transaction counts as successful only on status code
						// 0200; the mandate instruction status is only logged.
						if (transactionType != null && transactionType.equalsIgnoreCase("PREAUTH") && transactionSubType != null && transactionSubType.equalsIgnoreCase("RESERVE")){
							if (checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equalsIgnoreCase("0200")) {
								showInfoDialog(0, checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount());
								if (checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getStatusCode().equalsIgnoreCase("")) {
									Log.v("TRANSACTION SI STATUS=>", "SI Transaction Not Initiated");
								}
							}
							else {
								showInfoDialog(1, checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount());
							}
						}
						else {
							// For any other transaction type, status codes 0300 and 0398 both show
							// the success dialog and every other code shows the failure dialog;
							// the mandate id checks only write log lines.
							if (checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equalsIgnoreCase("0300")) {
								showInfoDialog(0, checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount());
								if (checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId() != null && checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId().isEmpty()) {
									Log.v("TRANSACTION SI STATUS=>", "SI Transaction Not Initiated");
								}
								else if (checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId() != null && !checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId().isEmpty()) {
									Log.v("TRANSACTION SI STATUS=>", "SUCCESS");
								}
							}
							else if (checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equalsIgnoreCase("0398")) {
								showInfoDialog(0, checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount());
								if (checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId() != null && !checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId().isEmpty()) {
									Log.v("TRANSACTION SI STATUS=>", "INITIATED");
								}
								else {
									Log.v("TRANSACTION SI STATUS=>", "FAILURE");
								}
							}
							else {
								showInfoDialog(1, checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount());

							}
						}

						// Copies the payment transaction, payment method and mandate fields from
						// the response payload into a PayResponse, which is sent to the server
						// whatever the outcome shown above.
						PayResponse payResponse = new PayResponse();
						payResponse.setStatusCode(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode());
						payResponse.setStatusMessage(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusMessage());
						payResponse.setErrorMessage(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getErrorMessage());
						payResponse.setAmount(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount());
						payResponse.setDateTime(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getDateTime());
						payResponse.setMerchantTransactionIdentifier(checkoutData.getMerchantResponsePayload().getMerchantTransactionIdentifier());
						payResponse.setIdentifier(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getIdentifier());
						payResponse.setBankSelectionCode(checkoutData.getMerchantResponsePayload().getPaymentMethod().getBankSelectionCode());
						payResponse.setBankReferenceIdentifier(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getBankReferenceIdentifier());
						payResponse.setRefundIdentifier(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getRefundIdentifier());
						payResponse.setBalanceAmount(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getBalanceAmount());
						payResponse.setInstrumentAliasName(checkoutData.getMerchantResponsePayload().getPaymentMethod().getInstrumentAliasName());
						payResponse.setsIMandateId(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId());
						payResponse.setsIMandateStatus(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getStatusCode());
						payResponse.setsIMandateErrorCode(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getErrorcode());
						addPayment(payResponse);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else if (resultCode == -2) {
				if (data.hasExtra("error_code") && data.hasExtra("error_description")) {
					String errorCode = data.getStringExtra("error_code");
					String errorDescription = data.getStringExtra("error_description");
					Toast.makeText(getActivity(), " Got error :" + errorCode + "--- " + errorDescription, Toast.LENGTH_SHORT).show();
					PayResponse payResponse = new PayResponse();
					payResponse.setErrorMessage(errorDescription);
					payResponse.setStatusCode(errorCode);
					addPayment(payResponse);
					showInfoDialog(1, edt_amount.getText().toString());
				}
			}
			else if (resultCode == 0) {
				showInfoDialog(2, edt_amount.getText().toString());
				PayResponse payResponse = new PayResponse();
				payResponse.setErrorMessage("Transaction Aborted by User");
				payResponse.setMerchantTransactionIdentifier(currentTransactionID.toString());
				payResponse.setStatusCode("");
				addPayment(payResponse);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the PayResponse to the server as JSON and prepares a PaymentModel copy that
	 * AddPaymentStorage inserts locally when the server does not take the record.
	 */
	void addPayment(PayResponse payResponseSend) {
		progressDialog.show();
		ApiInterfaces apiInterfaces = ApiConnector.getClient().create(ApiInterfaces.class);
		Gson gson = new Gson();
		JSONObject jsonObject = null;
		try {
			// A plain Gson instance uses the @SerializedName keys, ignores @Expose, and leaves out
			// null fields, so a cancelled-payment record has only its error message, transaction
			// id and status code.
			jsonObject = new JSONObject(gson.toJson(payResponseSend));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Call<THomeworkModel> call = apiInterfaces._addPayment(InfoPreference.authToken(requireContext()).toString(), jsonObject);
		// The local copy is built before the call is queued so that every callback branch can
		// store the same object.
		PaymentModel paymentModel = new PaymentModel();
		paymentModel.setPay_user_id(Integer.parseInt(InfoPreference.getProfileId(requireContext())));
		paymentModel.setResponse(gson.toJson(payResponseSend));

		paymentModel.setTransaction_id(currentTransactionID.toString());
		paymentModel.setLast_update(paymentDateFormat.format(Calendar.getInstance().getTime()));
		call.enqueue(new Callback<THomeworkModel>() {
			@Override
			public void onResponse(Call<THomeworkModel> call, Response<THomeworkModel> response) {
				if (getActivity() != null && isAdded()) {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					// The record is stored locally in three cases: a 200 reply whose success field
					// is not SUCCESS, a 500 or 404 reply, or a network failure. Other codes store
					// nothing.
					if (response.isSuccessful() && response.code() == 200) {
						// keep the record locally when the server did not accept it
						if (!response.body().getSuccess().equals("SUCCESS")) {
							new AddPaymentStorage(getActivity()).execute(paymentModel);
						}
					}
					if (response.code() == 500 || response.code() == 404) {
						Snackbar.make(nested_payment, getString(R.string.error_no_data), Snackbar.LENGTH_SHORT)
								.show();
						new AddPaymentStorage(getActivity()).execute(paymentModel);
					}

				}

			}

			@Override
			public void onFailure(Call<THomeworkModel> call, Throwable t) {
				// This insert runs before the attachment check, so it is queued whether or not the
				// fragment is still added.
				new AddPaymentStorage(getActivity()).execute(paymentModel);
				if (getActivity() != null && isAdded()) {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					Snackbar.make(nested_payment, getString(R.string.error_no_data_server), Snackbar.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	/**
	 * Status 0 shows the green success layout, 1 the red failure layout, and any other value the
	 * red abort text. Each formats the amount string into its message resource.
	 */
	void showInfoDialog(int status, String amount) {
		Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_transaction);
		dialog.setCanceledOnTouchOutside(true);

		ImageView imgStatus = dialog.findViewById(R.id.imgStatus);
		TextView tx_info_text = dialog.findViewById(R.id.tx_trans_info);
		TextView tx_status = dialog.findViewById(R.id.tx_status);
		Button bt_done = dialog.findViewById(R.id.bt_done);
		switch (status) {
			case 0:
				imgStatus.setImageResource(R.drawable.ic_done_black_24dp);
				imgStatus.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.green), PorterDuff.Mode.SRC_IN);
				tx_info_text.setText(getString(R.string.payment_success_text, amount));
				tx_status.setText(getString(R.string.payment_success));
				break;
			case 1:
				imgStatus.setImageResource(R.drawable.ic_error_black_24dp);
				imgStatus.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_IN);
				tx_info_text.setText(getString(R.string.payment_fail_text, amount));
				tx_status.setText(getString(R.string.payment_failed));
				break;
			default:
				imgStatus.setImageResource(R.drawable.ic_error_black_24dp);
				imgStatus.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_IN);
				tx_info_text.setText(getString(R.string.payment_abort_text, amount));
				tx_status.setText(getString(R.string.payment_failed));
				break;
		}
		bt_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// noinspection ConstantConditions
		dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.color.black_overlay));
		dialog.show();
	}

	class PayResponse {
		@SerializedName("MerchantTransactionIdentifier")
		@Expose
		private String merchantTransactionIdentifier;
		@SerializedName("Identifier")
		@Expose
		private String identifier;
		@SerializedName("Amount")
		@Expose
		private String amount;
		@SerializedName("StatusCode")
		@Expose
		private String statusCode;
		@SerializedName("StatusMessage")
		@Expose
		private String statusMessage;
		@SerializedName("ErrorMessage")
		@Expose
		private String errorMessage;
		@SerializedName("DateTime")
		@Expose
		private String dateTime;
		@SerializedName("BankSelectionCode")
		@Expose
		private String bankSelectionCode;
		@SerializedName("BankReferenceIdentifier")
		@Expose
		private String bankReferenceIdentifier;
		@SerializedName("RefundIdentifier")
		@Expose
		private String refundIdentifier;
		@SerializedName("BalanceAmount")
		@Expose
		private String balanceAmount;
		@SerializedName("InstrumentAliasName")
		@Expose
		private String instrumentAliasName;
		@SerializedName("SI Mandate Id")
		@Expose
		private String sIMandateId;
		@SerializedName("SI Mandate Status")
		@Expose
		private String sIMandateStatus;
		@SerializedName("SI Mandate Error Code")
		@Expose
		private String sIMandateErrorCode;

		/**
		 * @return The statusCode
		 */
		public String getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(String statusCode) {
			this.statusCode = statusCode;
		}

		/**
		 * @return The statusMessage
		 */
		public String getStatusMessage() {
			return statusMessage;
		}

		public void setStatusMessage(String statusMessage) {
			this.statusMessage = statusMessage;
		}

		/**
		 * @return The errorMessage
		 */
		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		/**
		 * @return The amount
		 */
		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		/**
		 * @return The dateTime
		 */
		public String getDateTime() {
			return dateTime;
		}

		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}

		/**
		 * @return The merchantTransactionIdentifier
		 */
		public String getMerchantTransactionIdentifier() {
			return merchantTransactionIdentifier;
		}

		public void setMerchantTransactionIdentifier(String merchantTransactionIdentifier) {
			this.merchantTransactionIdentifier = merchantTransactionIdentifier;
		}

		/**
		 * @return The identifier
		 */
		public String getIdentifier() {
			return identifier;
		}

		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		/**
		 * @return The bankSelectionCode
		 */
		public String getBankSelectionCode() {
			return bankSelectionCode;
		}

		public void setBankSelectionCode(String bankSelectionCode) {
			this.bankSelectionCode = bankSelectionCode;
		}

		/**
		 * @return The bankReferenceIdentifier
		 */
		public String getBankReferenceIdentifier() {
			return bankReferenceIdentifier;
		}

		public void setBankReferenceIdentifier(String bankReferenceIdentifier) {
			this.bankReferenceIdentifier = bankReferenceIdentifier;
		}

		/**
		 * @return The refundIdentifier
		 */
		public String getRefundIdentifier() {
			return refundIdentifier;
		}

		public void setRefundIdentifier(String refundIdentifier) {
			this.refundIdentifier = refundIdentifier;
		}

		/**
		 * @return The balanceAmount
		 */
		public String getBalanceAmount() {
			return balanceAmount;
		}

		public void setBalanceAmount(String balanceAmount) {
			this.balanceAmount = balanceAmount;
		}

		/**
		 * @return The instrumentAliasName
		 */
		public String getInstrumentAliasName() {
			return instrumentAliasName;
		}

		public void setInstrumentAliasName(String instrumentAliasName) {
			this.instrumentAliasName = instrumentAliasName;
		}


		/**
		 * @return The sIMandateId
		 */
		public String getsIMandateId() {
			return sIMandateId;
		}

		public void setsIMandateId(String sIMandateId) {
			this.sIMandateId = sIMandateId;
		}

		/**
		 * @return The sIMandateStatus
		 */
		public String getsIMandateStatus() {
			return sIMandateStatus;
		}

		public void setsIMandateStatus(String sIMandateStatus) {
			this.sIMandateStatus = sIMandateStatus;
		}

		/**
		 * @return The sIMandateErrorCode
		 */
		public String getsIMandateErrorCode() {
			return sIMandateErrorCode;
		}

		public void setsIMandateErrorCode(String sIMandateErrorCode) {
			this.sIMandateErrorCode = sIMandateErrorCode;
		}

	}

	/**
	 * Looks up a stored fee receipt for the payment id in the local database on a background
	 * thread. It holds the context weakly, so the task does not keep the activity alive.
	 */
	static class GetStorage extends AsyncTask<Void, Void, StorageModel> {
		WeakReference<Context> contextWeakReference;
		private String paymentId;

		GetStorage(Context context, String paymentId) {
			contextWeakReference = new WeakReference<>(context);
			this.paymentId = paymentId;
		}

		@Override
		protected StorageModel doInBackground(Void... voids) {
			AppDatabase db = AppDatabase.getInstance(contextWeakReference.get());
			// The lookup is scoped to the "Fee Receipt" type, so files stored under other types
			// with the same id do not match.
			return db.storageDao().findByID(paymentId, "Fee Receipt");
		}

		@Override
		protected void onPostExecute(StorageModel storageModel) {
			// A stored file is opened through the FileProvider authority "iamm.com.ssm" with read
			// permission granted to the viewer; with no row, a download starts instead, with the
			// id parsed back to int.
			if (storageModel != null) {
				Uri data = FileProvider.getUriForFile(contextWeakReference.get(), "iamm.com.ssm", new File(storageModel.getStorageLocation()));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(data, storageModel.getFileType());
				try {
					contextWeakReference.get().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(contextWeakReference.get(), contextWeakReference.get().getString(R.string.error_no_activity), Toast.LENGTH_SHORT)
							.show();
				}

			}
			else {
				DownloaderIntent.startActionDownload(contextWeakReference.get(), "Fee Receipt",
						Integer.parseInt(paymentId), InfoPreference.teacherFlag(contextWeakReference.get()));
			}
			super.onPostExecute(storageModel);
		}
	}

	/**
	 * Writes an unsent payment record to the local payment table off the main thread; only the
	 * first argument is inserted.
	 */
	static class AddPaymentStorage extends AsyncTask<PaymentModel, Void, Void> {
		WeakReference<Context> contextWeakReference;

		AddPaymentStorage(Context context) {
			contextWeakReference = new WeakReference<>(context);
		}

		@Override
		protected Void doInBackground(PaymentModel... paymentModels) {
			AppDatabase db = AppDatabase.getInstance(contextWeakReference.get());
			db.paymentDao().insertAll(paymentModels[0]);
			return null;
		}

	}
}
