/*
 * Shows newsletters fetched from a Retrofit API, starting from a two-column grid of subjects that
 * sits in the same RecyclerView as the newsletter list. While isSubjectSelected is false, addData
 * loads that subject grid. Choosing a subject, searching or refreshing resets the shared limit
 * offset, installs a fresh NewsletterAdapter, and makes addData request a page of newsletters
 * filtered by searchText. Scrolling to the last row asks for the next page only when isMore says
 * the previous page was full. Teachers can add, edit and delete entries, and tapping an item
 * records attendance before its link opens.
 */
package iamm.com.ssm.fragment.student;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import iamm.com.ssm.R;
import iamm.com.ssm.adapters.NewsletterAdapter;
import iamm.com.ssm.adapters.SubjectAdapter;
import iamm.com.ssm.screens.AddCom;
import iamm.com.ssm.url.ApiConnector;
import iamm.com.ssm.url.ApiInterfaces;
import iamm.com.ssm.url.student.LibModel;
import iamm.com.ssm.url.student.NewsLetterModel;
import iamm.com.ssm.url.teacher.THomeworkModel;
import iamm.com.ssm.utils.AccountClickListener;
import iamm.com.ssm.utils.ActionsListener;
import iamm.com.ssm.utils.CodeUtils;
import iamm.com.ssm.utils.InfoPreference;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both NewsletterAdapter and SubjectAdapter are built with this fragment as their listener, so
 * taps from either list reach the overridden callbacks below.
 */
public class NewsLetter extends Fragment implements ActionsListener, AccountClickListener {

