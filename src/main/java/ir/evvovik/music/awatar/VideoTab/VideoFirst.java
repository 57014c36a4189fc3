/*
 * Shows one video's detail screen: it reads the video id and a download flag from the launching
 * intent, posts them to the server with Volley, and fills the cover, title, artist, like counts,
 * artist row and a horizontal related list from the JSON reply. Like and dislike clicks post a
 * vote and overwrite the counts with the totals the server returns. The download button queues a
 * file through DownloadHelper, asking first when the id is already known, and the play button
 * opens PlayerActivity on either a local copy or the remote URL. Fields such as fileName,
 * imageUrl, artistId and imageLoaded stay null or at their defaults until the details reply
 * arrives, and the click handlers read them at click time. A connectivity receiver, registered
 * from onCreate and registered again in onResume after onPause drops it, shows a retry snackbar
 * when the device is offline.
 */
package ir.evvovik.music.awatar.VideoTab;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.tonyodev.fetch2.Download;
import com.victor.loading.rotate.RotateLoading;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Artist.Activity.ArtistActivity;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.ArchiveVideoItem;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.fragment.MusicArchiveFragment;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.MainPage.SimpleItem;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ArtistViewBuilder;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.DownloadHelper;
import ir.evvovik.music.awatar.Utility.JsonParser;
import ir.evvovik.music.awatar.Utility.ShareHelper;
import ir.evvovik.music.awatar.Utility.ShareImageSaver;
import ir.evvovik.music.awatar.Utility.SpacingItemDecoration;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.VideoTab.adapter.VideoListAdapter;
import ir.evvovik.music.awatar.app.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose views are looked up once in bindViews; the click handlers and request listeners
 * defined below share the fields that follow.
 */
public class VideoFirst extends AppCompatActivity {

    /**
     * Action icons and the cover image; downloadButton is hidden in bindViews when the intent says
     * the video has no download.
     */
    private ImageView likeButton, dislikeButton, downloadButton, shareButton,
            coverImage;
    /**
     * likeCountView and dislikeCountView show totals as " + N" and " - N", written both by
     * loadVideoDetails and by a successful vote.
     */
    private TextView titleView, artistView, likeCountView, dislikeCountView;
    private CoordinatorLayout coordinateLayout;
    private FloatingActionButton floatingButton;
    /**
     * Spinner started in onCreate and again on a network retry, and stopped by the receiver when
     * the device is offline; the loadingLayout around it is hidden once a details reply arrives.
     */
    private RotateLoading loadingView;
    private RelativeLayout loadingLayout;
    private ImageButton backButton;
    /**
     * Null while unregistered; onPause sets it back to null so onResume knows to register a new
     * receiver, and the registration made in onCreate keeps the first onResume from adding a
     * second one.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * networkSnackbar belongs to the connectivity receiver; likeSnackbar is reused by the error
     * paths of both the vote request and the details request.
     */
    private Snackbar networkSnackbar, likeSnackbar;
    /**
     * Path of a stored download, written by the DownloadHelper callback in playDownloadedVideo and
     * read there to find the file name.
     */
    private String localPath;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View.OnClickListener networkRetryListener, likeRetryListener;

    /**
     * Server file name from the details reply; null until loadVideoDetails succeeds. Spaces are
     * stripped when it is put into the download and share URLs.
     */
    private String fileName;
    /**
     * Video id from the intent's "Id" extra, sent with every request and used as the key for
     * download lookups.
     */
    private int fileId;
    /**
     * Artist id from the details reply, opened when the artist name is tapped; stays 0 until the
     * reply has been read.
     */
    private int artistId;

    private RelativeLayout rootLayout;

