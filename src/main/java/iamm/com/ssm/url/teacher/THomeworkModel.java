package iamm.com.ssm.url.teacher;

import com.google.gson.annotations.SerializedName;

/** The server's answer to a change: "SUCCESS" or another word, and a message. */
public class THomeworkModel {
    @SerializedName("success")
    private String success;
    @SerializedName("message")
    private String message;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
