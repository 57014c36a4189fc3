/*
 * Sets the app's shared typeface on a MaterialSpinner once, in the constructor; only the
 * two-argument constructor used by layout inflation is declared.
 */
package ir.evvovik.music.awatar.CoustomView;

import android.content.Context;
import android.util.AttributeSet;

import com.jaredrummler.materialspinner.MaterialSpinner;

import ir.evvovik.music.awatar.app.MyApplication;

/**
 * A MaterialSpinner shown in the app's font.
 */
public class FontSpinner extends MaterialSpinner {

    public FontSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.getInstance().getTypeface(context));
    }
}