    RecyclerView _recycleView;
    /**
     * One dialog serves every request here: it is shown before each enqueue and dismissed in the
     * callbacks only if it is still showing.
     */
    Dialog progressDialog;
    LinearLayoutManager layoutManager;
    NewsletterAdapter adapter;
    SwipeRefreshLayout content_new_letter;
    MenuItem menuItem;
    /**
     * Set true after a page of 20 or more items arrives, and cleared once the bottom is reached,
     * so each full page allows at most one follow-up request.
     */
    boolean isMore = false;
    /**
     * "none" means no filter. menuSelected passes "none" through unchanged and prefixes any other
     * value with "0", while the search button stores the typed text as is.
     */
    String searchText = "none";
    /**
     * Offset sent with each newsletter request: 0 for a first page, and the adapter's current item
     * count when the list is scrolled to its end.
     */
    int limit = 0;
    /**
     * Cleared before each new NewsletterAdapter is built on it; addData later points this field at
     * the page body it receives.
     */
    List<NewsLetterModel> newsletterList = new ArrayList<>();
    /**
     * Chooses what addData loads: false gives the subject grid, true gives newsletters.
     */
    boolean isSubjectSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so the dialog is ready when initComponents ends
        // with a call to addData.
        progressDialog = CodeUtils.initDialog(getActivity());
        // Without this flag the fragment would not take part in the options menu, and
        // onPrepareOptionsMenu would never be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The menu passed in is the whole options menu, so clearing it hides every item while this
        // fragment is shown.
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_news_letter, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponents(view);
    }

    /**
     * Wires up views and listeners, then starts the first load. Because isSubjectSelected starts
     * false, the first screen is always the subject grid.
     */
    void initComponents(View view) {
        content_new_letter = view.findViewById(R.id.content_new_letter);
        _recycleView = view.findViewById(R.id.rv_news);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        _recycleView.setLayoutManager(layoutManager);
        _recycleView.setItemAnimator(new DefaultItemAnimator());
        _recycleView.setNestedScrollingEnabled(false);

        adapter = new NewsletterAdapter(getActivity(), newsletterList, this);
        _recycleView.setAdapter(adapter);
        _recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Swipe-to-refresh is allowed only when the first visible row's top edge is at or
                // below the list's top. An empty list counts as 0, so refresh stays enabled.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                content_new_letter.setEnabled(topRowVerticalPosition >= 0);
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 rows shown and row 19 visible, limit becomes 20, and if isMore
                // is set a page from offset 20 is requested. Clearing isMore stops further scroll
                // events at the bottom from requesting the same page again.
                if (adapter != null && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    limit = adapter.getItemCount();
                    if (isMore) {
                        addData();
                    }
                    isMore = false;

                }
            }
        });
        content_new_letter.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                limit = 0;
                // The spinner is hidden at once because the progress dialog shows loading instead.
                // The list and adapter are rebuilt, so addData reloads from offset 0, or reloads
                // the grid if no subject is chosen.
                content_new_letter.setRefreshing(false);
                newsletterList.clear();
                adapter = new NewsletterAdapter(getActivity(), newsletterList, NewsLetter.this);
                _recycleView.setAdapter(adapter);
                addData();
            }
        });

        final TextInputEditText edt_search = view.findViewById(R.id.edt_search);
        ImageButton bt_search = view.findViewById(R.id.bt_search);
        bt_search.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty query is rejected, so searchText never becomes blank through this
                // button.
                if (edt_search.getText().toString().isEmpty()) {
                    Toast.makeText(requireContext(), "Empty search is not allowed", Toast.LENGTH_SHORT).show();
                } else {
                    adapter = null;
                    newsletterList.clear();
                    adapter = new NewsletterAdapter(getActivity(), newsletterList, NewsLetter.this);
                    searchText = edt_search.getText().toString();
                    _recycleView.setAdapter(adapter);
                    limit = 0;
                    // Marking a subject as selected makes addData fetch newsletters. The linear
                    // manager is put back because getSubjects may have installed a grid.
                    isSubjectSelected = true;
                    _recycleView.setLayoutManager(layoutManager);
                    _recycleView.setAdapter(adapter);
                    addData();
                }
            }
        });

        // For teachers the button adds a newsletter, and a long press returns to the subject grid.
        // For everyone else the same button, with a different icon, returns to the grid with a
        // single tap.
        if (InfoPreference.teacherFlag(requireContext())) {
            view.findViewById(R.id.fb_add).setVisibility(View.VISIBLE);
            view.findViewById(R.id.fb_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAdd("none");
                }
            });
            view.findViewById(R.id.fb_add).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    isSubjectSelected = false;
                    addData();
                    return true;
                }
            });
        } else {
            FloatingActionButton fb_add = view.findViewById(R.id.fb_add);
            fb_add.setImageResource(R.drawable.ic_circular);
            fb_add.setVisibility(View.VISIBLE);
            fb_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isSubjectSelected = false;
                    addData();
                }
            });
        }

        // Initial load. Since isSubjectSelected is false here, this fetches subjects.
        addData();

    }


    // opens the add/edit screen for a newsletter
    void openAdd(String id) {
        // Started for a result under request code 808. An edit passes the item's id, while the add
        // button passes "none".
        Intent intent = new Intent(requireContext(), AddCom.class);
        intent.putExtra("title", getString(R.string.menu_newsletter));
        intent.putExtra("id", id);
        startActivityForResult(intent, 808);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    /**
     * Routes between the two lists on isSubjectSelected. A newsletter request uses the current
     * limit and searchText, so callers reset those fields before calling.
     */
    void addData() {
        if (!isSubjectSelected) {
            getSubjects();
        } else {
            progressDialog.show();
            ApiInterfaces apiInterfaces = ApiConnector.getClient().create(ApiInterfaces.class);
            Call<List<NewsLetterModel>> newsletterCall;
            // Teachers request through _newsLetters without a profile id. Students request through
            // _newsLetter with their own profile id.
            if (InfoPreference.teacherFlag(requireContext())) {
                newsletterCall = apiInterfaces._newsLetters(InfoPreference.authToken(requireContext()).toString(), limit, searchText);
            } else {
                newsletterCall = apiInterfaces._newsLetter(InfoPreference.authToken(requireContext()).toString(), InfoPreference.getProfileId(requireContext()), limit, searchText);
            }
            newsletterCall.enqueue(new Callback<List<NewsLetterModel>>() {
                @Override
                public void onResponse(@NonNull Call<List<NewsLetterModel>> call, @NonNull Response<List<NewsLetterModel>> response) {
                    // The reply can arrive after the fragment is detached, and the requireContext
                    // calls below would throw then, so the callback returns early.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response.isSuccessful() && response.code() == 200) {
                        // The field is replaced by the page just received, and that page is
                        // appended to the adapter. A null body leaves the field and the list
                        // untouched on screen.
                        if (response.body() != null) {
                            newsletterList = response.body();
                            // An empty first page triggers a message only for students, and both
                            // search branches show the same text. Teachers get no message, and an
                            // empty later page adds nothing.
                            if (newsletterList.size() == 0 && limit == 0 && !InfoPreference.teacherFlag(requireContext())) {
                                if (searchText.equals("none")) {
                                    Snackbar.make(content_new_letter, "No data found", Snackbar.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Snackbar.make(content_new_letter, "No data found", Snackbar.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                // Example: a page of 20 sets isMore, so scrolling to row 19
                                // fetches from offset 20. A page of 13 clears it and ends paging.
                                isMore = newsletterList.size() >= 20;
                                adapter.addData(newsletterList);
                            }
                        }
                    }
                    // Only 500 and 404 produce a message; other unsuccessful codes end silently
                    // apart from dismissing the dialog.
                    if (response.code() == 500 || response.code() == 404) {
                        Snackbar.make(content_new_letter, getString(R.string.error_no_data), Snackbar.LENGTH_SHORT)
                                .show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<List<NewsLetterModel>> call, @NonNull Throwable t) {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Snackbar.make(content_new_letter, getString(R.string.error_no_data_server), Snackbar.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }


    @Override
    public void onClickSelected(int position, String url) {
        addAttendance(url);
    }

    @Override
    public void deleteSelected(int position, final String id) {
        // Asks for confirmation first. The row position is captured now and used to remove that
        // row once the server confirms.
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.text_alert))
                .setMessage(getString(R.string.text_alert_msg))
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        fn_delete(id, position);
                    }
                })
                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void editSelected(int position, String id) {
        openAdd(id);
    }

    @Override
    public void galleryFolder(String s, String images, int position) {

    }

    /**
     * Records attendance for the current profile. Only a successful reply with a body shows the
     * server's message and then opens the link, so a failed call leaves the link unopened.
     */
    void addAttendance(final String url) {
        progressDialog.show();
        ApiInterfaces apiInterfaces = ApiConnector.getClient().create(ApiInterfaces.class);
        // Only the token and profile id are sent; the url parameter is used locally to open the
        // link afterward.
        Call<THomeworkModel> attendanceCall = apiInterfaces.attendanceForNewsletter(InfoPreference.authToken(requireContext()).toString(), InfoPreference.getProfileId(requireContext()));
        attendanceCall.enqueue(new Callback<THomeworkModel>() {
            @Override
            public void onResponse(@NonNull Call<THomeworkModel> call, @NonNull Response<THomeworkModel> response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.isSuccessful() && response.code() == 200) {


                    if (response.body() != null) {
                        THomeworkModel homeworkModel = response.body();
                        Toast.makeText(requireContext(), homeworkModel.getMessage(), Toast.LENGTH_SHORT).show();
                        // The newsletter's link is handed to whatever app handles ACTION_VIEW.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }

                }
                if (response.code() == 500 || response.code() == 404) {
                    Snackbar.make(content_new_letter, getString(R.string.error_no_data), Snackbar.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<THomeworkModel> call, @NonNull Throwable t) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Snackbar.make(content_new_letter, getString(R.string.error_no_data_server), Snackbar.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Deletes on the server and removes the row at the captured position only when the reply's
     * success field equals "SUCCESS". Otherwise the list is left as it was.
     */
    void fn_delete(final String id, final int position) {
        progressDialog.show();
        ApiInterfaces apiInterfaces = ApiConnector.getClient().create(ApiInterfaces.class);
        Call<THomeworkModel> deleteCall = apiInterfaces._deleteNewsletter(InfoPreference.authToken(requireContext()).toString(), id);
        deleteCall.enqueue(new Callback<THomeworkModel>() {
            @Override
            public void onResponse(@NonNull Call<THomeworkModel> call, @NonNull Response<THomeworkModel> response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The position comes from the confirmation dialog, so the removed row is the one
                // tapped, provided the list did not change while the call was pending.
                if (response.isSuccessful() && response.code() == 200 && response.body().getSuccess().equals("SUCCESS")) {
                    adapter.deleteData(position);
                    Snackbar.make(content_new_letter, "Live Class Deleted Successfully", Snackbar.LENGTH_SHORT).show();
                }
                if (response.code() == 500 || response.code() == 404) {
                    Snackbar.make(content_new_letter, getString(R.string.error_no_data), Snackbar.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<THomeworkModel> call, @NonNull Throwable t) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Snackbar.make(content_new_letter, getString(R.string.error_no_data_server), Snackbar.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Loads the subject grid: teachers get their teaching subjects, and students get the subjects
     * for their profile.
     */
    void getSubjects() {
        progressDialog.show();
        ApiInterfaces apiInterfaces = ApiConnector.getClient().create(ApiInterfaces.class);
        Call<List<LibModel>> subjectCall;
        if (InfoPreference.teacherFlag(requireContext())) {
            subjectCall = apiInterfaces._teacherSubject(InfoPreference.authToken(requireContext()).toString());
        } else {
            subjectCall = apiInterfaces._studentSubject(InfoPreference.authToken(requireContext()).toString(), InfoPreference.getProfileId(requireContext()));
        }
        subjectCall.enqueue(new Callback<List<LibModel>>() {
            @Override
            public void onResponse(@NonNull Call<List<LibModel>> call, @NonNull Response<List<LibModel>> response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.isSuccessful() && response.code() == 200) {
                    List<LibModel> value = new ArrayList<>();
                    if (response.body() != null) {
                        // An empty subject list shows its message only when no newsletter adapter
                        // exists, and it leaves the current list in place.
                        if (response.body().size() == 0) {
                            if (adapter == null) {
                                Snackbar.make(content_new_letter, "No Subject found", Snackbar.LENGTH_SHORT).show();
                            }
                        } else {
                            // Swaps in a two-column grid, which menuSelected later replaces with
                            // the linear manager. Example: three subjects from the server give
                            // four cells, with "All" first.
                            _recycleView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
                            // The "All" entry has only its name set, and its other fields keep
                            // their defaults.
                            LibModel model = new LibModel();
                            model.setSubjectName("All");
                            value.add(model);
                            value.addAll(response.body());
                            SubjectAdapter adapterSub = new SubjectAdapter(getActivity(), value, NewsLetter.this);
                            _recycleView.setAdapter(adapterSub);
                        }

                    }

                }
                if (response.code() == 500 || response.code() == 404) {
                    Snackbar.make(content_new_letter, getString(R.string.error_no_data), Snackbar.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<LibModel>> call, @NonNull Throwable t) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Snackbar.make(content_new_letter, getString(R.string.error_no_data_server), Snackbar.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public void menuSelected(String searchText) {
        // A subject was picked from the grid: the list is rebuilt and paging restarts from offset
        // 0 with that subject as the filter.
        newsletterList.clear();
        adapter = new NewsletterAdapter(getActivity(), newsletterList, NewsLetter.this);
        // Restoring the linear manager matters because the scroll listener reads this same
        // layoutManager field to find the last visible row.
        _recycleView.setLayoutManager(layoutManager);
        _recycleView.setAdapter(adapter);
        isSubjectSelected = true;
        limit = 0;
        // a selected subject is sent with a leading "0"
        if (searchText.equals("none"))
            this.searchText = searchText;
        else
            this.searchText = "0".concat(searchText);
        addData();
    }

}
