/*
 * Gives Glide's RequestBuilder chained methods that keep the ImageRequestBuilder type, so a call
 * chain stays typed as this subclass from load to into. Each method calls the superclass method of
 * the same purpose and casts the result. ImageRequestManager.as creates the builders. clone and
 * copyBuilder produce copies of the same subclass, and the request manager's load, asBitmap and
 * asDrawable results are cast to it.
 */
package ir.evvovik.music.awatar.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Builder whose chained calls return this subclass.
 */
public class ImageRequestBuilder <TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so code outside this package cannot construct it; ImageRequestManager.as in
     * this package passes its glide, itself, the transcode class and its context.
     */
    ImageRequestBuilder(Glide e, RequestManager requestManager,
                Class<TranscodeType> transcodeClass, Context context) {
        super(e, requestManager, transcodeClass, context);
    }

    /**
     * The name differs from the inherited placeholder(int), so this overrides nothing, and a
     * direct call to placeholder still returns the superclass type.
     */
    public ImageRequestBuilder<TranscodeType> placeholderResource(int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * This has the same name and parameter as the inherited method, so it overrides it with a
     * narrower return type and every call on this builder comes here.
     */
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    /**
     * Each cast in the named methods assumes super returns this builder or a copy of it.
     */
    public ImageRequestBuilder<TranscodeType> errorResource(int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    public ImageRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    public ImageRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (ImageRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    public ImageRequestBuilder<TranscodeType> load(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    public ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (ImageRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * A boxed Integer argument resolves here rather than to load(Object), because Integer is the
     * more specific overload.
     */
    public ImageRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * This accepts any model; Java still chooses the Bitmap, Uri, Integer or String overload at
     * compile time when the argument's static type matches one of them.
     */
    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    public ImageRequestBuilder<TranscodeType> load(String string) {
        return (ImageRequestBuilder<TranscodeType>) super.load(string);
    }

    public ImageRequestBuilder<TranscodeType> dontTransform() {
        return (ImageRequestBuilder<TranscodeType>) super.dontTransform();
    }

    public ImageRequestBuilder<TranscodeType> dontAnimate() {
        return (ImageRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    /**
     * In Glide, listener replaces any listeners already set, while addListener below adds one to
     * those already present.
     */
    public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (ImageRequestBuilder<TranscodeType>) super.listener(listener);
    }

    public ImageRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (ImageRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    /**
     * clone goes through copyBuilder, so every copy path yields the same subclass.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return copyBuilder();
    }

    public ImageRequestBuilder<TranscodeType> copyBuilder() {
        // This must call super.clone and not clone(), because clone delegates here and the two
        // would recurse without end; the cast needs the inherited copy to keep the runtime class.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }
}
