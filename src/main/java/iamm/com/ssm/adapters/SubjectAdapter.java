/*
 * Lists subjects by name alone and reports the tapped subject's id to the AccountClickListener.
 */
package iamm.com.ssm.adapters;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import iamm.com.ssm.url.student.LibModel;
import iamm.com.ssm.utils.AccountClickListener;

import java.util.List;

/** The subject grid; the "All" entry has no id and is passed on as "none". */
public class SubjectAdapter extends PairAdapter {
    private final List<LibModel> subjects;
    private final AccountClickListener listener;

    public SubjectAdapter(Context context, List<LibModel> subjects, AccountClickListener listener) {
        super(context);
        this.subjects = subjects;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final LibModel subject = subjects.get(position);
        holder.label.setText(subject.getSubjectName());
        // Hidden because a subject has only a name to show.
        holder.value.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null id goes out as "none", the same word the newsletter search uses for no
                // subject; an entry given only a name through setSubjectName has a null id.
                listener.menuSelected(subject.getSubjectId() == null ? "none" : subject.getSubjectId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }
}
