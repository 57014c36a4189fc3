/*
 * Tests ProfileActivity and FollowedArtistActivity against the test server's Data model, with user
 * 1 signed in as premium and a cached province list before each test. Each test acts through views
 * and dialogs, then waits on the server's user record (name, picture, province, balance) or on the
 * requests the server recorded. open() can mark the tutorial as seen and returns once the server's
 * name is shown; gridOfLatestDialog waits for a list dialog to show rows. openFollowedArtists adds
 * artists so the followed list spans two pages. Two tests point the server URL at a failing
 * "down/" prefix to show that failed requests leave the screen usable and are asked for again.
 */
package ir.evvovik.music.awatar.DrawerMenu.Profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import ir.evvovik.music.awatar.Artist.Activity.ArtistActivity;
import ir.evvovik.music.awatar.CoustomView.FontSpinner;
import ir.evvovik.music.awatar.DrawerMenu.GameHelper;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Utility.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Data;

public class ProfileTest extends TestSupport {
    /**
     * The server's live record for user 1; the server changes its fields, and the tests read them
     * after each action.
     */
    private Data.User sara;

    /** sara (UserId 1) signed in as a premium user, the province list cached as the app keeps it. */
    @Before
    public void signIn() {
        sara = server.data.user("1");
        AppConfig.savePreference("UserId", "1");
        AppConfig.savePreference(AppConfig.premiumKey, "true");
        // The cached list holds provinces 1 to 4 in the JSON form the app stores.
        AppConfig.savePreference("ProvinceList", "{\"ProvinceList\":[{\"Id\":\"1\",\"Name\":\"تهران\"},"
                + "{\"Id\":\"2\",\"Name\":\"اصفهان\"},{\"Id\":\"3\",\"Name\":\"فارس\"},{\"Id\":\"4\",\"Name\":\"گیلان\"}]}");
    }

    private ProfileActivity open(boolean tutorialSeen) {
        // Only the first test leaves the tutorial unseen, and it later waits for the TapTargetView
        // to appear.
        if (tutorialSeen) AppConfig.setValue(AppConfig.PROFILE_TUTORIAL_KEY, AppConfig.TUTORIAL_SEEN);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The name field equals the server's name only after the profile request has answered, so
        // the helper returns a loaded screen.
        waitUntil(() -> text(profile, R.id.txt_username).equals(sara.name));
        return profile;
    }

