/*
 * Gson shape of a newsletter: the id that the edit and delete calls use, plus title, subject id,
 * link and date, all kept as text.
 */
package iamm.com.ssm.url.student;

import com.google.gson.annotations.SerializedName;

public class NewsLetterModel {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    /**
     * AddCom looks this up in its subject list to choose the spinner entry.
     */
    @SerializedName("subject_id")
    private String subjectId;
    @SerializedName("link")
    private String link;
    @SerializedName("date")
    private String date;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }
}
