/*
 * The teacher's newsletter form. onCreate reads the "title" and "id" extras and loads the
 * teacher's subjects into the spinner; only once that answer arrives does it load the existing
 * newsletter for an id other than "none", so its subject can be matched to a spinner position.
 * save checks the fields, posts them with the id unchanged, and closes with RESULT_OK on a
 * "SUCCESS" answer. Every server answer passes through Answer, which hands on only a 200 that has
 * a body.
 */
package iamm.com.ssm.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import iamm.com.ssm.R;
import iamm.com.ssm.url.ApiConnector;
import iamm.com.ssm.url.ApiInterfaces;
import iamm.com.ssm.url.student.LibModel;
import iamm.com.ssm.url.student.NewsLetterModel;
import iamm.com.ssm.url.teacher.THomeworkModel;
import iamm.com.ssm.utils.InfoPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The teacher's newsletter form: "none" as the "id" extra writes a new one, an id edits that one. */
public class AddCom extends AppCompatActivity {

    EditText edt_title, edt_link;
    Spinner sp_subject;
    String id;
    /**
     * Runs parallel to the spinner's names: index i of both is the same subject, which is how save
     * turns the selected position back into an id.
     */
    List<String> subjectIds = new ArrayList<>();
    ApiInterfaces apiInterfaces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_com);
        setTitle(getIntent().getStringExtra("title"));
        id = getIntent().getStringExtra("id");
        edt_title = findViewById(R.id.edt_title);
        edt_link = findViewById(R.id.edt_link);
        sp_subject = findViewById(R.id.sp_subject);
        apiInterfaces = ApiConnector.getClient().create(ApiInterfaces.class);
        findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // If this call fails, the spinner stays empty and save refuses to send, since an empty
        // spinner reports position -1.
        apiInterfaces._teacherSubject(InfoPreference.authToken(this)).enqueue(new Answer<List<LibModel>>() {
            @Override
            void onAnswer(List<LibModel> subjects) {
                List<String> names = new ArrayList<>();
                for (LibModel subject : subjects) {
                    subjectIds.add(subject.getSubjectId());
                    names.add(subject.getSubjectName());
                }
                sp_subject.setAdapter(new ArrayAdapter<>(AddCom.this, android.R.layout.simple_spinner_dropdown_item, names));
                // Loading waits for the subject list because the selection that follows needs
                // subjectIds filled.
                if (!"none".equals(id)) {
                    loadNewsletter();
                }
            }
        });
    }

    void loadNewsletter() {
        apiInterfaces._getNewsletter(InfoPreference.authToken(this), id).enqueue(new Answer<NewsLetterModel>() {
            @Override
            void onAnswer(NewsLetterModel newsletter) {
                edt_title.setText(newsletter.getTitle());
                edt_link.setText(newsletter.getLink());
                // indexOf gives -1 for a subject not in the list, and max turns that into 0, the
                // first subject.
                sp_subject.setSelection(Math.max(0, subjectIds.indexOf(newsletter.getSubjectId())));
            }
        });
    }

    void save() {
        String title = edt_title.getText().toString().trim();
        String link = edt_link.getText().toString().trim();
        // Blank text and a spinner with no selection (-1) are both refused, though the toast names
        // only the text fields.
        if (title.isEmpty() || link.isEmpty() || sp_subject.getSelectedItemPosition() < 0) {
            Toast.makeText(this, "Empty title or link is not allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> fields = new HashMap<>();
        // The extra goes out unchanged: "none" asks the server to add, an id asks it to edit that
        // newsletter.
        fields.put("id", id);
        fields.put("title", title);
        fields.put("link", link);
        fields.put("subject_id", subjectIds.get(sp_subject.getSelectedItemPosition()));
        apiInterfaces._saveNewsletter(InfoPreference.authToken(this), fields).enqueue(new Answer<THomeworkModel>() {
            @Override
            void onAnswer(THomeworkModel answer) {
                Toast.makeText(AddCom.this, answer.getMessage(), Toast.LENGTH_SHORT).show();
                // Any other word leaves the form open with the server's message shown.
                if ("SUCCESS".equals(answer.getSuccess())) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /** Hands a body of a 200 on, and shows the error messages of the other answers. */
    abstract class Answer<T> implements Callback<T> {
        abstract void onAnswer(T body);

        @Override
        public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
            // A 200 with no body counts as an error, and so does any other code, 201 included.
            if (response.code() == 200 && response.body() != null) {
                onAnswer(response.body());
            } else {
                Toast.makeText(AddCom.this, R.string.error_no_data, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
            // Reached on network or conversion failures; HTTP error codes go to onResponse
            // instead.
            Toast.makeText(AddCom.this, R.string.error_no_data_server, Toast.LENGTH_SHORT).show();
        }
    }
}
