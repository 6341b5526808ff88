/*
 * Reads the signed-in user's teacher flag, auth token and profile id from the private "info"
 * preferences. Each getter reopens that file, and a missing key gives false or an empty string,
 * never null.
 */
package iamm.com.ssm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user, as sign-in wrote it to the preferences. */
public class InfoPreference {
    /**
     * ServerTest.signIn writes entries under these same names, so renaming a key changes what both
     * sides read and write.
     */
    public static final String PREFERENCES = "info";
    public static final String TEACHER = "teacher";
    public static final String TOKEN = "token";
    public static final String PROFILE_ID = "profile_id";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean teacherFlag(Context context) {
        return preferences(context).getBoolean(TEACHER, false);
    }

    public static String authToken(Context context) {
        return preferences(context).getString(TOKEN, "");
    }

    /** A number, as a string. */
    public static String getProfileId(Context context) {
        return preferences(context).getString(PROFILE_ID, "");
    }
}