    /**
     * Tries to open PlayerActivity on a local copy and returns true only when it started it; any
     * exception, including a null localPath reaching new File, ends in false so the caller falls
     * back to the remote URL.
     */
    private boolean playDownloadedVideo(long downloadId) {
        try {

            // The callback stores the download's file path in localPath; a null download leaves
            // the previous value in place.
            DownloadHelper.fetchDownloadById((int) downloadId, new DownloadHelper.DownloadCallback() {

                @Override
                public void onDownloadReceived(Download download) {
                    if (download != null) {
                        localPath = download.getFile();
                    }
                }

                @Override
                public void onDownloadsReceived(List<Download> downloads) { }

                @Override
                public void onResult(boolean exists) {}
            });

            // Only the last path segment is kept. Example: "/storage/emulated/0/Foo/clip.mp4"
            // splits into "", "storage", "emulated", "0", "Foo", "clip.mp4", so items[items.length
            // - 1] is "clip.mp4".
            String[] items = new java.io.File(localPath).getPath().toString().split("/");

            // The file is looked up under appFolder/videoFolder on external storage, whatever
            // folder the stored path pointed to, so only a copy present in that folder is played.
            File videoDir = new File(
                    Environment.getExternalStorageDirectory() + "/" + MusicArchiveFragment.appFolder,
                    MusicArchiveFragment.videoFolder
            );

            // Full candidate path, e.g. <external>/<appFolder>/<videoFolder>/clip.mp4; when it
            // does not exist nothing is started and the method returns false.
            File videoFile = new File(videoDir.getPath().toString() + "/" + items[items.length - 1]);
            if (videoFile.exists()) {
                // The item gathers path, file name and a mini-kind thumbnail; only its path and
                // title go into the bundle.
                ArchiveVideoItem videoItem = new ArchiveVideoItem();
                videoItem.setPath(videoDir.getPath().toString() + "/" + items[items.length - 1]);
                videoItem.setTitle((new File(videoDir.getPath().toString() + "/" + items[items.length - 1]).getName()));
                videoItem.setThumbnail(ThumbnailUtils.createVideoThumbnail(videoDir.getPath().toString() + "/" + items[items.length - 1], MediaStore.Images.Thumbnails.MINI_KIND));

                Bundle bundle = new Bundle();
                // IsDownload true with a local Uri; Id is "0" and Description is empty for this
                // launch.
                bundle.putBoolean("IsDownload", true);
                bundle.putString("Uri", videoItem.getPath());
                bundle.putString("Description", "");
                bundle.putString("Title", videoItem.getTitle());
                bundle.putString("Id", "0");

                Intent intent = new Intent(this, PlayerActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * From the intent's "HasDownload" extra; a missing extra reads as false and hides the download
     * button. Passed on to PlayerActivity unchanged.
     */
    private boolean hasDownload = true;
    /**
     * Cover URL from the details reply, forwarded to PlayerActivity by the play button; null
     * before the reply.
     */
    private String imageUrl;

    /**
     * Set only when Glide delivers the cover and its bitmap has been passed to ShareImageSaver;
     * the share button only shows a toast until then.
     */
    private boolean imageLoaded = false;

    /**
     * Shows the retry snackbar whenever a connectivity broadcast arrives while the device is
     * offline. The receiver is registered in onCreate, unregistered in onPause and registered again
     * in onResume.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the offline case is handled; a broadcast while connected leaves any shown
                // snackbar in place until its action is tapped.
                if (!AppConfig.isNetworkConnected(getApplicationContext())) {
                    // No internet connection - show snackbar
                    showNetworkSnackbar();
                    // Stops the spinner so it does not keep turning behind the snackbar.
                    loadingView.stop();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(AppConfig.connectivityAction);
        // Registered on the activity context, so it has to be unregistered before the activity
        // goes away; onPause does that.
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Builds a new indefinite snackbar on each call and replaces the reference in networkSnackbar;
     * its action button runs networkRetryListener, which createNetworkRetryListener assigns.
     */
    private void showNetworkSnackbar() {
        networkSnackbar = Snackbar
                .make(findViewById(android.R.id.content), getResources().getString(R.string.SnackMessage), Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.SnakTry), networkRetryListener);
        networkSnackbar.show();
    }

    /**
     * The retry action either re-shows the snackbar while the device is still offline or hides it,
     * restarts the spinner and requests the details again.
     */
    private void createNetworkRetryListener() {
        networkRetryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry button clicked
                if (!AppConfig.isNetworkConnected(getApplicationContext())) {
                    // Still no connection - show snackbar again
                    networkSnackbar.dismiss();
                    showNetworkSnackbar();
                } else {
                    // Internet connection restored - dismiss snackbar
                    networkSnackbar.dismiss();
                    loadingView.start();
                    // A reload repopulates every view from a fresh reply, so nothing shown before
                    // the outage has to be patched up.
                    loadVideoDetails();
                }
            }
        };
    }

    /**
     * Looks up every view, reads the intent extras, wires all click handlers and finally starts
     * the details request; it needs setContentView to have run and has to finish before anything
     * uses loadingView or the text views.
     */
    void bindViews() {
        coordinateLayout = (CoordinatorLayout) findViewById(R.id.coordinate_video_first);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_video_first);
        loadingView = (RotateLoading) findViewById(R.id.rotateloading2);
        coverImage = (ImageView) findViewById(R.id.image);
        likeButton = (ImageView) findViewById(R.id.like);
        dislikeButton = (ImageView) findViewById(R.id.dislike);
        titleView = (TextView) findViewById(R.id.title);
        artistView = (TextView) findViewById(R.id.artist);
        likeCountView = (TextView) findViewById(R.id.textView4);
        dislikeCountView = (TextView) findViewById(R.id.textView5);
        backButton = (ImageButton) findViewById(R.id.back);

        // getExtras returns null when the intent carries no extras, so this screen has to be
        // started with extras; a missing "Id" reads as 0.
        Bundle bundle = getIntent().getExtras();
        fileId = bundle.getInt("Id");

        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });

        hasDownload = bundle.getBoolean("HasDownload");

        downloadButton = (ImageView) findViewById(R.id.download);
        shareButton = (ImageView) findViewById(R.id.share);
        // A video without a download only loses the button; its click handler is still attached
        // below.
        if (!hasDownload) {
            downloadButton.setVisibility(View.GONE);
        }

        downloadButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Target path built from the title shown at click time, e.g. title
                            // "Rain" gives <external>/<appFolderName>/<videoFolderName>/Rain.mp4.
                            String filePath = Environment.getExternalStorageDirectory() +
                                    "/" + AppConfig.appFolderName +
                                    "/" + AppConfig.videoFolderName +
                                    "/" + titleView.getText() + ".mp4";

                            // The id is looked up among known downloads; onResult chooses between
                            // queueing straight away and a confirmation dialog.
                            DownloadHelper.checkDownloadById(fileId, new DownloadHelper.DownloadCallback() {
                                @Override
                                public void onDownloadsReceived(List<Download> downloads) {
                                }
                                @Override
                                public void onDownloadReceived(Download download) {
                                }

                                @Override
                                public void onResult(boolean exists) {
                                    if (!exists) {
                                        // Analytics for a first download are recorded before the
                                        // permission check, so they are logged even when nothing
                                        // is queued.
                                        MyApplication.getInstance().trackEvent("دانلود"," دانلود ویدیو","کاربر یک ویدیو را دانلود کرد");
                                        MyApplication.getInstance().logSelectContentFirst("دانلود ویدیو");
                                        // Without storage permission a toast is shown and nothing
                                        // is queued.
                                        if (AppUtils.hasStoragePermission(VideoFirst.this)) {
                                            // URL is downloadBaseUrl + id + "/" + fileName with
                                            // spaces removed; e.g. id 42 and "My Clip.mp4" give
                                            // <downloadBaseUrl>42/MyClip.mp4. The id as a string
                                            // and the current title are the last two arguments.
                                            DownloadHelper.enqueueDownload(
                                                    getApplicationContext(),
                                                    AppConfig.downloadBaseUrl + fileId + "/" + fileName.replace(" ", ""),
                                                    filePath,
                                                    "" + fileId,
                                                    titleView.getText().toString());
                                        } else {
                                            AppUtils.showToast(VideoFirst.this, "برای دانلود فایل ها ابتدا لازم است از تنظیمات گوشی مجوز حافظه را به آواتار بدهید", true);
                                        }
                                    } else {
                                        // File already exists, ask the user whether to download it again
                                        final Button btn_positive, btn_negative;
                                        // The dialog style follows the theme; the light branch
                                        // also turns the message text black.
                                        if (AppUtils.isLightTheme()) {
                                            // Negative cancels; positive queues the same download
                                            // again after the same permission check used for a
                                            // first download.
                                            AlertDialog dialog = new AlertDialog.Builder(VideoFirst.this, R.style.My_Alert_Dialog_Theme_light)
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
                                                            if (AppUtils.hasStoragePermission(VideoFirst.this)) {
                                                                DownloadHelper.enqueueDownload(
                                                                        getApplicationContext(),
                                                                        AppConfig.downloadBaseUrl + fileId + "/" + fileName.replace(" ", ""),
                                                                        filePath,
                                                                        "" + fileId,
                                                                        titleView.getText().toString());
                                                            } else {
                                                                AppUtils.showToast(VideoFirst.this, "برای دانلود فایل ها ابتدا لازم است از تنظیمات گوشی مجوز حافظه را به آواتار بدهید", true);
                                                            }
                                                        }
                                                    }).show();

                                            // The message and button views exist only after
                                            // show(), so they are looked up afterwards by the
                                            // platform ids message, button1 and button2 and
                                            // restyled.
                                            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                                            messageText.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.black, null));
                                            btn_positive = (Button) dialog.findViewById(android.R.id.button1);
                                            btn_negative = (Button) dialog.findViewById(android.R.id.button2);

                                            messageText.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
                                            btn_positive.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
                                            btn_negative.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
                                        } else if (!AppUtils.isLightTheme()) {
                                            // Dark branch: the same question with the dark dialog
                                            // style; its positive button queues the download
                                            // directly.
                                            AlertDialog dialog = new AlertDialog.Builder(VideoFirst.this, R.style.My_Alert_Dialog_Theme)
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
                                                            DownloadHelper.enqueueDownload(
                                                                    getApplicationContext(),
                                                                    AppConfig.downloadBaseUrl + fileId + "/" + fileName.replace(" ", ""),
                                                                    filePath,
                                                                    "" + fileId,
                                                                    titleView.getText().toString());
                                                        }
                                                    }).show();

                                            // The app font is applied to the message and both
                                            // buttons as in the light branch, without changing the
                                            // text color.
                                            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                                            btn_positive = (Button) dialog.findViewById(android.R.id.button1);
                                            btn_negative = (Button) dialog.findViewById(android.R.id.button2);

                                            messageText.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
                                            btn_positive.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
                                            btn_negative.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
                                        } else {
                                            // Same light-styled dialog and permission check as the
                                            // first branch.
                                            AlertDialog dialog = new AlertDialog.Builder(VideoFirst.this, R.style.My_Alert_Dialog_Theme_light)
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
                                                            if (AppUtils.hasStoragePermission(VideoFirst.this)) {
                                                                DownloadHelper.enqueueDownload(
                                                                        getApplicationContext(),
                                                                        AppConfig.downloadBaseUrl + fileId + "/" + fileName.replace(" ", ""),
                                                                        filePath,
                                                                        "" + fileId,
                                                                        titleView.getText().toString());
                                                            } else {
                                                                AppUtils.showToast(VideoFirst.this, "برای دانلود فایل ها ابتدا لازم است از تنظیمات گوشی مجوز حافظه را به آواتار بدهید", true);
                                                            }
                                                        }
                                                    }).show();

                                            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                                            messageText.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.black, null));
                                            btn_positive = (Button) dialog.findViewById(android.R.id.button1);
                                            btn_negative = (Button) dialog.findViewById(android.R.id.button2);

                                            messageText.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
                                            btn_positive.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
                                            btn_negative.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
                                        }
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                            // Any exception while building the path or starting the lookup ends in
                            // a try-later toast instead of a crash.
                            AppUtils.showToast(getApplicationContext(), getString(R.string.try_again_later), false);
                        }
                    }
                });

        shareButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing needs the saved cover bitmap, so it waits for imageLoaded.
                        if(imageLoaded){
                            MyApplication.getInstance().trackEvent("اشتراک گذاری"," اشتراک گذاری ویدیو","کاربر یک ویدیو را اشتراک گذاشت ");
                            MyApplication.getInstance().logSelectContentFirst("اشتراک گذاری ویدیو");
                            ShareHelper share = new ShareHelper();
                            // Shares the same space-stripped download URL together with the
                            // current title and artist text.
                            share.shareMedia(1, AppConfig.downloadBaseUrl + fileId + "/" + fileName.replace(" ", ""), VideoFirst.this
                                    , titleView.getText().toString()
                                    , artistView.getText().toString());
                        } else {
                            // The cover image has not finished loading yet
                            AppUtils.showToast(getApplicationContext(),
                                    getResources().getString(R.string.complete_load_share),
                                    true);
                        }
                    }
                });

        likeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order, connectivity first and then login; only a
                        // connected, signed-in user sends a vote, and each other case gets its own
                        // toast.
                        if (AppConfig.isNetworkConnected(getApplicationContext())) {
                            if (AppConfig.isUserLoggedIn()) {
                                // +1 is sent for a like; the dislike button sends -1 through the
                                // same request.
                                sendLike(+1);
                                MyApplication.getInstance().trackEvent("لایک/انلایک", "like", titleView.getText().toString());
                            } else {
                                AppUtils.showToast(getApplicationContext(),getString(R.string.MostSignIn),false);
                            }
                        } else {
                            AppUtils.showToast(getApplicationContext(),getString(R.string.SnackMessage),true);
                        }
                    }
                });


        dislikeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppConfig.isNetworkConnected(getApplicationContext())) {
                            if (AppConfig.isUserLoggedIn()) {
                                // -1 marks a dislike; the reply updates both counts just as for a
                                // like.
                                sendLike(-1);
                                MyApplication.getInstance().trackEvent("لایک/انلایک", "dislike", titleView.getText().toString());
                            } else {
                                AppUtils.showToast(getApplicationContext(),getString(R.string.MostSignIn),false);
                            }
                        } else {
                            AppUtils.showToast(getApplicationContext(),getString(R.string.SnackMessage),true);
                        }
                    }
                });

        floatingButton = (FloatingActionButton) findViewById(R.id.fab);

        // The play button chooses between a local copy and streaming by asking DownloadHelper
        // whether this id has a download.
        floatingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadHelper.checkDownloadById(fileId, new DownloadHelper.DownloadCallback() {
                            @Override public void onDownloadReceived(Download download) {}
                            @Override public void onDownloadsReceived(List<Download> downloads) {}

                            @Override
                            public void onResult(boolean exists) {
                                if (exists) {
                                    // When the id is known, the whole download list is fetched and
                                    // the entry at AppState.downloadIndex is used; its id is
                                    // handed to playDownloadedVideo.
                                    DownloadHelper.fetchAllDownloads(new DownloadHelper.DownloadCallback() {
                                        @Override public void onDownloadReceived(Download download) {}

                                        @Override
                                        public void onDownloadsReceived(List<Download> downloadList) {
                                            // If no local file is found, PlayerActivity still
                                            // starts with IsDownload true but with the remote URL,
                                            // built here from fileName without removing spaces.
                                            if (!playDownloadedVideo(downloadList.get(AppState.downloadIndex).getId())) {
                                                Intent myIntent = new Intent(getApplicationContext(), PlayerActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("Id", "" + fileId);
                                                bundle.putBoolean("IsDownload", true);
                                                bundle.putString("Uri", AppConfig.downloadBaseUrl + fileId + "/" + fileName);
                                                bundle.putString("ImageUrl", imageUrl);
                                                bundle.putBoolean("HasDownload", hasDownload);
                                                bundle.putString("Title", titleView.getText().toString());
                                                bundle.putString("Artist", artistView.getText().toString());
                                                bundle.putString("Description", "");
                                                myIntent.putExtras(bundle);
                                                startActivity(myIntent);
                                            }
                                        }

                                        @Override public void onResult(boolean exists) {}
                                    });
                                } else {
                                    // No download known: stream from the remote URL with
                                    // IsDownload false, passing the same title, artist, cover URL
                                    // and download flag.
                                    Intent myIntent = new Intent(getApplicationContext(), PlayerActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Id", "" + fileId);
                                    bundle.putBoolean("IsDownload", false);
                                    bundle.putString("Uri", AppConfig.downloadBaseUrl + fileId + "/" + fileName);
                                    bundle.putString("ImageUrl", imageUrl);
                                    bundle.putBoolean("HasDownload", hasDownload);
                                    bundle.putString("Title", titleView.getText().toString());
                                    bundle.putString("Artist", artistView.getText().toString());
                                    bundle.putString("Description", "");
                                    myIntent.putExtras(bundle);
                                    startActivity(myIntent);
                                }
                            }
                        });
                    }
                });
        // Opens the artist screen with artistId, which is 0 until the details reply has been read.
        artistView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent myIntent = new Intent(VideoFirst.this, ArtistActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("Id", artistId);
                        myIntent.putExtras(bundle);
                        VideoFirst.this.startActivity(myIntent);
                    }
                });
        // Details are requested as the last step, after every handler is set, so the reply fills
        // views that are already wired.
        loadVideoDetails();
    }

    /**
     * Posts a vote and shows the server's new totals; value is +1 or -1 as sent by the two
     * buttons.
     */
    public void sendLike(int value) {
        // Device registration is called directly before each vote, so every vote first requests a
        // push token and subscribes it on the calling thread.
        registerDeviceToken();

        Map data = new HashMap<>();
        // The stored UserId is parsed to an int here, while loadVideoDetails sends the raw string;
        // Integer.parseInt throws NumberFormatException on a null or non-numeric value.
        data.put("UserId", Integer.parseInt(AppConfig.getPreference("UserId")));
        data.put("FileId", fileId);
        data.put("Liked", value);

        String url = AppConfig.serviceUrl + AppConfig.likeMediaMethod;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, new JSONObject(data),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Update the like and dislike counts from the response
                            likeCountView.setText(" + " + response.getInt("Liked"));
                            dislikeCountView.setText(" - " + response.getInt("DisLiked"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The retry action calls loadVideoDetails, which refreshes both counts
                        // from the server; the vote itself is not sent again.
                        likeRetryListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                likeSnackbar.dismiss();
                                loadVideoDetails();
                            }
                        };

                        likeSnackbar = Snackbar.make(findViewById(android.R.id.content),
                                        getResources().getString(R.string.SnackMessage),
                                        Snackbar.LENGTH_INDEFINITE)
                                .setAction(getResources().getString(R.string.SnakTry),
                                        likeRetryListener);

                        likeSnackbar.show();
                    }
                }) {

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() {
                // Declares a JSON body; the JSONObject built from data is what the request posts.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        // Timeout of 500000 ms (500 s), zero retries and backoff multiplier 1.0, so a request is
        // attempted once and any failure goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Requests the video's details and populates the whole screen; called from bindViews, the
     * network retry and both retry snackbars.
     */
    public void loadVideoDetails() {
        Map data = new HashMap<>();
        // UserId is sent as the stored string, unlike sendLike, which parses it to an int.
        data.put("UserId", AppConfig.getPreference("UserId"));
        data.put("FileId", fileId);

        String url = AppConfig.serviceUrl + AppConfig.firstVideoAwatarMethod;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, new JSONObject(data),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any successful reply, even one that later fails to parse, reveals the
                        // content and hides the loading layout.
                        coordinateLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);

                        ArrayList<ConcertInfo> relatedItems = new ArrayList<>();
                        try {
                            // imageUrl is stored for PlayerActivity before the image load starts,
                            // so a parse failure further down does not lose it.
                            imageUrl = response.getString("ImageUrl");

                            // skipMemoryCache(true) makes Glide bypass its memory cache, so each
                            // reload decodes the cover again and the listener saves a fresh
                            // bitmap.
                            ComponentProvider.getComponent(getApplicationContext())
                                    .load(response.getString("ImageUrl"))
                                    .skipMemoryCache(true)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // Get bitmap from drawable
                                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                            // Keep the bitmap for sharing
                                            new ShareImageSaver().saveShareImage(bitmap);
                                            // Set only after saveShareImage returns, so the share
                                            // button cannot act before the bitmap has been handed
                                            // over.
                                            imageLoaded = true;
                                            return false; // Return false to allow normal rendering
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            // false lets Glide show the error drawable;
                                            // imageLoaded stays false and sharing stays blocked.
                                            return false;
                                        }
                                    })
                                    .placeholder(R.drawable.video_placeholder)
                                    .centerCrop()
                                    .error(R.drawable.video_placeholder)
                                    .into(coverImage);


                            // Each getString or getInt throws JSONException on a missing key,
                            // which skips every later step, including both lists; the empty catch
                            // keeps whatever views were already filled.
                            titleView.setText(response.getString("Title"));
                            artistView.setText(response.getString("ArtisName"));
                            likeCountView.setText(" + " + response.getInt("Liked"));
                            dislikeCountView.setText(" - " + response.getInt("DisLiked"));
                            artistId = response.getInt("ArtistId");
                            // fileName is read after the counts and artistId, so a reply missing
                            // an earlier key also leaves fileName unset.
                            fileName = response.getString("FileName");

                            // Related items come from the whole reply, and the artists come from
                            // its "ListArtists" array.
                            relatedItems = JsonParser.parseRelatedList(response);
                            ArrayList<SimpleItem> publicArtists = JsonParser.parseTrackList(response.getJSONArray("ListArtists"));

                            LinearLayout linearlayout = (LinearLayout) findViewById(R.id.artistlyaout);
                            // One artist view is appended per entry; an empty "ListArtists" adds
                            // none. A reload replaces the views of the last one.
                            linearlayout.removeAllViews();
                            for (int i = 0; i < publicArtists.size(); i++) {
                                linearlayout.addView(ArtistViewBuilder.createArtistView(VideoFirst.this, publicArtists.get(i)));
                            }

                            VideoListAdapter adapter = new VideoListAdapter(relatedItems, getApplicationContext());
                            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                            // The decoration is added only once, so repeated loads after a retry
                            // do not stack extra spacing between items.
                            if (recyclerView.getItemDecorationCount() == 0)
                                recyclerView.addItemDecoration(new SpacingItemDecoration(getApplicationContext()));

                            recyclerView.setHasFixedSize(true);
                            recyclerView.setAdapter(adapter);
                            // Scrolls to the last item, e.g. position 4 for five related videos.
                            recyclerView.scrollToPosition(relatedItems.size() - 1);
                        } catch (JSONException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed details request reuses likeRetryListener and likeSnackbar; the
                        // retry dismisses the snackbar and calls this method again.
                        likeRetryListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                likeSnackbar.dismiss();
                                loadVideoDetails();
                            }
                        };

                        likeSnackbar = Snackbar.make(findViewById(android.R.id.content),
                                        getResources().getString(R.string.SnackMessage),
                                        Snackbar.LENGTH_INDEFINITE)
                                .setAction(getResources().getString(R.string.SnakTry),
                                        likeRetryListener);

                        likeSnackbar.show();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        // Same single-attempt, 500-second policy as the vote request.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Fetches a push token for the sender id, subscribes it to the "global" topic and records in
     * default preferences whether that worked; a local "registrationComplete" broadcast is sent in
     * both cases.
     */
    public void registerDeviceToken() {
        String deviceCode = "";
        if (AppConfig.getPreference("DeviceId") != null) {
            deviceCode = AppConfig.getPreference("DeviceId");
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token;
        try {
            //Getting the User Token
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            GcmPubSub pubSub = GcmPubSub.getInstance(getApplicationContext());

            // Only one topic; each name is prefixed with "/topics/".
            String[] topics = {"global"};
            for (String topic : topics) {
                pubSub.subscribe(token, "/topics/" + topic, null);
            }

            // sentTokenToServer is true only when the token fetch and every subscription succeed;
            // any exception stores false instead.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Sent after success or failure alike, so a receiver has to read sentTokenToServer to
        // learn the outcome.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
    }

    /**
     * Any exception thrown while the window dispatches a touch is swallowed and the event is
     * reported as unhandled (false).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            handled = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved theme is applied before super.onCreate and before the layout is inflated, so
        // the views are created with it.
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_video_layout);

        CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.htab_collapse_toolbar);
        // The collapsing header is made square, width by width; e.g. a 1080-pixel-wide display
        // gives a 1080×1080 header.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(width, width);
        mCollapsingToolbarLayout.setLayoutParams(params);

        Toolbar toolbar = (Toolbar) findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows no title; the video title is shown in titleView instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // bindViews assigns loadingView and starts the details request, so the spinner can only be
        // started after it.
        bindViews();

        loadingView.start();
        // The receiver is registered here; the first onResume then finds networkReceiver non-null
        // and does not register again.
        registerNetworkReceiver();
        createNetworkRetryListener();
        MyApplication.getInstance().trackScreen("صفحه جزییات ویدیو");
    }

    @Override
    protected void onPause() {

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch absorbs that, and the null reset lets onResume register a new one.
        try {
            if (networkReceiver != null) {
                // unregister the broadcast receiver when the activity is paused
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Registers only after onPause has cleared the field, which avoids a second registration
        // right after onCreate.
        if (networkReceiver == null)
            registerNetworkReceiver();
        // Logged on every resume, not only on first creation.
        MyApplication.getInstance().logSelectContentSecond("مشاهده مشخصات ویدیو");
    }
}
