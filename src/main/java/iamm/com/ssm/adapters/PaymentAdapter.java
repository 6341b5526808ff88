/*
 * Lists a fee record's payments as date and amount rows and works out the fee totals from the same
 * FeeModel. getFeeRecord fills the four totals that the getters return, so it must run before they
 * are read; until then all are zero. A tap on a row asks the listener for that payment's receipt.
 */
package iamm.com.ssm.adapters;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import iamm.com.ssm.url.student.FeeModel;
import iamm.com.ssm.utils.ActionsListener;

/** The payment history; a tap asks for that payment's fee receipt. */
public class PaymentAdapter extends PairAdapter {
    private final FeeModel feeModel;
    private final ActionsListener listener;
    /**
     * Results of the last getFeeRecord call; they do not follow later changes to feeModel.
     */
    private float penaltyAmount;
    private float totalAmount;
    private float paidAmount;
    private float accessAmount;

    public PaymentAdapter(Context context, FeeModel feeModel, ActionsListener listener) {
        super(context);
        this.feeModel = feeModel;
        this.listener = listener;
    }

    /**
     * The total is the fee heads less the discounts; the outstanding amount adds the late fee to
     * it and takes off what is paid.
     */
    public void getFeeRecord() {
        // Example: heads of 1000 and 500, a discount of 200, payments of 600 and a late fee of 50
        // give total 1300, paid 600 and outstanding 1300 + 50 - 600 = 750. Resetting to zero first
        // keeps a second call from adding onto the first.
        totalAmount = 0;
        for (FeeModel.Amount fee : feeModel.getFees()) {
            totalAmount += fee.getAmount();
        }
        for (FeeModel.Amount discount : feeModel.getDiscount()) {
            totalAmount -= discount.getAmount();
        }
        paidAmount = 0;
        for (FeeModel.Payment payment : feeModel.getPayments()) {
            paidAmount += payment.getAmount();
        }
        penaltyAmount = feeModel.getLateFee();
        // Goes negative when more has been paid than is due.
        accessAmount = totalAmount + penaltyAmount - paidAmount;
    }

    public float getPenaltyAmount() {
        return penaltyAmount;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public float getPaidAmount() {
        return paidAmount;
    }

    public float getAccessAmount() {
        return accessAmount;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final FeeModel.Payment payment = feeModel.getPayments().get(position);
        holder.label.setText(payment.getDate());
        holder.value.setText(rupees(payment.getAmount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is the payment id, not the row position, and the value is the
                // fixed label "Fee Receipt".
                listener.onClickSelected(payment.getId(), "Fee Receipt");
            }
        });
    }

    @Override
    public int getItemCount() {
        return feeModel.getPayments().size();
    }
}
