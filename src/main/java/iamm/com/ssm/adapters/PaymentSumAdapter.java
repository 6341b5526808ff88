/*
 * Shows each entry of a string map as a label-and-value cell.
 */
package iamm.com.ssm.adapters;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The fee summary grid: a cell for each label and its value. */
public class PaymentSumAdapter extends PairAdapter {
    private final Map<String, String> values;
    private final List<String> labels;

    public PaymentSumAdapter(Context context, Map<String, String> values) {
        super(context);
        this.values = values;
        // The keys are copied once to give them positions, so the rows follow the map's iteration
        // order and keys added to the map later are not shown.
        this.labels = new ArrayList<>(values.keySet());
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.label.setText(labels.get(position));
        holder.value.setText(values.get(labels.get(position)));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }
}
