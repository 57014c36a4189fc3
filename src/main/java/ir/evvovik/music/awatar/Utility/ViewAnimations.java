/*
 * Makes a view visible and starts a slide-in animation from resources on it, one method per
 * direction.
 */
package ir.evvovik.music.awatar.Utility;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import ir.evvovik.music.awatar.R;

/**
 * Slides hidden controls back onto the screen: from below for bottom bars, from above for top
 * bars.
 */
public class ViewAnimations {

    public static void slideInBottom(View view, Context context) {
        // Visibility is set first so the view is drawn while it slides in; the animation itself
        // does not change visibility.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom));
    }

    public static void slideInTop(View view, Context context) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_top));
    }
}
