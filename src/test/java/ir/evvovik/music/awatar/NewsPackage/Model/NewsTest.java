/*
 * Drives the news screens against the content server that TestSupport starts for each test: the
 * news tab of MainActivity, and the NewsDetail page opened by id. The openNews helpers build a
 * NewsDetail from an intent and idle the main looper until its title has text, which marks that
 * the detail answer has been shown. Tests then read the views, or click the audio and video
 * buttons and check what reached AppState, the started service or the next activity. The failure
 * tests change AppConfig's server URL or the GetNewsDetail handler before setup(), because the
 * page starts its request while it is being built.
 */
package ir.evvovik.music.awatar.NewsPackage.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;

import ir.evvovik.music.awatar.MainPage.MainActivity;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.VideoTab.PlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsTest extends TestSupport {
    /**
     * The id goes in the extra named "id", which is the key the page is opened with. The failure
     * tests build the same intent by hand because they must not wait for a title.
     */
    private NewsDetail openNews(int id) {
        return openNews(new Intent(app, NewsDetail.class).putExtra("id", id));
    }

    private NewsDetail openNews(Intent intent) {
        NewsDetail page = Robolectric.buildActivity(NewsDetail.class, intent).setup().get();
        TextView title = page.findViewById(R.id.title);
        // An empty title means the detail answer has not been shown yet. waitUntil idles the
        // looper in 50 ms steps until the title has text, or fails after 15 s.
        waitUntil(() -> title.getText().length() > 0);
        return page;
    }

    @Test
    public void theNewsTabRefreshesFromTheServerAndATapOpensThatNewsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 3 is brought to the front before the menu click, so the refresh acts on the news
        // list read below.
        main.getViewPager().setCurrentItem(3);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        RecyclerView list = main.findViewById(R.id.recyclenews);
        // newest first: news 12, 11 and 10 in the slider, then 9 to 1 as rows
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10
                && list.findViewHolderForAdapterPosition(1) != null);
        // A single GetNews request shows that the list came from the refresh's own fetch and that
        // the fetch was not repeated.
        assertEquals(1, server.count("GetNews"));
        // Position 0 is the slider holder, so its item view is itself the SliderLayout. Ten items
        // are the slider plus nine rows.
        SliderLayout slider = (SliderLayout) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("آواتار نسخه تازه", ((TextView) slider.findViewById(R.id.description)).getText().toString());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("جشنواره فجر", ((TextView) row.itemView.findViewById(R.id.news_title)).getText().toString());

        row.itemView.performClick();
        // The click only records an intent on the shadow. The page is then built from that
        // recorded intent, so it carries exactly the extras that the row set.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), opened.getComponent().getClassName());
        NewsDetail page = openNews(opened);
        assertEquals("جشنواره فجر", text(page, R.id.title));
        // The article body is a WebView, the first child of web_rel. Its HTML is read back from
        // the shadow's last loadDataWithBaseURL call.
        WebView body = (WebView) ((LinearLayout) page.findViewById(R.id.web_rel)).getChildAt(0);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>برنامه اجراها</p>"));
    }

    @Test
    public void theNewsSongPlaysInTheService() {
        NewsDetail page = openNews(4);
        page.findViewById(R.id.Audio_btn).performClick();
        assertEquals(1, AppState.pendingItems.size());
        // In the server's data, news 4 points at media 110. The queued URL is the server's dl path
        // for that media, and the cover is the server's image for song110.
        assertEquals(server.baseUrl() + "dl/110", AppState.pendingItems.get(0).getUrl());
        assertEquals(server.data.media(110).title, AppState.pendingItems.get(0).getTitle());
        assertEquals("", AppState.pendingItems.get(0).getArtist());
        assertEquals(server.image("song110"), AppState.pendingItems.get(0).getCoverUrl());
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theNewsVideoOpensThePlayerFromTheContentServer() {
        NewsDetail page = openNews(4);
        page.findViewById(R.id.Video_btn).performClick();
        Intent player = nextStarted(page);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player's Uri is the server's download path built from media 213 and its file name.
        // Id arrives as a string, not as an int.
        assertEquals(server.download(213, server.data.media(213).fileName), player.getStringExtra("Uri"));
        assertEquals("213", player.getStringExtra("Id"));
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndItsRetryLoadsThePage() {
        // Nothing is expected to listen on port 1, so the first load fails. The spinner turning
        // hidden is the sign that the failure was handled.
        AppConfig.setServerUrl("http://127.0.0.1:1/");
        NewsDetail page = Robolectric.buildActivity(NewsDetail.class,
                new Intent(app, NewsDetail.class).putExtra("id", 4)).setup().get();
        waitUntil(() -> !page.findViewById(R.id.rotateloading).isShown());
        // The URL is restored before the snackbar's retry is clicked, so the retry reaches the
        // test server and the title of news 4 appears.
        AppConfig.setServerUrl(server.baseUrl());
        page.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TextView title = page.findViewById(R.id.title);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Sunrise tops the charts", title.getText().toString());
    }

    @Test
    public void anEmptyAnswerStopsTheSpinnerAndOffersTheRetry() {
        // An empty JSON object replaces the detail answer. The page must treat it like a failure:
        // the spinner is hidden and a snackbar retry action is present.
        server.on("api/Service/GetNewsDetail", body -> new JSONObject());
        NewsDetail page = Robolectric.buildActivity(NewsDetail.class,
                new Intent(app, NewsDetail.class).putExtra("id", 4)).setup().get();
        waitUntil(() -> !page.findViewById(R.id.rotateloading).isShown()
                && page.findViewById(com.google.android.material.R.id.snackbar_action) != null);
    }
}
