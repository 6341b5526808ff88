/*
 * Gson shape of a subject: its id and name, as read from the server's JSON.
 */
package iamm.com.ssm.url.student;

import com.google.gson.annotations.SerializedName;

public class LibModel {
    @SerializedName("subject_id")
    private String subjectId;
    @SerializedName("subject_name")
    private String subjectName;

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    /**
     * An entry built in code with this setter alone has a null id, which SubjectAdapter sends as
     * "none".
     */
    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