    /** The grid of the dialog that the answer of a list request opens, once it shows rows. */
    private static RecyclerView gridOfLatestDialog(int id) {
        // The latest dialog is looked up again on every poll, so a dialog that opens after the
        // wait starts is still found; the grid counts as ready once it has laid out one child.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(id)).getChildCount() > 0);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void theProfileShowsTheServersNameBalanceAvatarAndProvince() {
        // Province 3 is the third entry in the cached list, so the spinner must show its name.
        sara.province = 3;
        ProfileActivity profile = open(false);
        assertEquals("کاربر ویژه", text(profile, R.id.txt_user_state));
        // Balance, score and star rating are the server's values for user 1 as rendered; the
        // rating is compared within 0.01.
        assertEquals("30", text(profile, R.id.txt_awatariom));
        assertEquals("120", text(profile, R.id.txt_score));
        assertEquals(3.0f, ((SimpleRatingBar) profile.findViewById(R.id.rate_star)).getRating(), 0.01);
        assertEquals("فارس", ((FontSpinner) profile.findViewById(R.id.spinner)).getText().toString());
        // A recorded image request for avatar1 shows the profile picture was fetched.
        waitUntil(() -> server.records("img").stream().anyMatch(r -> r.optString("Id").equals("avatar1")));

        waitUntil(() -> find(profile.getWindow().getDecorView(), view -> view instanceof TapTargetView) != null);
        profile.findViewById(R.id.iv_help).performClick();
        assertEquals(GameHelper.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingAnAvatarChangesItOnTheServer() {
        ProfileActivity profile = open(true);
        profile.findViewById(R.id.profile_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_profile_type).performClick();
        RecyclerView avatars = gridOfLatestDialog(R.id.avatar_recyclerView);
        // Picking the second avatar (index 1) makes the server store avatar2, and a toast confirms
        // the change.
        avatars.getChildAt(1).findViewById(R.id.avatar_item).performClick();
        waitUntil(() -> sara.picture.equals("avatar2"));
        waitUntil(() -> profile.getString(R.string.avatar_changed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAsTheNewPicture() throws Exception {
        ProfileActivity profile = open(true);
        File photo = new File(profile.getCacheDir(), "photo.png");
        // The server's photo bytes are written to a cache file so the gallery result carries a
        // real file URI.
        Files.write(photo.toPath(), read(server.image("photo")));
        profile.findViewById(R.id.profile_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_gallery_type).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        // The app uploads the picked file; the server names the new picture with a photo1- prefix,
        // and the app then requests that image.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil(() -> sara.picture.startsWith("photo1-"));
        waitUntil(() -> server.records("img").stream().anyMatch(r -> r.optString("Id").equals(sara.picture)));
    }

    @Test
    public void anEditOfNameGenderAndProvinceIsStored() {
        ProfileActivity profile = open(true);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit_cardView).getVisibility());
        ((EditText) profile.findViewById(R.id.et_username)).setText("sara_k");
        profile.findViewById(R.id.radio_male).performClick();
        profile.findViewById(R.id.btn_edit_profile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> sara.name.equals("sara_k"));
        // The male radio button is stored as gender 1.
        assertEquals(1, sara.gender);

        FontSpinner provinces = profile.findViewById(R.id.spinner);
        provinces.expand();
        // Choosing item 1 of the spinner stores a nonzero province, and the spinner's text must
        // match the server's name for that id.
        provinces.getListView().performItemClick(null, 1, 1);
        waitUntil(() -> sara.province != 0);
        assertEquals(server.data.provinces.get(sara.province), provinces.getText().toString());
    }

    @Test
    public void anEmailIsVerifiedWithTheMailedCode() {
        ProfileActivity profile = open(true);
        ((EditText) profile.findViewById(R.id.et_email)).setText("sara@example.com");
        profile.findViewById(R.id.btn_email).performClick();
        waitUntil(() -> profile.findViewById(R.id.et_verify_email).getVisibility() == View.VISIBLE);
        ((EditText) profile.findViewById(R.id.et_verify_email)).setText(server.codeFor("sara@example.com"));
        profile.findViewById(R.id.btn_email_verify).performClick();
        waitUntil(() -> sara.emailVerified);
        waitUntil(() -> profile.findViewById(R.id.card_email).getVisibility() == View.GONE);
    }

    @Test
    public void aGiftMovesBalanceOnTheServer() {
        ProfileActivity profile = open(true);
        ((EditText) profile.findViewById(R.id.et_pass_score_username)).setText("ali");
        ((EditText) profile.findViewById(R.id.et_pass_score_score)).setText("10");
        profile.findViewById(R.id.btn_pass_score).performClick();
        // Sending 10 to another user lowers the balance from 30 to 20 and credits that user 10;
        // the username field is cleared afterwards.
        waitUntil(() -> text(profile, R.id.txt_awatariom).equals("20"));
        assertEquals(10, server.data.userByName("ali").awatariom);
        assertEquals("", text(profile, R.id.et_pass_score_username));

        // A further 5 to the first voice lowers the balance from 20 to 15, and the voice named in
        // the recorded request gets 5 gifts.
        giveToFirstVoice(profile, "5");
        waitUntil(() -> text(profile, R.id.txt_awatariom).equals("15"));
        int voiceId = server.records("Profile/ScoreToVoice").get(0).optInt("VoiceId");
        assertEquals(5, server.data.media(voiceId).gifts);
    }

    /** Opens the own-voices dialog, picks the first voice and sends it this amount. */
    private void giveToFirstVoice(ProfileActivity profile, String amount) {
        profile.findViewById(R.id.btn_my_voice).performClick();
        RecyclerView voices = gridOfLatestDialog(R.id.my_voice_recyclerView);
        // The dialog is kept before the row click, so the amount field and send button are looked
        // up in the voices dialog.
        Dialog voiceDialog = ShadowDialog.getLatestDialog();
        voices.getChildAt(0).performClick();
        ((EditText) voiceDialog.findViewById(R.id.et_myvoice_awatariom)).setText(amount);
        voiceDialog.findViewById(R.id.btn_send_score_to_my_voice).performClick();
    }

    /** Five more artists, every artist followed by user 1, and their screen once it shows its first page. */
    private FollowedArtistActivity openFollowedArtists() {
        // Adds artists 20 to 24; once user 1 follows every artist, the list totals 12, with 10 on
        // the first page.
        for (int id = 20; id < 25; id++) {
            Data.Artist artist = new Data.Artist();
            artist.id = id;
            artist.name = "artist " + id;
            server.data.artists.add(artist);
        }
        for (Data.Artist artist : server.data.artists) artist.followers.add("1");
        FollowedArtistActivity followed = Robolectric.buildActivity(FollowedArtistActivity.class).setup().get();
        RecyclerView list = followed.findViewById(R.id.rv_artist_followed);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        return followed;
    }

    @Test
    public void followedArtistsComeInPagesAndOpenTheArtist() {
        FollowedArtistActivity followed = openFollowedArtists();
        RecyclerView list = followed.findViewById(R.id.rv_artist_followed);
        // Scrolls until the adapter grows past the first page; idling 50 ms lets the scroll
        // listener and the request run.
        while (list.getAdapter().getItemCount() == 10) {
            list.scrollBy(0, 500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // The second recorded page request starts at 10, right after the first page.
        assertEquals(10, server.records("GetUserArtistsFollowing").get(1).optInt("Start"));

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Back at the top, the first row opens ArtistActivity with that artist's id as the Id
        // extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent artist = shadowOf(followed).getNextStartedActivity();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(server.data.artists.get(0).id, artist.getIntExtra("Id", 0));
    }

    @Test
    public void failedListsAndAnAmountTooLongToParseLeaveTheProfileUp() {
        ProfileActivity profile = open(true);
        // Under the down/ prefix, the voice and avatar list requests fail; the test waits until
        // each was made once, then restores the URL.
        AppConfig.setServerUrl(server.baseUrl() + "down/");
        profile.findViewById(R.id.btn_my_voice).performClick();
        profile.findViewById(R.id.profile_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_profile_type).performClick();
        waitUntil(() -> server.count("down/api/Profile/MyVoices") == 1 && server.count("down/api/Profile/AvatarList") == 1);

        AppConfig.setServerUrl(server.baseUrl());
        // An 11-digit amount brings the insufficient-balance message, and ScoreToVoice is never
        // called.
        giveToFirstVoice(profile, "99999999999");
        assertEquals(profile.getString(R.string.not_sufficient_awatariom), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("Profile/ScoreToVoice"));
    }

    @Test
    public void aFollowedArtistsPageThatFailedIsAskedForAgain() {
        RecyclerView list = openFollowedArtists().findViewById(R.id.rv_artist_followed);
        AppConfig.setServerUrl(server.baseUrl() + "down/");
        // Keeps scrolling until the page request has failed once under the down/ prefix.
        waitUntil(() -> {
            list.scrollBy(0, 500);
            return server.count("down/api/Service/GetUserArtistsFollowing") == 1;
        });

        AppConfig.setServerUrl(server.baseUrl());
        waitUntil(() -> {
            // Scrolling back and then down again triggers the load a second time, so the same page
            // (Start 10) is fetched once the URL works.
            list.scrollBy(0, -100);
            list.scrollBy(0, 500);
            return list.getAdapter().getItemCount() == 12;
        });
        assertEquals(10, server.records("GetUserArtistsFollowing").get(1).optInt("Start"));
    }
}
