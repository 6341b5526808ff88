package iamm.com.ssm.utils;

/** What a list row's tap, edit and delete call on the screen that shows the list. */
public interface ActionsListener {
    void onClickSelected(int position, String value);

    void deleteSelected(int position, String value);

    void editSelected(int position, String value);

    void galleryFolder(String name, String id, int count);
}
