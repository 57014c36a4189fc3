/*
 * One slider page: it inflates slide_layout, shows or hides the special-content section according
 * to the constructor flag, and sets the description in the app typeface. It then hands the view
 * and image to the base class's bindEventAndShow.
 */
package ir.evvovik.music.awatar.NewsPackage.Model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.app.MyApplication;

public class NewsSliderItem extends com.daimajia.slider.library.SliderTypes.BaseSliderView {
    private Context context;
    private boolean showSpecialContent;
    public NewsSliderItem(Context context,boolean showSpecialContent) {
        super(context);
        // Kept to get the application context for the typeface.
        this.context=context;
        this.showSpecialContent=showSpecialContent;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext())
                .inflate(R.layout.slide_layout,null);
        ImageView target = (ImageView)v.findViewById(R.id.daimajia_slider_image);
        TextView descTv = (TextView)v.findViewById(R.id.description);
        RelativeLayout rlSpecialContent=v.findViewById(R.id.rl_special_content);
        // GONE, not INVISIBLE, so the hidden section takes no space.
        rlSpecialContent.setVisibility(this.showSpecialContent? View.VISIBLE:View.GONE);
        descTv.setTypeface(MyApplication.getInstance().getTypeface(context.getApplicationContext()));
        descTv.setText(getDescription());

        bindEventAndShow(v,target);


        return v;
    }
}
