/*
 * Screen that lists the app's downloads, kept live by callbacks from the shared fetch instance of
 * MyApplication. Each onResume loads all downloads into a DownloadAdapter and registers
 * fetchListener, and onPause unregisters it. Progress, pause and delete callbacks update single
 * rows, while a removal reloads the whole list. The toolbar buttons pause or resume every
 * download, or ask before deleting them all.
 */
package ir.evvovik.music.awatar.DrawerMenu.Download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchListener;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class BatchesActivity extends AppCompatActivity {
    private DownloadAdapter adapter;
    private TextView emptyText;
    private ImageButton playAllButton;
    private RecyclerView recyclerView;
    private ImageButton pauseAllButton,deleteButton,backButton;


    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sends fetch events to the adapter. Pause and delete pass an ETA of -1 and a rate of 0,
     * because neither event carries a transfer estimate. The adapter drops a row by itself when
     * the download's status is DELETED.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond){
            adapter.onDownloadUpdated(download, etaInMilliSeconds, downloadedBytesPerSecond);
        }

        @Override
        public void onPaused(Download download) {
            adapter.onDownloadUpdated(download, -1, 0);
        }

        @Override
        public void onRemoved(Download download) {
            super.onRemoved(download);
            // A removal reloads the whole list from fetch instead of removing a single row.
            refreshList();
        }

        @Override
        public void onDeleted(Download download) {
            adapter.onDownloadUpdated(download, -1, 0);

        }
    };

    private void refreshList() {
        // Downloads arrive asynchronously in the lambda. The listener is added here, so every
        // reload re-registers it.
        MyApplication.getInstance().getFetch().getDownloads(downloads -> BatchesActivity.this.updateList(downloads)).addListener(fetchListener);
    }

    /**
     * Merges the fetched downloads into the adapter by id. With ids 1 and 2 shown and downloads
     * [2, 3] fetched, row 2 is updated in place and 3 is appended at index 2. Row 1 stays, because
     * rows are cleared only when the fetched list is empty.
     */
    private void updateList(List<? extends Download> downloads) {
        List<Download> list = new ArrayList<>(downloads);
        if (list.size() == 0) {
            adapter.clearItems();
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        for (Download download : list) {
            adapter.upsertDownload(download);
        }
    }

    /**
     * Confirmation dialog for deleting all downloads. "Yes" calls deleteAll on fetch, and "No"
     * only cancels. The two theme branches differ only in dialog style, and the light one also
     * forces black message text.
     */
    public void showConfirmDialog(String msg) {
        AlertDialog alertDialog;
        TextView messageText;
        if (AppUtils.isLightTheme()) {
            alertDialog = new AlertDialog.Builder(this, R.style.My_Alert_Dialog_Theme_light)
                    .setMessage(msg)
                    .setPositiveButton("\u0622\u0631\u0647", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.getInstance().getFetch().deleteAll();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("\u0646\u0647", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
            // The message view is looked up after show(), because the dialog's views only exist
            // once it has been shown.
            messageText = alertDialog.findViewById(android.R.id.message);
            messageText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));

        } else {
            alertDialog = new AlertDialog.Builder(this, R.style.My_Alert_Dialog_Theme)
                    .setMessage(msg)
                    .setPositiveButton("\u0622\u0631\u0647", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.getInstance().getFetch().deleteAll();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("\u0646\u0647", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
            messageText = alertDialog.findViewById(android.R.id.message);
        }
        Button okButton = alertDialog.findViewById(android.R.id.button1);
        Button cancelButton = alertDialog.findViewById(android.R.id.button2);
        // The app typeface is applied to the message and to both buttons, which are looked up by
        // the platform's standard ids.
        messageText.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
        okButton.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
        cancelButton.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved theme is applied before super.onCreate, so the views inflated afterwards use
        // it.
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_batches_layout);

        playAllButton = findViewById(R.id.all_play);
        pauseAllButton = findViewById(R.id.all_pause);
        // Only pause-all shows at first. Each click hides the pressed button and shows the other
        // one.
        playAllButton.setVisibility(View.GONE);
        pauseAllButton.setVisibility(View.VISIBLE);
        emptyText = findViewById(R.id.batches_txt_no_list);
        deleteButton = findViewById(R.id.delete);
        recyclerView = findViewById(R.id.show_batches_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // The adapter starts empty and is filled by refreshList from onResume.
        adapter = new DownloadAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseAllButton.setVisibility(View.VISIBLE);
                playAllButton.setVisibility(View.GONE);
                // Resumes every download at once. The per-row icons change only when fetch
                // callbacks rebind the rows.
                MyApplication.getInstance().getFetch().resumeAll();
            }
        });
        pauseAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseAllButton.setVisibility(View.GONE);
                playAllButton.setVisibility(View.VISIBLE);
                // Pauses every download. Each paused download reaches onPaused, which refreshes
                // its row.
                MyApplication.getInstance().getFetch().pauseAll();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until the confirmation dialog's positive button is pressed.
                showConfirmDialog(getResources().getString(R.string.delete_downloaded_files));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded and the listener registered on every return to the screen, which
        // catches up on changes missed while paused.
        this.refreshList();
        // An analytics content-selection event is logged with a fixed label.
        MyApplication.getInstance().logSelectContentSecond("\u062f\u0627\u0646\u0644\u0648\u062f \u0645\u0646\u06cc\u062c\u0631");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume adds it again.
        MyApplication.getInstance().getFetch().removeListener(fetchListener);
    }
}
