/*
 * Drives a RecyclerView of ConcertInfo rows, and each item's getId() doubles as the view type: 0
 * is an artist tile, 2 a music or recitation row, 1 and 3 video rows, and 7 a header that opens
 * another list. bindMediaItem fills the views, loads cover images with caching turned off, and
 * attaches per-row listeners that open screens, start SongService playback or show a PowerMenu.
 * The more-button handler writes canDownload, currentHolder, menuItems, mode and selectedPosition
 * into adapter fields. The popup's item listener reads those fields later to share, download or
 * open the artist page, so they describe the most recently opened menu. On music and video rows, a
 * tap on a downloadable item shows a premium dialog instead when the user is not logged in or not
 * premium.
 */
package ir.evvovik.music.awatar.List.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;
import com.tonyodev.fetch2.Download;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.evvovik.music.awatar.Artist.Activity.ArtistActivity;
import ir.evvovik.music.awatar.CoustomView.OnViewActionListener;
import ir.evvovik.music.awatar.List.ListActivity;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.MainPage.NotificationDetail;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.DownloadHelper;
import ir.evvovik.music.awatar.Utility.MusicDownloader;
import ir.evvovik.music.awatar.Utility.ShareHelper;
import ir.evvovik.music.awatar.Utility.ShareImageSaver;
import ir.evvovik.music.awatar.VideoTab.VideoFirst;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for artists, music, videos and custom list headers, with a popup menu
 * for sharing, downloading and opening the artist page.
 */
