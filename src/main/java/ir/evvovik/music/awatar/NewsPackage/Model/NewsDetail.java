/*
 * Shows one news item, fetched by id from the service. onCreate finds the views, puts a WebView
 * made with the application context into webRel, starts the spinner, reads the "id" extra and
 * calls loadNews. loadNews posts the id; NewsParser.parseNewsDetail turns the reply into a list,
 * and its first item goes to showNews. showNews fills in the title, square cover, media buttons
 * and HTML body, and builds the plain-text share text. When the network drops, a receiver shows an
 * indefinite snackbar whose action reloads the same id. onDestroy tears down the WebView.
 */
package ir.evvovik.music.awatar.NewsPackage.Model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.victor.loading.rotate.RotateLoading;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.NewsPackage.Model.items.NewsItem;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.DownloadHelper;
import ir.evvovik.music.awatar.Utility.ShareHelper;
import ir.evvovik.music.awatar.VideoTab.PlayerActivity;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetail extends AppCompatActivity {
     RotateLoading loadingView;
     WebView webView;
     /**
      * Set once from the intent in onCreate; the snackbar retry reloads this same id.
      */
     int newsId;
     /**
      * Result of the last parseNewsDetail; only element 0 is ever shown.
      */
     ArrayList<NewsItem> newsItems;
     ImageView coverImage;
     TextView title;
     private RelativeLayout webContainer;
     private LinearLayout webRel;
     private RelativeLayout shareButton;
     private RelativeLayout videoButton;
     private RelativeLayout audioButton;
     private RelativeLayout galleryButton;
     private ImageView videoIcon, musicIcon, galleryIcon;
     /**
      * Null means not registered: onPause nulls it after unregistering and onResume rebuilds it.
      */
     private BroadcastReceiver mBroadcastReceiver;
     private Snackbar snackbar;
     private CoordinatorLayout coordinatorlayout;
     private View.OnClickListener mOnClickListener;
     /**
      * Share text built at the end of showNews; null until a load has succeeded, so sharing before
      * that passes null.
      */
     private String content;


    private void share() {
        new ShareHelper().shareNews(content, this);
    }

    /**
     * Reacts to connectivity broadcasts; registered here, unregistered in onPause and made anew in
     * onResume after a pause.
     */
    private void initNetworkReceiver() {


        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only loss of connectivity acts here; a reconnect does nothing until the user
                // taps the snackbar action.
                if (!AppConfig.isNetworkConnected(getApplicationContext())) {
                    showSnackbar();
                    // Stops the spinner so it does not keep turning behind the offline message.
                    loadingView.stop();
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter(AppConfig.connectivityAction);
        registerReceiver(mBroadcastReceiver, intentFilter);

    }

    private void showSnackbar() {

        // Indefinite, so it stays until the action or a dismiss; each call makes a new Snackbar
        // and overwrites the field, which is why the listener dismisses the current one first.
        snackbar = Snackbar.make(coordinatorlayout, getResources().getString(R.string.SnackMessage), Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.SnakTry), mOnClickListener);
        snackbar.show();
    }

    private void createOnClickListener() {

        // Retry action: while still offline it swaps in a fresh snackbar; once online it restarts
        // the spinner and reloads newsId.
        mOnClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.isNetworkConnected(getApplicationContext())) {
                    snackbar.dismiss();
                    showSnackbar();
                } else {
                    snackbar.dismiss();
                    loadingView.start();
                    loadNews(newsId);
                }
            }
        };
    }


 /**
  * Only a request; the runtime decides whether it collects.
  */
 private void runGc() {
        Runtime.getRuntime().gc();
    }
 /**
  * Detaches the WebView, clears its history and its cache, disk included, destroys it and nulls
  * the field; runs from onDestroy.
  */
 private void releaseWebView()  {

// Remove the WebView from the old placeholder
     webRel.removeAllViews();

// NOTE: clears RAM cache, if you pass true, it will also clear the disk cache.
     if (this.webView != null) {
         webView.setTag(null);
         webView.clearHistory();
         webView.clearCache(true);
         webRel.removeAllViews();
         webView.removeAllViews();
         webView.clearView();
         // The view is detached from webRel first, since a WebView still attached to a parent
         // should not be destroyed.
         webView.destroy();
         webView=null;
// NULL out the reference so that you don't end up re-using it.
         webContainer.removeAllViews();


     }
 }

/**
 * Posts {"Id": "<id>"} as JSON. A failed request, or an answer that can't be read or shown, stops
 * the loading view and offers a retry.
 */
