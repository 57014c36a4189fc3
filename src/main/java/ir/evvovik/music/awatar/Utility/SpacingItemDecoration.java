/*
 * Adds the same fixed margin, read from the item_margin dimension, on all four sides of every
 * RecyclerView item.
 */
package ir.evvovik.music.awatar.Utility;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.evvovik.music.awatar.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(Context context) {
        // The dimension is read once, in pixels, when the decoration is created.
        spacing = context.getResources().getDimensionPixelSize(R.dimen.item_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own margin, so an 8 px spacing gives a 16 px gap
        // between them.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
