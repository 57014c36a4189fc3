package ir.evvovik.music.awatar.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.a.a.e_2;

/**
 * Builder whose chained calls return this subclass. Its option setters store an
 * ImageRequestOptions in b. After the first such call the instanceof branch is always taken, and
 * later setters build on the same object.
 */
public class ImageRequestBuilder <TranscodeType> extends com.a.a.k<TranscodeType> implements Cloneable {
    ImageRequestBuilder(e_2 e, com.a.a.l requestManager,
                Class<TranscodeType> transcodeClass, Context context) {
        super(e, requestManager, transcodeClass, context);
    }

    // Reuse the current options when they are already ImageRequestOptions, else wrap them.
    public ImageRequestBuilder<TranscodeType> placeholderResource(int resourceId) {
        b = (a() instanceof ImageRequestOptions ? (ImageRequestOptions) a() : new ImageRequestOptions().applyOptions(b)).setPlaceholderResource(resourceId);
        return this;
    }

    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(com.a.a.c.b.i diskCacheStrategy) {
        // Same reuse-or-wrap step as above. When b is not yet ImageRequestOptions, it is copied
        // first, so earlier settings are kept.
        b = (a() instanceof ImageRequestOptions ? (ImageRequestOptions) a() : new ImageRequestOptions().applyOptions(b)).setDiskCacheStrategy(diskCacheStrategy);
        return this;
    }

    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        b = (a() instanceof ImageRequestOptions ? (ImageRequestOptions) a() : new ImageRequestOptions().applyOptions(b)).setUseAnimation(skip);
        return this;
    }

    /**
     * These one-letter overrides forward to the named methods, so callers holding the base type
     * still get an ImageRequestBuilder back. Each cast in the named methods assumes super returns
     * this builder or a copy of it.
     */
    @Override
    public com.a.a.k a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    public ImageRequestBuilder<TranscodeType> errorResource(int resourceId) {
        b = (a() instanceof ImageRequestOptions ? (ImageRequestOptions) a() : new ImageRequestOptions().applyOptions(b)).setErrorResource(resourceId);
        return this;
    }

    @Override
    public com.a.a.k a(Bitmap bitmap) {
        return load(bitmap);
    }

    @Override
    public com.a.a.k a(Uri uri) {
        return load(uri);
    }

    @Override
    public com.a.a.k a(com.a.a.g.e options) {
        return apply(options);
    }

    @Override
    public com.a.a.k a(Integer resourceId) {
        return load(resourceId);
    }

    @Override
    public com.a.a.k a(Object model) {
        return load(model);
    }

    @Override
    public com.a.a.k a(String string) {
        return load(string);
    }

    public ImageRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    public ImageRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (ImageRequestBuilder<TranscodeType>) super.a(bitmap);
    }

    public ImageRequestBuilder<TranscodeType> load(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.a(uri);
    }

    public ImageRequestBuilder<TranscodeType> apply(com.a.a.g.e options) {
        return (ImageRequestBuilder<TranscodeType>) super.a(options);
    }

    public ImageRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.a(model);
    }

    public ImageRequestBuilder<TranscodeType> load(String string) {
        return (ImageRequestBuilder<TranscodeType>) super.a(string);
    }

    public ImageRequestBuilder<TranscodeType> dontTransform() {
        // The copy call's result replaces b, so later setters act on it and not on the earlier
        // options.
        b = (a() instanceof ImageRequestOptions ? (ImageRequestOptions) a() : new ImageRequestOptions().applyOptions(b)).copyDontTransform();
        return this;
    }

    public ImageRequestBuilder<TranscodeType> dontAnimate() {
        b = (a() instanceof ImageRequestOptions ? (ImageRequestOptions) a() : new ImageRequestOptions().applyOptions(b)).copyDontAnimate();
        return this;
    }

    @Override
    public com.a.a.k a(com.a.a.g.d_2 d) {
        return listener(d);
    }

    @Override
    public com.a.a.k b(com.a.a.g.d_2 d_2) {
        return addListener(d_2);
    }

    /**
     * listener replaces any earlier listener, while addListener below appends to the ones already
     * set.
     */
    public ImageRequestBuilder<TranscodeType> listener(com.a.a.g.d_2<TranscodeType> listener) {
        return (ImageRequestBuilder<TranscodeType>) super.a(listener);
    }

    public ImageRequestBuilder<TranscodeType> addListener(com.a.a.g.d_2<TranscodeType> listener) {
        return (ImageRequestBuilder<TranscodeType>) super.b(listener);
    }

    @Override
    public com.a.a.k b() {
        return copyBuilder();
    }

    /**
     * clone and b() both go through copyBuilder, so every copy path yields the same subclass.
     */
    @Override
    public Object clone() {
        return copyBuilder();
    }

    public ImageRequestBuilder<TranscodeType> copyBuilder() {
        return (ImageRequestBuilder<TranscodeType>) super.b();
    }
}
