// Replacement for AndroidImageSlider's BaseSliderView (the served 1.1.5 is built on the old support
// library and Picasso 2.5, neither usable beside androidx and Picasso 2.71828): one slide with its
// image address, description and click listener; subclasses build the slide's view.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class BaseSliderView {
    protected Context mContext;
    private String mUrl;
    private String mDescription;
    protected OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public Context getContext() {
        return mContext;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    /** Makes the slide's view report taps to the listener and loads the image into target. */
    protected void bindEventAndShow(View v, ImageView target) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        // Nothing here reports the start or end of loading, while the library's version tells its
        // ImageLoadListener and hides the view's loading bar once the image arrives.
        if (mUrl != null) {
            Glide.with(mContext).load(mUrl).into(target);
        }
    }

    public abstract View getView();

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
