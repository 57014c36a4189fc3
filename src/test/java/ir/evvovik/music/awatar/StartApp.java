/*
 * Walks the app from its launcher activity to MainActivity the way a user would. Each pass builds
 * the activity that the previous one started, clicks a paging button if one is shown, advances the
 * main looper and takes the next started intent from the shadow. Once the main screen is reached,
 * it lets pending loads settle, gathers the visible texts of the view tree in order without
 * duplicates, and renders the decor view into a PNG. The server is stopped in finally, so a failed
 * assertion still frees the port.
 */
package ir.evvovik.music.awatar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import ir.evvovik.music.awatar.MainPage.MainActivity;
import ir.evvovik.music.awatar.Utility.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ContentServer;

/**
 * The start command of the README (mvn -B test -Dtest=StartApp): runs the app in Robolectric. It
 * starts the content server (port 8077, or -Dport=N), launches the manifest's launcher activity,
 * follows the screens it opens (the first-run guide is paged through with its buttons) to the main
 * screen, prints what that screen shows and saves a picture of it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads a system property, so the port stays 8077 unless -Dport is
        // given. If the port is busy, start fails before the try.
        ContentServer server = ContentServer.start(Integer.getInteger("port", 8077));
        AppConfig.setServerUrl(server.baseUrl());
        System.out.println("Content server at " + server.baseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity screen = null;
            // A 60 s wall-clock limit ends an endless chain of screens. It is asserted at the top
            // of each pass.
            long end = System.currentTimeMillis() + 60000;
            while (!(screen instanceof MainActivity)) {
                assertTrue("the main screen was not reached", System.currentTimeMillis() < end);
                // next is null on a pass where the current screen started nothing. That same
                // screen is then searched again for a button.
                if (next != null) {
                    // an activity that finishes in onCreate goes no further, as on a device
                    ActivityController<?> controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
                    // Only a live activity is taken through start, postCreate, resume and visible.
                    // A finishing one is still kept as screen, so its shadow can report the
                    // activity it went on to.
                    if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
                    screen = controller.get();
                    System.out.println("Screen: " + screen.getClass().getSimpleName());
                }
                // The forward label is looked for first, and the closing label only when there is
                // no forward button. This pages the guide to its end and then leaves it.
                View button = find(screen.getWindow().getDecorView(), "بعدی");
                if (button == null) button = find(screen.getWindow().getDecorView(), "پایان");
                if (button != null) button.performClick();
                idle(200);
                // getNextStartedActivity consumes the intent, so each started screen is built only
                // once.
                next = shadowOf(screen).getNextStartedActivity();
            }
            // 3000 ms of looper time, taken in 60 steps of 50 ms, lets the main screen's network
            // loads land before it is read.
            idle(3000);

            // A LinkedHashSet keeps texts in first-seen order and drops texts that repeat across
            // tabs or rows.
            Set<String> texts = new LinkedHashSet<>();
            collect(screen.getWindow().getDecorView(), texts);
            System.out.println("The main screen shows (tab " + ((MainActivity) screen).getViewPager().getCurrentItem() + " in front):");
            for (String text : texts) System.out.println("  " + text);

            View decor = screen.getWindow().getDecorView();
            // The qualifiers give a 360x640 dp screen at xhdpi, 2 px per dp, so the window is
            // drawn at about 720x1280 px. NATIVE graphics mode is what makes draw produce real
            // pixels.
            Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            File png = new File("target/main-screen.png");
            // mkdirs creates target if it does not exist yet. The 100 in compress is PNG quality,
            // which lossless PNG ignores.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper for the given time of its clock, with the server answering meanwhile. */
    private static void idle(long millis) throws InterruptedException {
        // Each step idles 50 ms of looper time, then sleeps 10 ms of real time so the server
        // threads can answer. For example, 200 ms gives four steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static View find(View view, String text) {
        return TestSupport.find(view, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }

    private static void collect(View view, Set<String> texts) {
        // A hidden view, or one with no on-screen rectangle such as a pager page outside the
        // window, ends the walk for its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
