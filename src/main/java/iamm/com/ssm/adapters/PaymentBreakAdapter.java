/*
 * Shows the fee heads and then the discounts as one list, one row each, with discount amounts
 * marked by a leading minus.
 */
package iamm.com.ssm.adapters;

import android.content.Context;

import androidx.annotation.NonNull;

import iamm.com.ssm.url.student.FeeModel;

import java.util.List;

/** The fee structure: the fee heads, then the discounts taken off them. */
public class PaymentBreakAdapter extends PairAdapter {
    private final List<FeeModel.Amount> fees;
    private final List<FeeModel.Amount> discounts;

    public PaymentBreakAdapter(Context context, List<FeeModel.Amount> fees, List<FeeModel.Amount> discounts) {
        super(context);
        this.fees = fees;
        this.discounts = discounts;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Positions below the fee count are fee heads and the rest index the discounts: with 3
        // fees and 2 discounts there are 5 rows, and position 4 is the second discount.
        boolean fee = position < fees.size();
        FeeModel.Amount amount = fee ? fees.get(position) : discounts.get(position - fees.size());
        holder.label.setText(amount.getName());
        holder.value.setText(fee ? rupees(amount.getAmount()) : "- " + rupees(amount.getAmount()));
    }

    @Override
    public int getItemCount() {
        return fees.size() + discounts.size();
    }
}
