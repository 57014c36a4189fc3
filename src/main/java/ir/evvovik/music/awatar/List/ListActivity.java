/*
 * Shows a list of concert or media items fetched from a JSON web service and lets the user pick
 * one to download. The launching intent's extras choose the mode: either a one-shot keyword search
 * via loadSearchResults, or a paged list via loadPagedList that appends a window of pageSize items
 * whenever the user scrolls to the bottom. Both requests go through the application's Volley
 * queue. Their listeners fill the RecyclerView, stop the first-load spinner, or show a retry
 * snackbar. A connectivity receiver registered in onResume and removed in onPause shows a separate
 * retry snackbar while offline. Item taps from MediaListAdapter open a confirm dialog that starts
 * a download through MusicDownloader.
 */
package ir.evvovik.music.awatar.List;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.victor.loading.rotate.RotateLoading;

import ir.evvovik.music.awatar.CoustomView.MaterialSearchView;
import ir.evvovik.music.awatar.List.adapter.MediaListAdapter;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.JsonParser;
import ir.evvovik.music.awatar.Utility.MusicDownloader;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends AppCompatActivity implements MediaListAdapter.MediaSelectionListener {

    /**
     * Intent extras read in onCreate and again by every retry and scroll-triggered load, so they
     * must be set before any of those run.
     */
    private Bundle extras;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Accumulates every page returned by loadPagedList; the paged adapter is built on this same
     * list, so appending here and then notifying the adapter is how new rows appear.
     */
    ArrayList<ConcertInfo> items = new ArrayList<>();
    MediaListAdapter listAdapter;
    private String searchKey;
    private MaterialSearchView searchView;


    private View.OnClickListener noNetworkRetryListener;
    private Snackbar noNetworkSnackbar;
    private Snackbar loadErrorSnackbar;
    private View.OnClickListener loadRetryListener;
    private BroadcastReceiver networkReceiver;
    private RotateLoading firstLoadProgress;
    private ProgressBar loadMoreProgress;
    private RelativeLayout listLayout;
    private RecyclerView recyclerView;
    /**
     * Guards against firing a second page request while one is in flight: the scroll listener
     * clears it before requesting, and only a successful page response sets it back to true.
     */
    private boolean canLoadMore = true;
    /**
     * Set from the server's IsEndOfList flag; once true, loadPagedList returns at once and the
     * scroll listener stops asking for pages.
     */
    private Boolean isEndOfList = false;
    private int pageSize = 10; //-----Page window size.--
    /**
     * Index of the first item of the page being requested, sent as Start; it grows by pageSize on
     * each scroll-triggered load, e.g. 0, 10, 20.
     */
    private int pageOffset = 0; //----Page window.------
    private boolean fromGameTab = false;
    /**
     * Passed to each MediaListAdapter this activity builds; it is assigned near the end of
     * onCreate, which still precedes any adapter creation because Volley delivers responses on the
     * main thread after onCreate returns.
     */
    private int searchType;
    /**
     * Maps Arabic-Indic digits U+0660 to U+0669 and Extended Arabic-Indic digits U+06F0 to U+06F9
     * onto ASCII '0' to '9', leaving every other character as is, so searches typed with those
     * digits reach the server as ASCII.
     */
    private String persianToEnglishDigits(String string) {
        char[] chars = new char[string.length()];
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            // Worked number: the Arabic-Indic five is 1637, and 1637 - 1584 = 53, which is '5';
            // the extended form 1781 - 1728 also gives 53.
            if (ch >= 1632 && ch <= 1641) {
                ch -= 1584;
            } else if (ch >= 1776 && ch <= 1785) {
                ch -= 1728;
            }
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * Builds a fresh receiver on each call, so each onResume gets its own instance, which the
     * following onPause then unregisters.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the offline case is handled; regaining the connection does nothing here,
                // and reloading is left to the snackbar's retry action.
                if (!AppConfig.isNetworkConnected(ListActivity.this.getApplicationContext())) {
                    showNoNetworkSnackbar();
                    firstLoadProgress.stop();

                }
            }
        };
        // Registered in onResume and unregistered in onPause.
        IntentFilter intentFilter = new IntentFilter(AppConfig.connectivityAction);
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Shows an indefinite snackbar whose action runs noNetworkRetryListener; the field keeps the
     * latest instance so the listener can dismiss it.
     */
    private void showNoNetworkSnackbar() {
        noNetworkSnackbar = Snackbar.make(coordinatorLayout,
                getResources().getString(R.string.SnackMessage), Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.SnakTry),
                noNetworkRetryListener);
        noNetworkSnackbar.show();
    }

    /**
     * Must run before the first showNoNetworkSnackbar, since the snackbar is built with whatever
     * this field holds at that moment; onCreate calls it early for that reason.
     */
    private void createNoNetworkRetryListener() {
        noNetworkRetryListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Still offline: the snackbar is dismissed and a new one is shown with the same
                // listener, so the user can try again. A paged list whose current page has
                // loaded has nothing to ask again.
                if (!AppConfig.isNetworkConnected(ListActivity.this.getApplicationContext())) {
                    noNetworkSnackbar.dismiss();
                    showNoNetworkSnackbar();
                } else if (!extras.getBoolean("iscoustom") || items.size() <= pageOffset) {
                    noNetworkSnackbar.dismiss();
                    firstLoadProgress.start();
                    if (!extras.getBoolean("iscoustom")) {
                        // searchKey holds the last submitted query, since onQueryTextSubmit
                        // updates it, so a retry repeats that query and not the intent's original
                        // key.
                        loadSearchResults(persianToEnglishDigits(searchKey), extras.getInt("Id"));
                    }else {
                        loadPagedList(extras.getString("Tag"), extras.getInt("Type"), extras.getInt("Id"), extras.getInt("Order"));
                    }
                }
            }
        };

    }

    /** {@link MediaListAdapter.MediaSelectionListener} implementations **/
    @Override
    public void onMediaSelected(final int mediaId) {
        // Asks for confirmation before downloading a track; the light and dark branches differ
        // only in dialog style, message colour and the font applied.
        if (AppUtils.isLightTheme()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.My_Alert_Dialog_Theme_light)
                    .setMessage(R.string.download_again)
                    .setNegativeButton("نه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("آره", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MusicDownloader.downloadTrack(mediaId, getApplicationContext());
                        }
                    })
                    .show();

            // The button and message views exist only after show() has built the dialog, so these
            // lookups must follow it; button1 is the positive button and button2 the negative one.
            Button btnPositive = (Button) alertDialog.findViewById(android.R.id.button1);
            Button btnNegative = (Button) alertDialog.findViewById(android.R.id.button2);
            TextView t = (TextView) alertDialog.findViewById(android.R.id.message);
            t.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            // Loads the font from the app's assets on each dialog; the details dialog below takes
            // its typeface from MyApplication instead.
            Typeface face = Typeface.createFromAsset(getAssets(), "filmafont.ttf");
            t.setTypeface(face);
            btnPositive.setTypeface(face);
            btnNegative.setTypeface(face);
        }else {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.My_Alert_Dialog_Theme)
                    .setMessage(R.string.download_again)
                    .setNegativeButton("نه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("آره", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MusicDownloader.downloadTrack(mediaId, getApplicationContext());
                        }
                    })
                    .show();

            Button btnPositive = (Button) alertDialog.findViewById(android.R.id.button1);
            Button btnNegative = (Button) alertDialog.findViewById(android.R.id.button2);
            TextView t = (TextView) alertDialog.findViewById(android.R.id.message);
            Typeface face = Typeface.createFromAsset(getAssets(), "filmafont.ttf");
            t.setTypeface(face);
            btnPositive.setTypeface(face);
            btnNegative.setTypeface(face);

        }
    }

    @Override
    public void onMediaDetailsSelected(final int mediaId, final String title, final String fileName) {
        if (AppUtils.isLightTheme()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.My_Alert_Dialog_Theme_light)
                    .setMessage(R.string.download_again)
                    .setNegativeButton("نه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("آره", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MusicDownloader musicDownloader = new MusicDownloader();
                            musicDownloader.downloadVideo(mediaId, getApplicationContext(), title, fileName);
                        }
                    })
                    .show();

            Button btnPositive = (Button) alertDialog.findViewById(android.R.id.button1);
            Button btnNegative = (Button) alertDialog.findViewById(android.R.id.button2);
            TextView t = (TextView) alertDialog.findViewById(android.R.id.message);
            t.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            t.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
            btnPositive.setTypeface(MyApplication.getInstance().getTypeface( getApplicationContext()));
            btnNegative.setTypeface(MyApplication.getInstance().getTypeface( getApplicationContext()));
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.My_Alert_Dialog_Theme)
                    .setMessage(R.string.download_again)
                    .setNegativeButton("نه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("آره", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MusicDownloader musicDownloader = new MusicDownloader();
                            musicDownloader.downloadVideo(mediaId, getApplicationContext(), title, fileName);
                        }
                    })
                    .show();

            Button btnPositive = (Button) alertDialog.findViewById(android.R.id.button1);
            Button btnNegative = (Button) alertDialog.findViewById(android.R.id.button2);
            TextView t = (TextView) alertDialog.findViewById(android.R.id.message);
            t.setTypeface(MyApplication.getInstance().getTypeface( getApplicationContext()));
            btnPositive.setTypeface(MyApplication.getInstance().getTypeface( getApplicationContext()));
            btnNegative.setTypeface(MyApplication.getInstance().getTypeface( getApplicationContext()));
        }
    }

    /**
     * One-shot load of search results.
     */
    public void loadSearchResults(final String input, final int type) {
        // A null input shows a toast and sends nothing; otherwise one POST is made and its
        // response replaces the RecyclerView's adapter with a fresh one holding only the search
        // results.
        if (input == null)
            AppUtils.showToast(getApplicationContext(), "موردی یافت نشد.", true);
        else {
            Map<String, Object> params = new HashMap<>();
            params.put("SerachWord", input);
            // Ids 80 to 89 and AppConfig.requestCode are the same set onCreate uses to set the
            // searchId preference; only for these is SearchId 2 sent with the search word.
            if (type == AppConfig.requestCode || type == 80 || type == 81 || type == 82 || type == 83 || type == 84
                    || type == 85 || type == 86 || type == 87 || type == 88 || type == 89)
                params.put("SearchId", 2);
            String url = AppConfig.serviceUrl + AppConfig.firstSearchAwatarMethod;
            JsonObjectRequest searchRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // These locals shadow the fields of the same name. Search results
                            // never enter items or listAdapter, which paging keeps appending to.
                            //-------------Parse the response to a list of items--------------
                            ArrayList<ConcertInfo> items = JsonParser.parseSearchBoxes(response);
                            //---------------------Attach the list to the adapter----------------
                            MediaListAdapter listAdapter = new MediaListAdapter(items, ListActivity.this, searchType, ListActivity.this, true, listLayout);
                            recyclerView.setAdapter(listAdapter);
                            // A result list of fewer than two entries shows the not-found toast,
                            // though any rows that were parsed still stay in the list.
                            if(items.size()< 2) {
                                AppUtils.showToast(getApplicationContext(), "اطلاعاتی یافت نشد.", true);
                            }

                            //-----------Hide first load progress bar------------
                            firstLoadProgress.stop();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A new retry listener is built per failure, holding this call's input and
                    // type; it also restarts the spinner that the line after the snackbar stops.
                    loadRetryListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadErrorSnackbar.dismiss();
                            // The retry repeats the input and type of the call that failed.
                            loadSearchResults(input, type);
                            firstLoadProgress.start();
                        }
                    };
                    loadErrorSnackbar = Snackbar.make(coordinatorLayout,
                            getResources().getString(R.string.SnackMessage), Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.SnakTry),
                            loadRetryListener);
                    loadErrorSnackbar.show();
                    firstLoadProgress.stop();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // Volley's timeout is in milliseconds, so the request waits up to 500 seconds, and 0
            // retries means a failure reaches the error listener after a single attempt.
            searchRequest.setRetryPolicy(new DefaultRetryPolicy(
                    500000,
                    0,
                    1.0F));

            // Adding request to request queue
            MyApplication.getInstance().getRequestQueue().add(searchRequest);
        }
    }

    /**
     * Load a new page of the list.
     *
     * @param tag   keyword that we use to filter the list.
     * @param order sort order of the list.
     */

    public void loadPagedList(final String tag, final int type, final int id, final int order) {
        // When not at the end, posts the tag, type, id and order with Take = pageSize and Start =
        // pageOffset; the caller must have already advanced pageOffset to the page wanted.
        if (this.isEndOfList) //----------We don't want to make a request after reaching the end of the list------
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("Tag", tag);
        params.put("Type", type);
        params.put("Id", id);
        params.put("Order", order);
        params.put("Take", this.pageSize);
        params.put("Start", this.pageOffset);

        String url = AppConfig.serviceUrl + AppConfig.listAwatarMethod;
        //------Makes a request for a window of the list------
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        //---------The next page may be requested again------
                        ListActivity.this.canLoadMore = true;
                        //--------The server flags whether this is the end of the list------
                        try {
                            // If the flag is missing, the exception is printed and isEndOfList
                            // keeps its previous value, so paging continues.
                            ListActivity.this.isEndOfList = response.getBoolean("IsEndOfList");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        /* Parse the response and attach it to the list*/
                        ArrayList<ConcertInfo> newItems = JsonParser.parseListWrappers(response);
                        //----Add new items to old items-------------
                        for (int i = 0; i < newItems.size(); i++) {
                            items.add(newItems.get(i));
                        }
                           // Offset 0 means the first page, so the adapter is created and
                           // attached; later pages reuse that adapter and only report the offset
                           // where the new rows start.
                           if (pageOffset == 0) {
                            listAdapter = new MediaListAdapter(items, ListActivity.this, searchType, ListActivity.this, false, listLayout);
                            recyclerView.setAdapter(listAdapter);
                            ListActivity.this.canLoadMore = true;

                        } else {
                            listAdapter.notifyPageLoaded(pageOffset);
                        }
                        // Hides the bottom spinner shown by the scroll listener and the first-load
                        // spinner, whichever of the two is visible.
                        loadMoreProgress.setVisibility(View.GONE);
                        firstLoadProgress.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry reads its arguments from extras and reuses the current pageOffset, so
                // the same window that failed is requested again.
                loadRetryListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadErrorSnackbar.dismiss();
                        loadPagedList(extras.getString("Tag"), extras.getInt("Type"), extras.getInt("Id"), extras.getInt("Order"));
                        firstLoadProgress.start();
                    }
                };
                loadErrorSnackbar = Snackbar.make(coordinatorLayout,
                        getResources().getString(R.string.SnackMessage), Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.SnakTry),
                        loadRetryListener);
                loadErrorSnackbar.show();
                firstLoadProgress.stop();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                1.0F));

        // Adding request to request queue
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onBackPressed() {
        // While the search bar is open, Back hides the soft keyboard and closes the search instead
        // of leaving the activity.
        if (searchView.isSearchOpen()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved theme is applied before super.onCreate and setContentView so the layout
        // inflates with it.
        ThemeHelper.applySavedTheme(this);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_main_layout); //Set main content view to list_main_layout.xml.
        loadMoreProgress = (ProgressBar) findViewById(R.id.load_more_item_prograssbar);
        firstLoadProgress = (RotateLoading) findViewById(R.id.rotateloading_first_load);
        firstLoadProgress.start(); //Show first load progress bar.
        listLayout = (RelativeLayout) findViewById(R.id.rl_list_main);
        createNoNetworkRetryListener(); //Init noNetworkRetryListener object.
        searchView = (MaterialSearchView) findViewById(R.id.search_list); //Init the material search view.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.gmail_coordinator);
        Toolbar toolbar = (Toolbar) findViewById(R.id.gmail_toolbar);
        final TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Keys read here and elsewhere: FromGameTab, Key, iscoustom, Tag, Type, Id, Order and
        // stringType.
        extras = getIntent().getExtras(); //----We pass a bundle to ListActivity to determine what to do.--------
        this.fromGameTab = extras.getBoolean("FromGameTab");
        searchKey = extras.getString("Key");// Get the search phrase.
        titleView.setText("" + searchKey); //Set toolbar title to searchKey.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.gmaill_list); //Link recyclerView object to its layout.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager); //SetLayoutManager of recyclerView.
        final boolean[] userScrolled = {false};
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //-------------------------------Pagination on scroll-------------------------------------------
                //------If scrolled to the end of the page-------
                if (items.size() == layoutManager.findLastVisibleItemPosition() + 1 & !isEndOfList & dy > 0 & canLoadMore) {
                    canLoadMore = false;
                    // Worked number: with pageSize 10 and 10 items shown, the last visible
                    // position is 9, 9 + 1 equals 10, so pageOffset moves from 0 to 10 and Start =
                    // 10 is requested.
                    pageOffset = pageOffset + pageSize;
                    loadPagedList(extras.getString("Tag"), extras.getInt("Type"), extras.getInt("Id"), extras.getInt("Order"));
                    loadMoreProgress.setVisibility(View.VISIBLE);
                }


            }
        });
        // iscoustom picks the mode: false runs a search on the Key extra with digits converted,
        // true loads the first page of the tagged list and titles the toolbar with stringType and
        // Tag.
        if (!extras.getBoolean("iscoustom")) {
            loadSearchResults(persianToEnglishDigits(searchKey), extras.getInt("Id"));
        } else {
            loadPagedList(extras.getString("Tag"), extras.getInt("Type"), extras.getInt("Id"), extras.getInt("Order"));
            titleView.setText(extras.getString("stringType") + "   " + extras.getString("Tag"));

        }
        setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WraperCurseTitleColor));
        ImageView imageView = (ImageView) findViewById(R.id.search);
        imageView.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.showSearch();
            }
        });
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // A submitted query always goes through loadSearchResults, even in paged mode; the
                // search adapter then replaces the paged one on screen.
                loadSearchResults(persianToEnglishDigits(query), extras.getInt("Id"));
                searchKey = query;

                titleView.setText(query + " ");
                MyApplication.getInstance().trackEvent("Keyword", "Search", query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // searchType comes from the Id extra, and the flag stored in the searchId preference is
        // true for the same Id set loadSearchResults checks.
        searchType = extras.getInt("Id");
        // remember whether this search came from voice
        boolean isFromVoice = (searchType == AppConfig.requestCode || extras.getInt("Id") == 80
                || extras.getInt("Id") == 81 || extras.getInt("Id") == 82 || extras.getInt("Id") == 83
                || extras.getInt("Id") == 84 || extras.getInt("Id") == 85 || extras.getInt("Id") == 86
                || extras.getInt("Id") == 87 || extras.getInt("Id") == 88 || extras.getInt("Id") == 89);
                AppConfig.savePreference("searchId", isFromVoice ? "fromVoice": "NotfromVoice");
        // Ids 80 to 89 are collapsed to AppConfig.requestCode for the adapter, so every later
        // adapter sees one value for that whole set.
        if (extras.getInt("Id") == 80
                || extras.getInt("Id") == 81 || extras.getInt("Id") == 82 || extras.getInt("Id") == 83
                || extras.getInt("Id") == 84 || extras.getInt("Id") == 85 || extras.getInt("Id") == 86
                || extras.getInt("Id") == 87 || extras.getInt("Id") == 88 || extras.getInt("Id") == 89) {
            searchType = AppConfig.requestCode;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (AppUtils.isLightTheme()) {
            getMenuInflater().inflate(R.menu.menu_list_light, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_list, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // loggedInFlag is cleared here and in onPause and set in onResume, so it is true only
        // while this activity is resumed.
        AppConfig.loggedInFlag = false;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. The
        // catch absorbs it.
        try {
            // The null check covers a pause with no prior registration; otherwise the receiver
            // from the latest onResume is removed.
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {

        }
        AppConfig.loggedInFlag = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registering here pairs with unregistering in onPause, so offline snackbars appear only
        // while the activity is in the foreground.
        AppConfig.loggedInFlag = true;
        registerNetworkReceiver(); //Init network connection receiver and filter.
        // Reports a screen view through MyApplication on every resume, not just the first one.
        MyApplication.getInstance().trackScreen("مشاهده لیست ویدیو");
        super.onResume();
    }
}
