/*
 * Makes Glide hand out ImageRequestBuilder and ImageRequestOptions in place of its plain types. as
 * builds every typed builder as an ImageRequestBuilder. setRequestOptions turns any default
 * options into ImageRequestOptions before storing them. The load, asBitmap and asDrawable methods
 * only narrow the return type with a cast, which holds if the superclass builds those builders
 * through as.
 */
package ir.evvovik.music.awatar.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide e, Lifecycle lifecycle,
                        RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(e, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * synchronized matches the superclass method, so options can't change while requests read
     * them.
     */
    @Override
    protected synchronized void setRequestOptions(RequestOptions options) {
        // A plain RequestOptions, for example one with centerCrop set, is merged into a new
        // ImageRequestOptions through applyOptions. An ImageRequestOptions is passed on unchanged.
        super.setRequestOptions(
                options instanceof ImageRequestOptions
                        ? options
                        : new ImageRequestOptions().applyOptions(options));
    }

    /**
     * This is the factory for typed builders, so any superclass path that goes through as yields
     * this builder's subclass.
     */
    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Passes the inherited fields glide and context to each new builder.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * The superclass load starts from a Drawable builder, so the cast to
     * ImageRequestBuilder<Drawable> relies on that builder coming from as above.
     */
    public ImageRequestBuilder<Drawable> load(Bitmap bitmap) {
        return (ImageRequestBuilder<Drawable>) super.load(bitmap);
    }

    public ImageRequestBuilder<Drawable> load(Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.load(uri);
    }

    public ImageRequestBuilder<Drawable> load(Integer resourceId) {
        return (ImageRequestBuilder<Drawable>) super.load(resourceId);
    }

    public ImageRequestBuilder<Drawable> load(String string) {
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }

    /**
     * The superclass adds its bitmap decoding options to the builder it gets from
     * as(Bitmap.class); this only narrows the type.
     */
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

}
