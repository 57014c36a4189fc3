/*
 * Callback for a click or long click on an item view at a position.
 */
package ir.evvovik.music.awatar.CoustomView;

import android.view.View;

public interface OnViewActionListener {
    void onViewAction(View view, int position, boolean isLongClick);
}