public void loadNews(int id)
{

    // If put throws, the trace is printed and the request still goes out with an empty body.
    JSONObject jsonObject=new JSONObject();

    try {
        jsonObject.put("Id",String.valueOf(id));

    } catch (JSONException e) {
        e.printStackTrace();
    }
    // Endpoint is the service base URL plus the news-detail method name, both from AppConfig.
    String loadUrl= AppConfig.serviceUrl
            + AppConfig.newsDetailMethod;
    // 1 = POST
    JsonObjectRequest jsonObjectRequest=new JsonObjectRequest
            (1
                    ,loadUrl, jsonObject
                    ,new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response)
        {
            try {
            // parseNewsDetail returns an empty list on a malformed response; get(0) then throws,
            // and the catch below stops the loader and offers a retry.
            newsItems= NewsParser.parseNewsDetail(response);
                showNews(newsItems.get(0));

        }
        catch (Exception ex)
        {
            loadingView.stop();
            showSnackbar();
        }
        }
    }
                    ,new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingView.stop();
                    showSnackbar();
                }
            })
    {
        @Override
        public Map<String, String> getHeaders() {
            // Tells the server the body is UTF-8 JSON.
            Map<String,String> params=new HashMap<String, String>();
            params.put("Content-Type", "application/json; charset=utf-8");
            return params;
        }

    };
    // Timeout of 500000 ms with 0 retries and multiplier 1.0: one attempt that waits up to 500 s;
    // a retry only comes from the snackbar action.
    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0F));
    // Goes on the app-wide queue; both callbacks then touch this activity's views.
    MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);




}

   /**
    * Fills every view from one parsed item; the last step hides the spinner, so it stays visible
    * on every failure path, where it is stopped instead.
    */
   public void showNews(final NewsItem newsItem)
    {
        // The white icons mark media that exists; without a flag the icon from the layout stays.
        if(newsItem.hasVideo) {
            videoIcon.setImageResource(R.drawable.nvideowhite);

        }
        if(newsItem.hasGallery) {

            galleryIcon.setImageResource(R.drawable.ngallerywhite);

        }
        if(newsItem.hasMusic) {
            musicIcon.setImageResource(R.drawable.nmusicwhite);

        }
        title.setText(newsItem.getTitle());
        // Cover height is set to the display width, so a 1080-px-wide screen gets a 1080×1080
        // cover, stretched by FIT_XY below.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        coverImage.getLayoutParams().height=width;
        title.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
        // The suffix starts with "&", so the image URL must already carry a query part. Skipping
        // the memory cache while using DiskCacheStrategy.ALL keeps the 700×700 image on disk only.
        ComponentProvider.getComponent(getApplicationContext())
                .load(newsItem.getImageUrl()+"&width=700&height=700")
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.video_placeholder)
                .error(R.drawable.video_placeholder)
                .into(coverImage);
        // With no video the tap does nothing.
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsItem.hasVideo) {
                    // The video id is a string; one that is not a number makes Integer.valueOf
                    // throw inside this click handler.
                    final int videoId = Integer.valueOf(newsItem.getVideo().getId());
                    // Looks up whether this id is already downloaded; only onResult acts and opens
                    // the player with that flag.
                    DownloadHelper.checkDownloadById(videoId, new DownloadHelper.DownloadCallback() {

                        @Override
                        public void onResult(boolean isDownloaded) {
                            MyApplication.getInstance().logSelectContentFirst("ویدیو خبر");
                            Bundle bundle=new Bundle();
                            bundle.putString("Id",newsItem.getVideo().getId());
                            bundle.putString("ImageUrl",newsItem.getVideo().getImageUrl());
                            bundle.putBoolean("IsDownload",isDownloaded);
                            // Stream address is downloadBaseUrl + id + "/" + file name, e.g. id
                            // "42" and file "a.mp4" give downloadBaseUrl + "42/a.mp4".
                            bundle.putString("Uri",AppConfig.downloadBaseUrl+newsItem.getVideo().getId()+"/"+newsItem.getVideo().getFileName());
                            bundle.putString("Title",newsItem.getVideo().getTitle());
                            bundle.putString("Artist","خبر");
                            bundle.putString("Description","-خبر-");
                            bundle.putBoolean("IsNewsVideo",true);
                            Intent shownewsvideo=new Intent(NewsDetail.this,PlayerActivity.class);
                            shownewsvideo.putExtras(bundle);
                            startActivity(shownewsvideo);

                        }

                        // The single and list download callbacks are not needed here and do
                        // nothing.
                        @Override
                        public void onDownloadReceived(com.tonyodev.fetch2.Download download) {

                        }

                        @Override
                        public void onDownloadsReceived(List<com.tonyodev.fetch2.Download> download) {

                        }
                    });
                }
            }
        });
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no music the tap does nothing.
                if(newsItem.hasMusic) {
                    MyApplication.getInstance().logSelectContentFirst("موزیک خبر");
                    // The music file name is parsed as an int and queued with the title and image;
                    // a non-numeric name throws NumberFormatException here.
                    AppUtils.addToQueue(Integer.parseInt(newsItem.getMusic().getFileName()),newsItem.getMusic().getTitle(),
                            newsItem.getMusic().getImageUrl(),"",true);
                    // The shared AppState flags are set before startService, so they already hold
                    // these values once the service is running.
                    AppState.isPlaybackPaused=false;
                    AppState.isActive=true;
                    AppState.loadCount=0;
                    Intent startSongService = new Intent(getApplicationContext(), SongService.class);
                    startService(startSongService);
                }
            }
        });
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        webView.setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(),R.color.DarkGrey,null));
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setPadding(10, 10, 10, 10);
        webView.getSettings().setDefaultFontSize(20);
        // JavaScript is on, but every form of file access is turned off in the next lines.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);
        // Cached resources are used whenever present, even if stale; the network is used only on a
        // cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Wraps the body in a page with an asset font, right-to-left text and 25 px side margins.
        String myHtmlString = "<html><head><style type=\"text/css\"> @font-face {font-family: MyFont;src: url(\"file:///android_asset/filmafont.ttf\")}body {font-family: MyFont;direction:rtl;align:justify;margin-left:25px;margin-right:25px;}</style></head><body>"
                + newsItem.getContent() + "</body></html>";
        webView.loadDataWithBaseURL("", myHtmlString, "text/html", "UTF-8", "");
        // Removes the listed CSS fragments and every "}" so style text from the body does not end
        // up in the share text; this also drops any "}" in the prose itself.
        content=newsItem.getContent().replace(" body {", " ")
                .replace("text-align: justify;", " ").replace("direction: rtl;", " ")
                .replace("font-size: 14px;", " ").replace("p {", " ")
                .replace("margin: 4px 2% 5px;", " ")
                .replace("margin: 10px 7% 5px;", " ")
                .replace("div {", " ").replace("}", " ");
        // Html.fromHtml then strips the remaining tags and leaves plain text.
        content=Html.fromHtml(content).toString();
        // Share text becomes title + ":\n" + text + "\n", e.g. title "T" gives "T:\n" followed by
        // the text.
        content= title.getText().toString()+":\n"+content+"\n";
        loadingView.setVisibility(View.GONE);

    }

    /**
     * Views must be found before loadNews runs, since the reply writes into them; the WebView is
     * added before loading because showNews configures it directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newsview2_layout);
        webContainer=findViewById(R.id.web_container);
        title=findViewById(R.id.title);
        coverImage=findViewById(R.id.imageView10);
       loadingView=findViewById(R.id.rotateloading);
       shareButton=findViewById(R.id.Share_btn);
       webRel= findViewById(R.id.web_rel);
       shareButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               share();
               MyApplication.getInstance().logSelectContentFirst("اشتراک خبر");
           }
       });
       videoButton=findViewById(R.id.Video_btn);
       audioButton=findViewById(R.id.Audio_btn);
       galleryButton=findViewById(R.id.Gallery_btn);
       videoIcon=findViewById(R.id.news_video_icon);
       musicIcon=findViewById(R.id.news_music_icon);
       galleryIcon=findViewById(R.id.news_gallery_icon);
       coordinatorlayout=findViewById(R.id.
               coordinatorlayout_news);

       loadingView.start();
        // With no "id" extra the request asks for id 0.
        newsId=getIntent().getIntExtra("id",0);


        // Made in code with the application context, not inflated, and torn down by
        // releaseWebView.
        webView=new WebView(getApplicationContext());
        webRel.addView(webView);
        supportPostponeEnterTransition();
        loadNews(newsId);


        createOnClickListener();
        initNetworkReceiver();

    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Any exception while releasing the WebView is swallowed so that teardown cannot crash.
        System.gc();
        try {
            releaseWebView();
            runGc();

        }catch (Exception ex){}
    }

    @Override
    protected void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered.
        try{
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            // Nulled so that onResume knows to register a new receiver.
            mBroadcastReceiver = null;
        }}
        catch(Exception ex){

        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers only after onPause has removed it, so the first resume after onCreate does
        // not register a second receiver.
        if (mBroadcastReceiver == null) initNetworkReceiver();
        // Analytics calls on every resume, not only the first.
        MyApplication.getInstance().trackScreen("درحال خواندن خبر");
        MyApplication.getInstance().logSelectContentSecond("جزییات خبر");

    }
}
