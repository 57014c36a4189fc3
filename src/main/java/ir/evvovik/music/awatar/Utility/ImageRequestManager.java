package ir.evvovik.music.awatar.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.a.a.e_2;

/**
 * Manager that hands out ImageRequestBuilder and keeps its options as ImageRequestOptions, so the
 * builders' setters find the subclass already in place.
 */
public class ImageRequestManager extends com.a.a.l {

    public ImageRequestManager(e_2 e, com.a.a.d.h lifecycle,
                        com.a.a.d.m requestManagerTreeNode, Context context) {
        super(e, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    protected void a(com.a.a.g.e options) {
        // Wraps foreign options in a copy and passes ImageRequestOptions through as they are.
        // Every options object stored by this path is of the subclass type.
        super.a(
                options instanceof ImageRequestOptions
                        ? options
                        : new ImageRequestOptions().applyOptions(options));
    }

    @Override
    public com.a.a.k a(Class resourceClass) {
        return as(resourceClass);
    }

    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Passes the inherited fields a and b to each new builder, so builders share this
        // manager's a and b.
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public com.a.a.k f() {
        return asBitmap();
    }

    @Override
    public com.a.a.k g() {
        return asDrawable();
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
    public com.a.a.k a(Integer resourceId) {
        return load(resourceId);
    }

    @Override
    public com.a.a.k a(String string) {
        return load(string);
    }

    /**
     * These load overloads return Drawable builders. Use asBitmap first for Bitmap results.
     */
    public ImageRequestBuilder<Drawable> load(Bitmap bitmap) {
        return (ImageRequestBuilder<Drawable>) super.a(bitmap);
    }

    public ImageRequestBuilder<Drawable> load(Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.a(uri);
    }

    public ImageRequestBuilder<Drawable> load(Integer resourceId) {
        return (ImageRequestBuilder<Drawable>) super.a(resourceId);
    }

    public ImageRequestBuilder<Drawable> load(String string) {
        return (ImageRequestBuilder<Drawable>) super.a(string);
    }

    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.f();
    }

    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.g();
    }

}
