/*
 * Retrofit description of the school server's endpoints: subjects, newsletters, attendance, fees,
 * transactions, payments, exam uploads and file downloads. Each method returns a Call that does
 * nothing until the caller runs it with enqueue or execute. Paths and queries are filled from the
 * annotated arguments, and form fields, parts or bodies come from the remaining ones.
 */
package iamm.com.ssm.url;

import iamm.com.ssm.url.student.FeeModel;
import iamm.com.ssm.url.student.LibModel;
import iamm.com.ssm.url.student.NewsLetterModel;
import iamm.com.ssm.url.student.TransactionModel;
import iamm.com.ssm.url.teacher.THomeworkModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The school server's calls. The first argument of each is the auth token, sent as a header. */
public interface ApiInterfaces {

    /**
     * The header name every method uses for the token.
     */
    String AUTH = "Authorization";

    @GET("teacher/subjects")
    Call<List<LibModel>> _teacherSubject(@Header(AUTH) String token);

    @GET("students/{id}/subjects")
    Call<List<LibModel>> _studentSubject(@Header(AUTH) String token, @Path("id") String profileId);

    /** A teacher's newsletters; search is "none", "0" and a subject id, or text in the title. */
    @GET("newsletters")
    Call<List<NewsLetterModel>> _newsLetters(@Header(AUTH) String token, @Query("offset") int offset, @Query("search") String search);

    /**
     * The same offset and search parameters as _newsLetters, for the given student profile.
     */
    @GET("students/{id}/newsletters")
    Call<List<NewsLetterModel>> _newsLetter(@Header(AUTH) String token, @Path("id") String profileId, @Query("offset") int offset, @Query("search") String search);

    @GET("newsletters/{id}")
    Call<NewsLetterModel> _getNewsletter(@Header(AUTH) String token, @Path("id") String id);

    /** Adds a newsletter when the "id" field is "none", else changes that newsletter. */
    @FormUrlEncoded
    @POST("newsletters")
    Call<THomeworkModel> _saveNewsletter(@Header(AUTH) String token, @FieldMap Map<String, String> fields);

    /**
     * Answers in the same success-and-message shape as a save.
     */
    @DELETE("newsletters/{id}")
    Call<THomeworkModel> _deleteNewsletter(@Header(AUTH) String token, @Path("id") String id);

    @POST("students/{id}/attendance")
    Call<THomeworkModel> attendanceForNewsletter(@Header(AUTH) String token, @Path("id") String profileId);

    @GET("students/{id}/fees")
    Call<FeeModel> _fees(@Header(AUTH) String token, @Path("id") String profileId);

    @FormUrlEncoded
    @POST("transactions")
    Call<TransactionModel> _getTransactionId(@Header(AUTH) String token, @FieldMap Map<String, String> fields);

    @POST("payments")
    Call<THomeworkModel> _addPayment(@Header(AUTH) String token, @Body JSONObject payResponse);

    /**
     * The subject travels as its own part beside the exam file part.
     */
    @Multipart
    @POST("students/{id}/exams")
    Call<THomeworkModel> uploadFile(@Header(AUTH) String token, @Path("id") String profileId, @Part("subject") RequestBody subject, @Part MultipartBody.Part exam);

    /**
     * The body stays undecoded as a ResponseBody, which DownloaderIntent reads whole and writes to
     * a file.
     */
    @GET("files")
    Call<ResponseBody> _download(@Header(AUTH) String token, @Query("type") String type, @Query("id") int id, @Query("teacher") boolean teacherFlag);
}
