/*
 * Binds a list of newsletters to rows showing title and date, and sends row taps and the edit and
 * delete buttons to an ActionsListener with the row's current position and either the link or the
 * newsletter id. The edit and delete buttons show only when the stored teacher flag is set. The
 * list is the caller's own: addData and deleteData change it in place and send the matching insert
 * or remove notice, so the RecyclerView stays in step with it.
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
import iamm.com.ssm.url.student.NewsLetterModel;
import iamm.com.ssm.utils.ActionsListener;
import iamm.com.ssm.utils.InfoPreference;

import java.util.List;

/** Newsletter rows: a tap opens the link; a teacher also gets edit and delete. */
public class NewsletterAdapter extends RecyclerView.Adapter<NewsletterAdapter.Holder> {
    private final Context context;
    /**
     * The caller's list, not a copy; a change made to it elsewhere without a notify call leaves
     * the rows on screen out of date.
     */
    private final List<NewsLetterModel> newsletters;
    private final ActionsListener listener;

    public NewsletterAdapter(Context context, List<NewsLetterModel> newsletters, ActionsListener listener) {
        this.context = context;
        this.newsletters = newsletters;
        this.listener = listener;
    }

    /** Appends a page. */
    public void addData(List<NewsLetterModel> page) {
        // The first new row's index is the old size: with 10 rows and a page of 5, rows 10 to 14
        // are announced as inserted. An empty page announces a range of length zero.
        int start = newsletters.size();
        newsletters.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    public void deleteData(int position) {
        // The position must lie inside the list, or remove throws IndexOutOfBoundsException; later
        // rows move up by one.
        newsletters.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_newsletter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final NewsLetterModel newsletter = newsletters.get(position);
        holder.title.setText(newsletter.getTitle());
        holder.date.setText(newsletter.getDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at bind time, so it stays right after rows
                // above were removed; it is -1 (NO_POSITION) while the row itself is being
                // removed.
                listener.onClickSelected(holder.getAdapterPosition(), newsletter.getLink());
            }
        });
        // Read on every bind, so rows bound after the flag changes follow it, while rows already
        // on screen keep their old visibility until rebound.
        int teacher = InfoPreference.teacherFlag(context) ? View.VISIBLE : View.GONE;
        holder.edit.setVisibility(teacher);
        holder.delete.setVisibility(teacher);
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.editSelected(holder.getAdapterPosition(), newsletter.getId());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.deleteSelected(holder.getAdapterPosition(), newsletter.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsletters.size();
    }

    /**
     * Finds the row's four views once, so a bind does no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final View edit;
        final View delete;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tx_title);
            date = view.findViewById(R.id.tx_date);
            edit = view.findViewById(R.id.bt_edit);
            delete = view.findViewById(R.id.bt_delete);
        }
    }
}
