/*
 * Stand-in for the Paynimo payment gateway's screen, a billing service that is not rebuilt here.
 * It takes no payment: every checkout is answered unpaid (status 0399), with the request's
 * transaction id, amount and time.
 */
package com.paynimo.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.paynimo.android.payment.model.Checkout;

public class PaymentModesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Checkout checkout = (Checkout) getIntent().getSerializableExtra("checkoutData");
        Checkout.Transaction request = checkout.getMerchantRequestPayload().getTransaction();
        Checkout.PaymentTransaction answer = checkout.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction();
        checkout.getMerchantResponsePayload().merchantTransactionIdentifier = request.identifier;
        answer.statusCode = "0399";
        answer.statusMessage = "FAILURE";
        answer.errorMessage = "Not paid: this gateway stand-in takes no payments";
        answer.amount = request.amount;
        answer.dateTime = request.dateTime;
        setResult(RESULT_OK, new Intent().putExtra("checkoutData", checkout));
        finish();
    }
}
