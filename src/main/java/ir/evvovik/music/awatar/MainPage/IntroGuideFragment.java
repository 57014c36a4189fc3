/*
 * Shows one page of an intro guide chosen by an index. newInstance stores the index in the
 * arguments; onCreateView reads it back, binds the image and the two text views, then lets
 * showGuide fill them for that index. Indexes 0 to 3 each set a title, a description and a
 * drawable, and pages 0 and 1 also start a YoYo animation on the image. The view is inflated once
 * per fragment instance and reused on later onCreateView calls, but the guide is shown again on
 * each call.
 */
package ir.evvovik.music.awatar.MainPage;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.ComponentProvider;

public class IntroGuideFragment extends Fragment {
    private View rootView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    private int position;
    /**
     * Handle of the animation started by showGuide; only pages 0 and 1 assign it, so for pages 2
     * and 3 it stays null.
     */
    private YoYo.YoYoString animation;

    /**
     * The index goes under the key "Pos", which onCreateView reads back; the arguments bundle
     * survives fragment re-creation, so the page is restored without any other saved state.
     */
    public static IntroGuideFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("Pos", position);
        IntroGuideFragment fragment = new IntroGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Must run after rootView is inflated, because the ids are looked up in intro_guide_layout and
     * showGuide needs all three views set.
     */
    private void findViews() {
        imageView = (ImageView) rootView.findViewById(R.id.iv_funny_boy);
        descriptionView = (TextView) rootView.findViewById(R.id.txt_des);
        titleView = (TextView) rootView.findViewById(R.id.txt_title);

    }

    /**
     * Any index other than 0 to 3, including the -1 used when there are no arguments, matches no
     * case, so the views keep whatever the layout defines.
     */
    private void showGuide(int position) {
        switch (position) {
            case 0:
                // Pages 0 and 3 load their drawable with both Glide's memory cache and its disk
                // cache turned off, so the image is decoded again each time the page is shown;
                // pages 1 and 2 keep the default caching.
                ComponentProvider.getComponent(getActivity()).load(R.drawable.radio_intro)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
                // Shakes the image in 2000 ms cycles, repeated 5 times, with ease-in-out timing.
                animation = YoYo.with(Techniques.Shake)
                        .duration(2000)
                        .repeat(5)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .playOn(imageView);

                titleView.setText("صدای من");
                descriptionView.setText("با آواتار شنیده شو!! یک دکلمه بخون اونو منتشر کن و معروف شو!!");
                break;
            case 1:
                titleView.setText("ویدیو");
                descriptionView.setText("آواتار این امکانو بهت میده که جدیدترین موزیک ویدیو های روز رو با بهترین کیفیت ببینی و اونارو دانلود کنی");
                ComponentProvider.getComponent(getContext()).load(R.drawable.video_intro)
                        .into(imageView);
                // Zooms the image up once over 1000 ms. Only the end callback acts: it starts the
                // description fade-in, so the text appears after the image lands, about 3000 ms in
                // all.
                animation = YoYo.with(Techniques.ZoomInUp)
                        .duration(1000)
                        .repeat(0)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The fade-in plays on descriptionView, not on the image, for 2000
                                // ms with no repeat.
                                YoYo.with(Techniques.FadeIn)
                                        .duration(2000)
                                        .repeat(0)
                                        .interpolate(new AccelerateDecelerateInterpolator())
                                        .playOn(descriptionView);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .playOn(imageView);
                break;
            case 2:
                titleView.setText("موزیک");
                descriptionView.setText("دیگه نیازی نیست وقتتو برای سرچ کردن آهنگ های جدید تو گوگل تلف کنی ما همه اونارو برات آماده میکنیم");
                ComponentProvider.getComponent(getContext()).load(R.drawable.music_intro)
                        .into(imageView);
                break;
            case 3:
                titleView.setText("خبر");
                descriptionView.setText("همچنین با آواتار از اخبار هنرمند محبوبت با خبر میشی");
                ComponentProvider.getComponent(getContext()).load(R.drawable.news_intro)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept across calls, so coming back to this fragment reuses the inflated view
        // instead of inflating the layout again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.intro_guide_layout, container, false);
        }

        // With no arguments the index becomes -1, which showGuide ignores.
        position = (getArguments() != null ? getArguments().getInt("Pos") : -1);
        findViews();
        showGuide(position);

        return rootView;
    }
}
