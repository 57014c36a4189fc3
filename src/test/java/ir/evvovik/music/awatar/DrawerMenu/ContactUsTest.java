/*
 * Tests the contact form against the shared test server from TestSupport. Each check fills the
 * three text fields, clicks send, and reads the result back as the latest toast. The first test
 * walks the client-side refusals in order (login, empty email, body length, email format, captcha)
 * and shows that none of them reaches SendEmail before a valid form does. The second test checks
 * the intents started by the email row and by the about dialog. The third posts to SendEmail
 * directly to show the server itself refuses a message without a captcha.
 */
package ir.evvovik.music.awatar.DrawerMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Utility.AppConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactUsTest extends TestSupport {
    /**
     * Each test assigns this activity before calling fill or send, which both look up their views
     * in it.
     */
    private ContactUs contact;

    private void fill(String email, String body, String captcha) {
        ((EditText) contact.findViewById(R.id.et_email)).setText(email);
        ((EditText) contact.findViewById(R.id.et_body)).setText(body);
        ((EditText) contact.findViewById(R.id.et_captcha)).setText(captcha);
    }

    /** Sends the form and returns the toast it shows. */
    private String send() {
        // Clearing the last toast keeps the wait below from returning at once with the text left
        // by the previous send.
        ShadowToast.reset();
        contact.findViewById(R.id.btn_send_message).performClick();
        // A send may need a server round trip for the captcha check or SendEmail, so the toast is
        // polled for rather than read immediately.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachCheckRefusesWithItsMessageAndAValidFormReachesTheServer() throws Exception {
        contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        // The activity fetches one captcha and its image on start; waiting for exactly one makes
        // captchas.get(0) the code the screen shows.
        waitUntil(() -> server.data.captchas.size() == 1 && server.count("img") > 0);
        String code = server.data.captchas.get(0);
        fill("me@mail.example", "سلام", code);
        // Every field is valid, but no user is logged in yet, so the login message is expected.
        assertEquals(contact.getString(R.string.please_login), send());

        String userId = logIn("09121112266", "test");
        fill("", "سلام", code);
        assertEquals(contact.getString(R.string.email_null), send());
        // A 401-character body is refused with the length message.
        fill("me@mail.example", "a".repeat(401), code);
        assertEquals(contact.getString(R.string.max_character), send());
        fill("me@mail", "سلام", code);
        assertEquals(contact.getString(R.string.invalid_email), send());
        fill("me@mail.example", "سلام", code + "1");
        assertEquals(contact.getString(R.string.invalid_captcha), send());
        // All refusals above happened on the device: the server recorded no SendEmail request.
        assertEquals(0, server.count("SendEmail"));

        fill("me@mail.example", "سلام", code);
        assertEquals(contact.getString(R.string.comment_is_sent), send());
        // The server keeps the request's JSON body; logIn returns the user id as a string, so it
        // is parsed before comparing it with UserId.
        JSONObject sent = server.records("SendEmail").get(0);
        assertEquals(Integer.parseInt(userId), sent.getInt("UserId"));
        assertEquals("me@mail.example", sent.getString("Email"));
        assertEquals("سلام", sent.getString("Message"));
        // A successful send clears the body field and stores yValue under the contact-us help key.
        assertEquals("", ((EditText) contact.findViewById(R.id.et_body)).getText().toString());
        assertEquals(AppConfig.yValue, AppConfig.getPreference(AppConfig.helpContactUsKey));
    }

    @Test
    public void theEmailRowAndTheAboutLinksOpenTheirApps() {
        contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        // The email row starts an ACTION_SEND intent whose first recipient is the support address.
        contact.findViewById(R.id.rl_email).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@brand.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        contact.findViewById(R.id.iv_about_us).performClick();
        // The about icon opens a dialog, and its Telegram icon starts an ACTION_VIEW intent for
        // the channel link.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_telegram).performClick();
        Intent link = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://t.me/examplebrand", link.getDataString());
    }

    @Test
    public void theServerRefusesAMessageSentWithoutTheCaptcha() throws Exception {
        String userId = logIn("09121112266", "test");
        contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        // Waits until the server has issued this screen's captcha; the direct post below still
        // leaves it out.
        waitUntil(() -> server.data.captchas.size() == 1);
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "api/Service/SendEmail").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(new JSONObject().put("UserId", Integer.parseInt(userId))
                .put("Email", "me@mail.example").put("Message", "سلام").toString().getBytes(StandardCharsets.UTF_8));
        // Besides the expected Result of 2, the user's stored contact messages stay at 0, so the
        // server kept nothing.
        assertEquals(2, new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("Result"));
        assertEquals(0, server.data.user(userId).contactMessages);
    }
}
