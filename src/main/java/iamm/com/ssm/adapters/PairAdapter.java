/*
 * Base for the label-and-value lists: it inflates the two-text row layout and keeps the context,
 * and each subclass supplies onBindViewHolder and getItemCount. rupees formats money the same way
 * for every subclass.
 */
package iamm.com.ssm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import iamm.com.ssm.R;

/** A list of rows that each show a label and a value (layout item_pair). */
public abstract class PairAdapter extends RecyclerView.Adapter<PairAdapter.Holder> {
    final Context context;

    PairAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_pair, parent, false));
    }

    /**
     * The amount goes through String.valueOf, so 1500 prints as "1500.0", and the result fills the
     * format argument of the rupee_symbol string resource.
     */
    String rupees(float amount) {
        return context.getString(R.string.rupee_symbol, String.valueOf(amount));
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView value;

        Holder(View view) {
            super(view);
            label = view.findViewById(R.id.tx_label);
            value = view.findViewById(R.id.tx_value);
        }
    }
}
