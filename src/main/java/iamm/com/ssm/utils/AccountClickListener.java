package iamm.com.ssm.utils;

/** What a tap on a subject calls: its id, or "none" for all subjects. */
public interface AccountClickListener {
    void menuSelected(String searchText);
}
