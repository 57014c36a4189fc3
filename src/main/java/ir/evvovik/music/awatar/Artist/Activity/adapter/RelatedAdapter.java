/*
 * Binds a list of ConcertInfo items to a RecyclerView, using each item's getId() both as its view
 * type and as the selector for how its row is bound and what a tap does. Id 0 is a header that
 * shows only a title. Id 1 rows open VideoFirst, and id 2 rows queue the audio items and start
 * SongService. Rows flagged as favorite show a more button that opens a centered PowerMenu. Before
 * the menu is shown, the button stores the clicked row, its holder and a menu type (3 for id 1, 2
 * for id 2) in adapter fields. The single menuListener later reads those fields to share the cover
 * image or start a download, and it asks for confirmation when DownloadHelper reports that the
 * download already exists.
 */
package ir.evvovik.music.awatar.Artist.Activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;
import com.tonyodev.fetch2.Download;

import ir.evvovik.music.awatar.Artist.Activity.ArtistActivity;
import ir.evvovik.music.awatar.CoustomView.OnViewActionListener;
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
 * The adapter is declared raw, so onBindViewHolder casts each holder to RelatedViewHolder; the
 * cast holds because onCreateViewHolder only ever returns holders built by inflateViewHolder.
 */
public class RelatedAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's list reference, so later edits to that list
     * show up in the rows, but audioItems is not rebuilt.
     */
    ArrayList<ConcertInfo> items = new ArrayList<>();
    /**
     * Overwritten on every bind, so click handlers never read it; they look up items by position
     * instead.
     */
    ConcertInfo currentItem = new ConcertInfo();
    NotificationDetail itemMapper = new NotificationDetail();
    Context context;
    String title;
    /**
     * Id 2 items in list order, built once in the constructor; this is the queue handed to
     * AppUtils.setQueue when an audio row is tapped.
     */
    private ArrayList<ConcertInfo> audioItems = new ArrayList<>();
    /**
     * The PowerMenu is shown centered on this layout rather than next to the tapped button.
     */
    private RelativeLayout rootLayout;
    /**
     * Set by showPowerMenu to 3 for id 1 rows or 2 for id 2 rows; shareImage and startDownload
     * branch on it, and any other value makes both do nothing.
     */
    private int menuType;
    /**
     * Adapter position of the row whose more button was tapped last; the menu actions and the
     * async download callback index items with it.
     */
    private int selectedPosition;
    /**
     * Copied from the tapped item's isFavorite when the more button is clicked, and it gates the
     * share action in menuListener.
     */
    private boolean selectedFavorite;
    List<PowerMenuItem> powerMenuItems;
    /**
     * The holder whose cover bitmap and title text shareImage reads, set together with
     * selectedPosition on each more-button click.
     */
    RelatedViewHolder selectedHolder;
    /**
     * Menu positions follow the order in which the more-button handlers add items: index 0 is the
     * first item added and index 1 the second.
     */
    private OnMenuItemClickListener menuListener = new OnMenuItemClickListener() {
        @Override
        public void onItemClick(int position, Object item) {
            switch (position) {
                case 0: {
                    // With selectedFavorite false, the break is skipped and control drops into the
                    // case below, which opens the artist instead of sharing.
                    if (selectedFavorite){
                        shareImage();
                        break;
                    }
                }
                // falls through to opening the artist when sharing is not available
                case 2: {
                    openArtist();
                    break;
                }
                case 1: {
                    startDownload();
                    break;
                }
            }
        }
    };

    /**
     * Scans the list once to collect the id 2 items into audioItems, for example ids [0, 1, 2, 2]
     * give an audioItems list holding the last two items.
     */
    public RelatedAdapter(ArrayList<ConcertInfo> items, Context context, String title, RelativeLayout rootLayout) {
        super();
        this.items = items;
        this.context = context;
        this.title = title;
        this.rootLayout = rootLayout;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == 2)
                audioItems.add(items.get(i));
        }

    }

    /**
     * Builds a fresh themed menu on every call from the given items; the anchor argument is not
     * used for placement because the menu is shown at the center of rootLayout.
     */
    private void showPowerMenu(View anchor, List<PowerMenuItem> powerMenuItems, int menutype, int position) {
        new PowerMenu.Builder(context)
                .addItemList(powerMenuItems)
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
                .setOnMenuItemClickListener(menuListener)
                .setAutoDismiss(true)
                .build()
                .showAtCenter(rootLayout);
        // menuListener fires only after the user taps an entry, which happens after this method
        // returns, so storing the type and position after showing is still in time.
        menuType = menutype;
        selectedPosition = position;
    }

    /**
     * Re-checks the network, then asks DownloadHelper asynchronously whether this item's parentId
     * is already downloaded, and downloads directly or after a yes/no dialog.
     */
    private void startDownload() {
        try{
            // Menu type 2 comes from id 2 rows and uses the static MusicDownloader.downloadTrack,
            // which takes only the parentId.
            if (menuType == 2) {
                try {
                    // When offline, only a toast is shown and DownloadHelper is never called.
                    if (AppConfig.isNetworkConnected(context)) {
                        DownloadHelper.checkDownloadById(items.get(selectedPosition).getParentId(), new DownloadHelper.DownloadCallback() {
                            @Override
                            public void onResult(boolean exists) {
                                // Not yet downloaded, so the download starts without asking.
                                if (!exists) {
                                    new MusicDownloader();
                                    MusicDownloader.downloadTrack(items.get(selectedPosition).getParentId(), context);
                                } else {
                                    AlertDialog alertDialog;
                                    TextView textView;
                                    // Both theme branches build the same dialog with a different
                                    // style; only the light one forces the message text to black.
                                    if (AppUtils.isLightTheme())
                                    {
                                        alertDialog = new AlertDialog.Builder(context, R.style.My_Alert_Dialog_Theme_light)
                                                .setMessage(R.string.download_again)
                                                .setNegativeButton("نه", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                })
                                                .setPositiveButton("آره", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        new MusicDownloader();
                                                        MusicDownloader.downloadTrack(items.get(selectedPosition).getParentId(), context);
                                                    }
                                                })
                                                .show();
                                        // AlertDialog creates its views inside show(), so these
                                        // lookups must come after show() to return non-null views.
                                        textView = (TextView) alertDialog.findViewById(android.R.id.message);
                                        textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
                                    }
                                    else
                                    {
                                        alertDialog = new AlertDialog.Builder(context, R.style.My_Alert_Dialog_Theme)
                                                .setMessage(R.string.download_again)
                                                .setNegativeButton("نه", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                })
                                                .setPositiveButton("آره", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        new MusicDownloader();
                                                        MusicDownloader.downloadTrack(items.get(selectedPosition).getParentId(), context);
                                                    }
                                                })
                                                .show();
                                        textView = (TextView) alertDialog.findViewById(android.R.id.message);
                                    }
                                    // button1 and button2 are the platform ids for the positive
                                    // and negative dialog buttons.
                                    Button btnpositive = (Button) alertDialog.findViewById(android.R.id.button1);
                                    Button btnnegative = (Button) alertDialog.findViewById(android.R.id.button2);
                                    // The app typeface is applied after the dialog is shown, once
                                    // the message and buttons exist, for both theme branches.
                                    textView.setTypeface(MyApplication.getInstance().getTypeface(context.getApplicationContext()));
                                    btnpositive.setTypeface(MyApplication.getInstance().getTypeface(context.getApplicationContext()));
                                    btnnegative.setTypeface(MyApplication.getInstance().getTypeface(context.getApplicationContext()));
                                }
                            }

                            // DownloadHelper.DownloadCallback requires these methods, but a lookup
                            // by id only needs onResult here.
                            @Override
                            public void onDownloadReceived(Download download) {

                            }

                            @Override
                            public void onDownloadsReceived(List<Download> downloads) {

                            }
                        });
                    } else {
                        AppUtils.showToast(context, context.getString(R.string.SnackMessage), true);
                    }
                } catch (Exception e) {
                    AppUtils.showToast(context, context.getString(R.string.try_again_later), true);
                }
            } else if (menuType == 3){
                try {
                    if (AppConfig.isNetworkConnected(context)) {
                        DownloadHelper.checkDownloadById(items.get(selectedPosition).getParentId(), new DownloadHelper.DownloadCallback() {
                            @Override
                            public void onResult(boolean exists) {
                                if (!exists) {
                                    new MusicDownloader().downloadVideo(items.get(selectedPosition).getParentId(), context, items.get(selectedPosition).getTitle(), items.get(selectedPosition).getDate());
                                } else {
                                    AlertDialog alertDialog;
                                    TextView textView;
                                    if (AppUtils.isLightTheme())
                                    {
                                        alertDialog = new AlertDialog.Builder(context, R.style.My_Alert_Dialog_Theme_light)
                                                .setMessage(R.string.download_again)
                                                .setNegativeButton("نه", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                })
                                                .setPositiveButton("آره", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        new MusicDownloader().downloadVideo(items.get(selectedPosition).getParentId(), context, items.get(selectedPosition).getTitle(), items.get(selectedPosition).getDate());
                                                    }
                                                })
                                                .show();
                                        textView = (TextView) alertDialog.findViewById(android.R.id.message);
                                        textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
                                    }
                                    else
                                    {
                                        alertDialog = new AlertDialog.Builder(context, R.style.My_Alert_Dialog_Theme)
                                                .setMessage(R.string.download_again)
                                                .setNegativeButton("نه", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                })
                                                .setPositiveButton("آره", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        new MusicDownloader().downloadVideo(items.get(selectedPosition).getParentId(), context, items.get(selectedPosition).getTitle(), items.get(selectedPosition).getDate());

                                                    }
                                                })
                                                .show();
                                        textView = (TextView) alertDialog.findViewById(android.R.id.message);
                                    }
                                    Button btnpositive = (Button) alertDialog.findViewById(android.R.id.button1);
                                    Button btnnegative = (Button) alertDialog.findViewById(android.R.id.button2);
                                    textView.setTypeface(MyApplication.getInstance().getTypeface(context.getApplicationContext()));
                                    btnpositive.setTypeface(MyApplication.getInstance().getTypeface(context.getApplicationContext()));
                                    btnnegative.setTypeface(MyApplication.getInstance().getTypeface(context.getApplicationContext()));
                                }
                            }

                            @Override
                            public void onDownloadReceived(Download download) {

                            }

                            @Override
                            public void onDownloadsReceived(List<Download> downloads) {

                            }

                        });
                    } else {
                        AppUtils.showToast(context, context.getString(R.string.SnackMessage), true);
                    }
                } catch (Exception e) {
                    AppUtils.showToast(context, context.getString(R.string.try_again_later), true);
                }
            }
        } catch (Exception e){
            AppUtils.showToast(context, context.getString(R.string.try_again_later), true);
        }

    }

    /**
     * Saves the tapped row's cover bitmap with ShareImageSaver, then shares a link built from the
     * item and the title text shown in that row.
     */
    private void shareImage() {
        if (menuType == 2) {
            // Expects the cover ImageView to hold a BitmapDrawable once the image has loaded; the
            // ClassCastException from any other drawable is not caught here.
            Bitmap bitmap = ((BitmapDrawable) selectedHolder.coverImage.getDrawable()).getBitmap();
            new ShareImageSaver().saveShareImage(bitmap);
            // The link is downloadBaseUrl + parentId + "/" + date with spaces removed, for example
            // parentId 42 and date "12 34" give downloadBaseUrl + "42/1234". The context must be
            // an ArtistActivity for the cast to succeed.
            new ShareHelper().shareMedia(0, AppConfig.downloadBaseUrl + items.get(selectedPosition).getParentId() + "/" + items.get(selectedPosition).getDate().replace(" ", ""), (ArtistActivity) context, selectedHolder.titleView.getText().toString(), title);
        } else if (menuType == 3) {
            Bitmap bitmap = ((BitmapDrawable) selectedHolder.coverImage.getDrawable()).getBitmap();
            new ShareImageSaver().saveShareImage(bitmap);
            // Same link as above, but the first argument passed to shareMedia is 1 for menu type 3
            // instead of 0.
            new ShareHelper().shareMedia(1, AppConfig.downloadBaseUrl + items.get(selectedPosition).getParentId() + "/" + items.get(selectedPosition).getDate().replace(" ", ""), (ArtistActivity) context, selectedHolder.titleView.getText().toString(), title);
        }
    }

    /**
     * Reached from menuListener only when position 0 is tapped without selectedFavorite, or when
     * position 2 is tapped.
     */
    private void openArtist() {
        Intent i = new Intent(context.getApplicationContext(), ArtistActivity.class);
        // The activity is started from the application context, which is not an Activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle b = new Bundle();
        // The value stored under "Id" is whatever getDuration returns for the selected item.
        b.putInt("Id", items.get(selectedPosition).getDuration());
        i.putExtras(b);
        context.startActivity(i);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return (null != items ? items.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's id is the view type, so it must be one of the ids handled by
        // inflateViewHolder.
        return items.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe cast because every holder is created by inflateViewHolder.
        bindItem((RelatedViewHolder) holder, position);
    }

    /**
     * Fills the holder for its item id and installs a click listener. Id 0 and id 1 share the
     * listener assignment at the end of the method, while id 2 installs its own and returns early.
     */
    public void bindItem(RelatedViewHolder holder, int position) {
        // currentItem is shared by all rows and holds the item bound last.
        currentItem = items.get(position);
        // Assigned in each case that breaks out of the switch, so it is definitely set when the
        // method reaches setClickListener.
        OnViewActionListener onViewActionListener;
        switch (currentItem.getId()) {
            case 0: {
                //bind the data
                holder.titleView.setText(currentItem.getTitle());
                // A header still gets a listener, because RelatedViewHolder calls clickListener
                // without a null check.
                onViewActionListener = new OnViewActionListener() {
                    @Override
                    public void onViewAction(View view, int position, boolean isLongClick) {

                    }
                };
                break;
            }
            // Id 1 row: title, special badge, more button, cover image and a tap that opens
            // VideoFirst.
            case 1: {
                //bind the data
                holder.titleView.setText(currentItem.getTitle());
                // The special layout is a badge shown only for downloadable items; both branches
                // are needed because recycled holders keep the visibility set by their last bind.
                if (currentItem.isDownloadable()) {
                    holder.specialLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.specialLayout.setVisibility(View.GONE);
                }
                // The more button, and with it the share and download menu, appears only for
                // favorite items.
                if (!currentItem.isFavorite()) {
                    holder.moreButton.setVisibility(View.GONE);
                } else {
                    holder.moreButton.setVisibility(View.VISIBLE);
                }

                // A new listener on every bind captures this binding's position and holder; it
                // overwrites what selectedHolder and selectedFavorite held before.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        powerMenuItems = new ArrayList<>();
                        // The menu is rebuilt on each click, so theme icons are read fresh every
                        // time.
                        selectedFavorite = items.get(position).isFavorite();
                        selectedHolder = holder;

                            powerMenuItems.add(new PowerMenuItem("اشتراک", MyApplication.getInstance().getThemeIcons()[0]));
                            powerMenuItems.add(new PowerMenuItem("دانلود", MyApplication.getInstance().getThemeIcons()[1]));

                        // Menu type 3 sends startDownload to downloadVideo and makes shareImage
                        // pass 1 to shareMedia.
                        showPowerMenu(v, powerMenuItems, 3, position);
                    }
                });

                // The size query is appended with "&", so getImageUrl must already contain a "?"
                // query string. Memory caching is skipped, and the placeholder is used both while
                // loading and on error.
                ComponentProvider.getComponent(context)
                        .load(currentItem.getImageUrl() + "&width=300&height=300")
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.video_placeholder)
                        .error(R.drawable.video_placeholder)
                        .into(holder.coverImage);
                // The listener's own position parameter shadows the bind-time one, so items is
                // indexed by the holder's adapter position at the moment of the click.
                onViewActionListener = new OnViewActionListener() {
                    @Override
                    public void onViewAction(View view, int position, boolean isLongClick) {
                        // Long presses are ignored for id 1 rows.
                        if (!isLongClick) {
                            // A downloadable item opens the premium dialog unless the user is both
                            // logged in and premium; for example, a logged-in user who is not
                            // premium still gets the dialog.
                            if(items.get(position).isDownloadable() && (!AppConfig.isUserLoggedIn() || !AppConfig.isPremiumUser()) ){
                                AppUtils.showPremiumDialog(context);
                            } else {
                                Intent intent = new Intent(context, VideoFirst.class);

                                Bundle bundle = new Bundle();
                                // VideoFirst receives the parentId as "Id" and the favorite flag
                                // as "HasDownload".
                                bundle.putInt("Id", items.get(position).getParentId());
                                bundle.putBoolean("HasDownload", items.get(position).isFavorite());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }

                        }
                    }
                };
                break;
            }
            // Id 2 row: the same title, cover, badge and more-button binding as id 1, but with
            // menu type 2 and a tap that plays audio.
            case 2: {
                //bind the data
                holder.titleView.setText(currentItem.getTitle());
                ComponentProvider.getComponent(context)
                        .load(currentItem.getImageUrl() + "&width=300&height=300")
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.video_placeholder)
                        .error(R.drawable.video_placeholder)
                        .into(holder.coverImage);
                if (currentItem.isDownloadable()) {
                    holder.specialLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.specialLayout.setVisibility(View.GONE);
                }
                if (!currentItem.isFavorite()) {
                    holder.moreButton.setVisibility(View.GONE);
                } else {
                    holder.moreButton.setVisibility(View.VISIBLE);
                }

                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        powerMenuItems = new ArrayList<>();
                        selectedFavorite = items.get(position).isFavorite();
                        selectedHolder = holder;

                            powerMenuItems.add(new PowerMenuItem("اشتراک", MyApplication.getInstance().getThemeIcons()[0]));
                            powerMenuItems.add(new PowerMenuItem("دانلود", MyApplication.getInstance().getThemeIcons()[1]));

                        showPowerMenu(v, powerMenuItems, 2, position);
                    }
                });

                // No isLongClick check here, so a long press plays the track just like a tap.
                holder.setClickListener(new OnViewActionListener() {
                    @Override
                    public void onViewAction(View view, int clickedPosition, boolean isLongClick) {
                        // Same premium rule as for id 1 rows, applied to the position reported by
                        // the click.
                        if(items.get(clickedPosition).isDownloadable() && (!AppConfig.isUserLoggedIn() || !AppConfig.isPremiumUser()) ){
                            AppUtils.showPremiumDialog(context);
                        } else {
                            // Finds this row's track in audioItems by parentId and uses its index
                            // as the start of the queue. For example, with audioItems [p7, p9],
                            // tapping the p9 row queues both and sets loadCount to 1. When no
                            // parentId matches, the queue and loadCount are left as they were.
                            for (int i = 0; i < audioItems.size(); i++) {
                                if (audioItems.get(i).getParentId() == items.get(position).getParentId()) {
                                    AppUtils.setQueue(audioItems);
                                    AppState.loadCount = i;
                                    break;
                                }
                            }
                            // These flags are set before startService so SongService sees a
                            // loading, unpaused, active state when it starts.
                            AppState.isPlaybackPaused = false;
                            AppState.isActive = true;
                            AppState.isLoading = true;
                            Intent i = new Intent(context, SongService.class);
                            context.startService(i);
                        }
                    }
                });
                // Returns so that setClickListener at the end does not replace the listener just
                // installed with the unset local variable.
                return;
            }
            // Other ids bind nothing and install no listener on the holder.
            default:
                return;
        }
        // Reached only for ids 0 and 1.
        holder.setClickListener(onViewActionListener);
    }

    /**
     * Ids 1, 2 and 3 share the row layout and id 0 uses the header layout; any other view type
     * leaves v null, so setBackgroundResource would throw.
     */
    public RelatedViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case 0: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_header_layout, parent, false);
                break;
            }
            case 1: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_row_layout, parent, false);
                break;
            }
            case 2: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_row_layout, parent, false);
                break;
            }
            case 3: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_row_layout, parent, false);
                break;
            }
        }
        // Every row gets the selection background and is made clickable so the holder's click and
        // long-click handlers receive touches.
        v.setBackgroundResource(R.drawable.selected);
        v.setClickable(true);
        return new RelatedViewHolder(v);
    }

    /**
     * Holds a row's views and forwards clicks and long clicks, with the adapter position, to the
     * OnViewActionListener that bindItem installs.
     */
    class RelatedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView titleView;
        ImageView coverImage;
        ImageView moreButton;
        private OnViewActionListener clickListener;
        private RelativeLayout specialLayout;

        /**
         * Views are looked up once per holder and reused across rebinds.
         */
        public RelatedViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.txt_list_title);
            this.coverImage = (ImageView) view.findViewById(R.id.image);
            this.moreButton = (ImageView) view.findViewById(R.id.more);
            this.specialLayout = (RelativeLayout) view.findViewById(R.id.rl_special_content);


            // The row view is stored as its own tag.
            view.setTag(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * Replaced on every bind, so a recycled holder always acts for the item bound to it last.
         */
        public void setClickListener(OnViewActionListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or rebound, and the listeners pass that value on to items.get.
            this.clickListener.onViewAction(v, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            this.clickListener.onViewAction(v, getAdapterPosition(), true);
            // Returning true consumes the long press, so no regular click follows it.
            return true;
        }
    }
}
