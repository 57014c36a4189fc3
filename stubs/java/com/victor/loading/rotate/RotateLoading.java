// Stand-in for the RotateLoading widget (com.victor.loading.rotate), which no registry serves:
// an indeterminate spinner that shows while started and hides when stopped.
package com.victor.loading.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A plain indeterminate ProgressBar shown or hidden by start and stop, unlike the library's
 * widget, a View drawing its own arcs.
 */
public class RotateLoading extends ProgressBar {

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setVisibility(GONE);
    }

    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(GONE);
    }
}