public class MediaListAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list object is stored, not copied, so rows the caller appends later appear here
     * once notifyPageLoaded reports them.
     */
    ArrayList<ConcertInfo> items  = new ArrayList<>();
    /**
     * Overwritten with the row being bound on every bindMediaItem call, so it only means something
     * during a bind.
     */
    ConcertInfo currentItem = new ConcertInfo();
    NotificationDetail mainPageHelper = new NotificationDetail();
    /**
     * Rebuilt from scratch each time a more button is pressed; the order of entries decides which
     * popup index maps to which action.
     */
    List<PowerMenuItem> menuItems;
    /**
     * Row kind of the open menu: 2 for music rows and 3 for video rows (types 1 and 3).
     * downloadMedia and shareMedia switch on it.
     */
    private int mode;
    /**
     * Adapter position of the row whose menu is open, captured at bind time and used to index
     * items in all popup actions.
     */
    private int selectedPosition;
    /**
     * Compared against AppConfig.requestCode to tell the recitation list apart from the others;
     * that list gets a share-only menu and its own share link.
     */
    private int listType;
    Context context;
    /**
     * Receives the id, and for videos the title and space-stripped description, when a download
     * was already found for the chosen item.
     */
    private MediaSelectionListener callback;
    /**
     * Holder of the row whose menu is open; sharing reads its cover bitmap, title and singer text
     * from it.
     */
    MediaViewHolder currentHolder ;
    private boolean useOfflineList = false;
    /**
     * Copied from the chosen item's isFavorite() on each menu open; it decides both the menu
     * contents and what popup index 0 does.
     */
    private boolean canDownload;
    /**
     * Type-2 rows present when the adapter was built; rows added later through notifyPageLoaded
     * are not added here.
     */
    private ArrayList<ConcertInfo> offlineItems = new ArrayList<>();
    /**
     * The popup is centered on this layout rather than next to the tapped button.
     */
    private RelativeLayout anchorLayout;
    public MediaListAdapter(
            ArrayList<ConcertInfo> items,
            final Context context,
            int listType,
            MediaSelectionListener callback,
            boolean useOfflineList,
            RelativeLayout anchorLayout) {

        // The list reference is shared with the caller, and getItemCount relies on it later.
        this.items = items;
        this.context = context;
        this.listType = listType;
        this.callback = callback;
        this.useOfflineList = useOfflineList;
        this.anchorLayout = anchorLayout;

        // Builds the play queue for offline mode by keeping only music rows (id 2), in list order.
        // When useOfflineList is false this list stays empty.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == 2 && useOfflineList){
                offlineItems.add(items.get(i));
            }
        }
    }
    /**
     * Popup indexes depend on how the menu was built. The recitation list has only share at 0. A
     * downloadable row has share 0, download 1, artist 2. Any other row has only artist at 0,
     * which is why case 0 falls into case 2.
     */
    private OnMenuItemClickListener popupListener = new OnMenuItemClickListener() {
        @Override
        public void onItemClick(int i, Object o) {
            switch (i) {
                case 0:
                    // Example: canDownload false and an ordinary list give a one-entry menu whose
                    // index 0 is the artist entry, so the break is skipped and openArtistPage
                    // runs.
                    if (canDownload || listType == AppConfig.requestCode) {
                        shareMedia();
                        break;
                    }
                    // without download rights the first entry opens the artist page
                case 2:
                    openArtistPage();
                    break;
                // Index 1 only exists when canDownload was true, since only then is the download
                // entry added.
                case 1:
                    downloadMedia();
                    break;
            }
        }

    };
    /**
     * The view parameter is not used for placement; the popup always opens centered on
     * anchorLayout with the app's current theme colors and typeface.
     */
    private void showPowerMenu(View view, List<PowerMenuItem> menuItems, int mode, int selectedPosition) {
        new PowerMenu.Builder(context)
                .addItemList(menuItems)
                .setAnimation(MenuAnimation.FADE)
                .setMenuRadius(10.0f)
                .setMenuShadow(10.0f)
                .setTextGravity(Gravity.CENTER)
                .setMenuColor(MyApplication.getInstance().getActionBarColor())
                .setSelectedMenuColorResource(R.color.Actionbar)
                .setTextSize(15)
                .setTextColor(MyApplication.getInstance().getTextColor())
                .setTextTypeface(MyApplication.getInstance().getTypeface(context))
                .setSelectedTextColor(MyApplication.getInstance().getTextColor())
                .setOnMenuItemClickListener(popupListener)
                .setAutoDismiss(true)
                .setShowBackground(true)
                .build()
                .showAtCenter(anchorLayout);
        // These are stored after show() returns, which is still before any item can be tapped,
        // because selection comes from a later user event.
        this.mode = mode;
        this.selectedPosition = selectedPosition;
    }
    /**
     * In both modes, a download starts only when the network is up and no download is recorded for
     * the item's parentId; otherwise the existing download is handed to callback.
     */
    private void downloadMedia(){
        switch (mode){
            // Music: checks for an existing download first, then either queues a new track
            // download or reports the existing one.
            case 2:
                try {
                    // Without a connection no lookup is made, and the SnackMessage toast is shown
                    // instead.
                    if (AppConfig.isNetworkConnected(context))
                        DownloadHelper.checkDownloadById(items.get(selectedPosition).getParentId(), new DownloadHelper.DownloadCallback() {

                            @Override
                            public void onDownloadsReceived(List<Download> downloads) {

                            }

                            @Override
                            public void onDownloadReceived(Download download) {

                            }

                            @Override
                            public void onResult(boolean result) {
                                // A false result means no download exists for this id, so
                                // MusicDownloader fetches the track and the analytics event is
                                // logged.
                                if (!result) {
                                    MusicDownloader.downloadTrack(items.get(selectedPosition).getParentId(), context);
                                    MyApplication.getInstance().logSelectContentFirst("دانلود موزیک");
                                } else {
                                    // A download already exists, so the owning screen is told
                                    // which media id was picked instead of downloading again.
                                    callback.onMediaSelected(items.get(selectedPosition).getParentId());
                                }
                            }

                        });
                    else
                        AppUtils.showToast(context, context.getString(R.string.SnackMessage), true);
                }catch (Exception e) {
                    // Any exception while starting the lookup, such as an out-of-range
                    // selectedPosition, ends in a generic retry toast rather than a crash.
                    AppUtils.showToast(context,context.getResources().getString(R.string.please_try),true);

                }
                break;
                // Video rows (types 1 and 3) take the same path, but the downloader also gets the
                // title and the description with all spaces removed.
                case 3:
                    try {
                        if (AppConfig.isNetworkConnected(context))
                            DownloadHelper.checkDownloadById(items.get(selectedPosition).getParentId(), new DownloadHelper.DownloadCallback() {

                                @Override
                                public void onDownloadsReceived(List<Download> downloads) {

                                }

                                @Override
                                public void onDownloadReceived(Download download) {

                                }

                                @Override
                                public void onResult(boolean result) {
                                    if (!result) {
                                        MyApplication.getInstance().logSelectContentFirst("دانلود ویدیو");
                                        // Example: a description of "Live Show" is passed as
                                        // "LiveShow", the same form used in the share URL.
                                        new MusicDownloader().downloadVideo(items.get(selectedPosition).getParentId(), context, items.get(selectedPosition).getTitle(), items.get(selectedPosition).getDescription().replace(" ", ""));
                                    } else {
                                        // The space-stripped description matches what
                                        // downloadVideo would have been given, so both paths name
                                        // the file the same way.
                                        callback.onMediaDetailsSelected(items.get(selectedPosition).getParentId(), items.get(selectedPosition).getTitle(), items.get(selectedPosition).getDescription().replace(" ", ""));
                                    }
                                }

                            });
                        else
                            AppUtils.showToast(context, context.getString(R.string.SnackMessage), true);
                    }catch (Exception e) {
                        AppUtils.showToast(context,context.getResources().getString(R.string.please_try),true);

                    }break;
        }
    }
    /**
     * Every branch casts the cover drawable to BitmapDrawable and saves it for the share sheet,
     * then casts context to ListActivity; the first argument of shareMedia picks the share kind: 2
     * recitation, 0 music, 1 video.
     */
    private void shareMedia(){
        ShareHelper shareHelper;
        String downloadUrl;
        Bitmap bitmap;
        switch (mode){
            case 2:
                // The recitation list shares the app's own download link from preferences rather
                // than a per-item URL.
                if (listType == AppConfig.requestCode){
                    // The image comes from the holder of the row whose menu was opened, so what is
                    // shared matches what the user saw.
                    bitmap = ((BitmapDrawable) currentHolder.coverImage.getDrawable()).getBitmap();
                    new ShareImageSaver().saveShareImage(bitmap);
                    shareHelper = new ShareHelper();
                    MyApplication.getInstance().logSelectContentFirst("اشتراک دکلمه");
                    downloadUrl = AppConfig.getPreference("AppDownloadLink");
                    shareHelper.shareMedia(2,downloadUrl, (ListActivity) context, currentHolder.titleText.getText().toString()
                            , currentHolder.singerText.getText().toString());

                }else {
                    bitmap = ((BitmapDrawable) currentHolder.coverImage.getDrawable()).getBitmap();
                    new ShareImageSaver().saveShareImage(bitmap);

                    shareHelper = new ShareHelper();
                    MyApplication.getInstance().trackEvent(
                            "اشتراک گذاری",
                            "اشتراک گذاری موسیقی",
                            "کاربر یک موسیقی را اشتراک گذاری کرد  "
                    );
                    MyApplication.getInstance().logSelectContentFirst("اشتراک موزیک");

                    // Example: parentId 42 with description "Live Show" gives downloadBaseUrl +
                    // "42/LiveShow".
                    downloadUrl = AppConfig.downloadBaseUrl + items.get(selectedPosition).getParentId() + "/"
                            + items.get(selectedPosition).getDescription().replace(" ", "");
                    shareHelper.shareMedia(0, downloadUrl, (ListActivity) context, currentHolder.titleText.getText().toString()
                            , currentHolder.singerText.getText().toString());

                }
                break;
            // Video share uses the same URL scheme as music but kind 1 and a separate analytics
            // event.
            case 3:
                bitmap = ((BitmapDrawable) currentHolder.coverImage.getDrawable()).getBitmap();
                new ShareImageSaver().saveShareImage(bitmap);
                shareHelper = new ShareHelper();
                MyApplication.getInstance().trackEvent(
                        "اشتراک گذاری",
                        "اشتراک گذاری ویدیو",
                        "کاربر یک ویدیو را اشتراک گذاشت  "
                );
                MyApplication.getInstance().logSelectContentFirst("اشتراک ویدیو");
                downloadUrl = AppConfig.downloadBaseUrl + items.get(selectedPosition).getParentId() + "/"
                        + items.get(selectedPosition).getDescription().replace(" ", "");
                // Title and singer are read from the on-screen TextViews, which hold the item's
                // title and date as set in bindMediaItem.
                shareHelper.shareMedia(1, downloadUrl, (ListActivity) context, currentHolder.titleText.getText().toString()
                        , currentHolder.singerText.getText().toString());
               break;
        }
    }
    /**
     * Opens the artist screen for the selected row, passing the item's getDuration() value under
     * the "Id" key.
     */
    private void openArtistPage(){
        Intent intent = new Intent(context.getApplicationContext(), ArtistActivity.class);
        // Needed because the activity is started from the application context, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("Id", items.get(selectedPosition).getDuration());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Implemented by the screen that owns the list; called only from downloadMedia when a download
     * for the item already exists.
     */
    public interface MediaSelectionListener {
        void onMediaSelected(int mediaId);
        void onMediaDetailsSelected(int mediaId, String title, String description);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so RecyclerView asks for no rows.
        return items == null ? 0 : items.size();
    }

    /** The rows from offset on were just appended to the shared items list. */
    public void notifyPageLoaded(int offset) {
        // Example: offset 20 with items now holding 40 entries notifies rows 20 to 39 as inserted,
        // leaving earlier rows untouched.
        notifyItemRangeInserted(offset, items.size() - offset);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's id is used directly as the view type, so createMediaViewHolder and
        // bindMediaItem must switch on the same values.
        return items.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMediaItem((MediaViewHolder) holder, position);
    }

    /**
     * Ids other than 0, 1, 2, 3 and 7 match no case, and the holder keeps whatever text and
     * listeners it had before.
     */
    public void bindMediaItem(final MediaViewHolder holder, final int position) {
        // Read once per bind; listeners below re-read items by position so they see the list as it
        // is at click time.
        currentItem = items.get(position);
        switch (currentItem.getId()) {
            case 0: // Artist
                holder.titleText.setText(currentItem.getTitle());

                // The width and height are appended with "&", so the image URL is expected to
                // carry a query string already: "...?id=5" becomes
                // "...?id=5&width=150&height=150". Memory and disk caches are both skipped, so
                // every bind fetches again.
                ComponentProvider.getComponent(context)
                        .load(currentItem.getImageUrl() + "&width=150&height=150")
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.artist_placeholder)
                        .error(R.drawable.artist_placeholder)
                        .into(holder.backImage);

                ComponentProvider.getComponent(context)
                        .load(currentItem.getImageUrl() + "&width=150&height=150")
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.artist_placeholder)
                        .error(R.drawable.artist_placeholder)
                        .into(holder.coverImage);

                // Artist tiles have no menu; a tap opens the artist screen directly.
                holder.moreButton.setVisibility(View.GONE);

                // getAdapterPosition supplies position1, so the current position is used even if
                // rows were inserted after binding. Long presses do nothing here.
                holder.setClickListener((view, position1, isLongClick) -> {
                    if (!isLongClick) {
                        Intent intent = new Intent(context, ArtistActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("Id", items.get(position1).getParentId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;

            // Music or recitation rows show the date in the singer line and a badge when the item
            // is downloadable.
            case 2: // Media List
                    holder.titleText.setText(currentItem.getTitle());
                    holder.singerText.setText(currentItem.getDate());

                    ComponentProvider.getComponent(context)
                            .load(currentItem.getImageUrl() + "&width=150&height=150")
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.yourmusic)
                            .error(R.drawable.artist_placeholder)
                            .into(holder.coverImage);
                    // The same flag that shows the badge also triggers the premium check when the
                    // row is tapped.
                    if (currentItem.isDownloadable()) {
                        holder.specialContent.setVisibility(View.VISIBLE);
                    } else {
                        holder.specialContent.setVisibility(View.GONE);
                    }
                    // The listener captures the bind-time position, which becomes selectedPosition
                    // for every action taken from this menu.
                    holder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menuItems = new ArrayList<>();
                            // isFavorite() is what allows sharing and downloading from the menu;
                            // without it the menu holds only the artist entry.
                            canDownload = items.get(position).isFavorite();
                            currentHolder = holder;

                            PowerMenuItem artistItem = new PowerMenuItem("هنرمند", MyApplication.getInstance().getThemeIcons()[2]);
                            PowerMenuItem downloadItem = new PowerMenuItem("دانلود", MyApplication.getInstance().getThemeIcons()[1]);
                            PowerMenuItem shareItem = new PowerMenuItem("اشتراک", MyApplication.getInstance().getThemeIcons()[0]);
                            // Entry order here must match the index mapping in popupListener.
                            if (listType == AppConfig.requestCode) {
                                menuItems.add(shareItem);
                            } else {
                                if (canDownload) {
                                    menuItems.add(shareItem);
                                    menuItems.add(downloadItem);
                                }
                                menuItems.add(artistItem);
                            }
                            // Mode 2 makes downloadMedia and shareMedia take their music branches.
                            showPowerMenu(view, menuItems, 2, position);
                        }
                    });
                    holder.setClickListener(new OnViewActionListener() {
                        @Override
                        public void onViewAction(View view, int position1, boolean isLongClick) {
                            // Playback needs the user both logged in and premium when the item is
                            // downloadable; a user who fails either check gets the dialog and
                            // nothing plays.
                            if (items.get(position1).isDownloadable()&&(!AppConfig.isUserLoggedIn()||!AppConfig.isPremiumUser())) {
                                    AppUtils.showPremiumDialog(context);
                                    return;
                                }
                            // AppState.isActive is false for the recitation list and true
                            // otherwise; it is set before SongService starts.
                            if (listType == AppConfig.requestCode) {
                                AppState.isActive = false;
                                MyApplication.getInstance().logSelectContentFirst("پخش دکلمه");
                            }
                            else {
                                AppState.isActive = true;
                                MyApplication.getInstance().logSelectContentFirst("پخش موزیک");
                            }

                            // Queue the offline list only if the bound item is in it; otherwise the position is left as is
                            if (useOfflineList) {
                                // The match is by parentId. Example: offline parentIds 10, 20, 30
                                // and a tapped item with parentId 20 set the queue and loadCount
                                // 1.
                                for (int i = 0; i < offlineItems.size(); i++) {
                                    if (items.get(position).getParentId() == offlineItems.get(i).getParentId()) {
                                        AppUtils.setQueue(offlineItems);
                                        AppState.loadCount = i;
                                        break;
                                    }
                                }
                            } else {
                                // The whole list, including non-music rows, becomes the queue, and
                                // the bind-time position is the start index.
                                AppUtils.setQueue(items);
                                AppState.loadCount = position;
                            }
                            // The service is started even when the offline search found no match,
                            // so it plays from whatever queue and index were already set.
                            AppState.isPlaybackPaused = false;
                            Intent intent = new Intent(context, SongService.class);
                            context.startService(intent);
                        }
                    });
                break;
            // Header rows open another ListActivity using the fields of the item's getArtist()
            // object, with "iscoustom" true.
            case 7: // Custom Content
                holder.titleText.setText(currentItem.getTitle());
                holder.setClickListener(new OnViewActionListener() {
                    @Override
                    public void onViewAction(View view, int position1, boolean isLongClick) {
                        if (!isLongClick){
                            Intent intent = new Intent(context, ListActivity.class);
                            Bundle bundle = new Bundle();
                            // getArtist() is read at tap time, so a header whose artist object is
                            // missing would fail only when tapped.
                            bundle.putString("Tag", items.get(position1).getArtist().getName());
                            bundle.putInt("Id", items.get(position1).getArtist().getId());
                            bundle.putInt("Type", items.get(position1).getArtist().getType());
                            bundle.putInt("Order",items.get(position1).getArtist().getOrder());
                            bundle.putString("stringType","");
                            bundle.putBoolean("iscoustom",true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    }
                });

                break;

            case 1: // 1 is a video row, as on the artist page
            case 3: // Video Item
                holder.titleText.setText(currentItem.getTitle());
                holder.singerText.setText(currentItem.getDate());

                ComponentProvider.getComponent(context)
                        .load(currentItem.getImageUrl() + "&width=150&height=150")
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.video_placeholder)
                        .error(R.drawable.artist_placeholder)
                        .into(holder.coverImage);
                if (currentItem.isDownloadable()) {
                    holder.specialContent.setVisibility(View.VISIBLE);
                } else {
                    holder.specialContent.setVisibility(View.GONE);
                }
                // Types 1 and 3 build the same menu as music rows but pass mode 3, which selects
                // the video branches of download and share.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menuItems = new ArrayList<>();
                        canDownload = items.get(position).isFavorite();
                        currentHolder = holder;

                        PowerMenuItem artistItem = new PowerMenuItem("هنرمند", MyApplication.getInstance().getThemeIcons()[2]);
                        PowerMenuItem downloadItem = new PowerMenuItem("دانلود", MyApplication.getInstance().getThemeIcons()[1]);
                        PowerMenuItem shareItem = new PowerMenuItem("اشتراک", MyApplication.getInstance().getThemeIcons()[0]);
                        if (listType == AppConfig.requestCode)
                            menuItems.add(shareItem);
                        else {
                            if (canDownload) {
                                menuItems.add(shareItem);
                                menuItems.add(downloadItem);
                            }
                            menuItems.add(artistItem);
                        }
                        // Mode 3 is set for both view types 1 and 3.
                        showPowerMenu(view, menuItems, 3, position);
                    }
                });
                holder.setClickListener(new OnViewActionListener() {
                    @Override
                    public void onViewAction(View view, int position1, boolean isLongClick) {
                        if (!isLongClick){
                            // Unlike the music rows, a long press does nothing, and the premium
                            // check runs only on a plain tap.
                            if (items.get(position1).isDownloadable()&&(!AppConfig.isUserLoggedIn()||!AppConfig.isPremiumUser())) {
                                AppUtils.showPremiumDialog(context);
                                return;
                            }
                            // The video screen gets the item id and its isFavorite() value as
                            // "HasDownload", the same flag that enables the download menu entry.
                            Intent intent = new Intent(context, VideoFirst.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("Id", items.get(position1).getParentId());
                            bundle.putBoolean("HasDownload", items.get(position1).isFavorite());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    }
                });
                break;
        }
    }

    /**
     * Inflates the layout that matches the view type from getItemViewType; types 1, 2 and 3 share
     * one row layout, so the holder finds the same views for all three.
     */
    public MediaViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        switch (viewType) {
            case 0: // Artist layout
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_artist_layout, parent, false);
                break;

            // Music and video rows use one layout; bindMediaItem decides which placeholder image
            // and listeners they get.
            case 2:
            case 1: // List item layout
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_layout, parent, false);
                break;
            case  7 :
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.related_header_layout, parent, false);
                break;
        }
        // View types outside the switch leave view as null, so no background or clickability is
        // applied before the holder is built.
        if (view != null) {
            view.setBackgroundResource(R.drawable.selected);
            view.setClickable(true);
        }

        return new MediaViewHolder(view);
    }

    /**
     * One holder class serves every layout, and a single OnViewActionListener per row, replaced on
     * each bind, receives both taps and long presses.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView titleText, singerText;
        ImageView coverImage, backImage, moreButton;
        CircleImageView circleImage;
        CardView cardView;
        RelativeLayout specialContent;
        private OnViewActionListener clickListener;



        /**
         * findViewById returns null for ids the inflated layout does not have, so which fields are
         * set depends on the view type, and bindMediaItem only touches the fields that its
         * branch's layout provides.
         */
        public MediaViewHolder(View itemView) {
            super(itemView);

            // Initialize common views
            titleText = (TextView) itemView.findViewById(R.id.txt_list_title);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_list_item);
            cardView = (CardView) itemView.findViewById(R.id.rl_main);

            // Initialize artist views
            backImage = (ImageView) itemView.findViewById(R.id.iv_back_item_artist);
            circleImage = (CircleImageView) itemView.findViewById(R.id.image_circle);

            // Initialize list item views
            singerText = (TextView) itemView.findViewById(R.id.txt_list_singer);
            moreButton = (ImageView) itemView.findViewById(R.id.iv_more);
            specialContent = itemView.findViewById(R.id.rl_special_content);

            // The row is its own click and long-click handler, which forwards events to the
            // listener set during binding.
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
        public void setClickListener(OnViewActionListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // Sends the row's current adapter position rather than the one it was bound with.
            clickListener.onViewAction(v, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so a plain click is not also delivered for
            // the same touch.
            clickListener.onViewAction(v, getAdapterPosition(), true);
            return true;
        }
    }
}
