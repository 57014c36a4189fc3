package ir.evvovik.music.awatar.Utility;

import android.graphics.Bitmap;

import com.a.a.i_2;

// Options whose calls return this type, so chained calls keep it.
public final class ImageRequestOptions extends com.a.a.g.e implements Cloneable{

    /**
     * Named methods must call super, never the one-letter method on this. The override would route
     * back here and recurse forever.
     */
    public final ImageRequestOptions copyOptions(){
        return (ImageRequestOptions) super.a();
    }

    public final ImageRequestOptions copyAutoClone(){
        return (ImageRequestOptions) super.d();
    }

    public final ImageRequestOptions copyDontTransform(){
        return (ImageRequestOptions) super.e();
    }

    public final ImageRequestOptions copyNoDecode() {
        return (ImageRequestOptions) super.f();
    }

    public final ImageRequestOptions copyDontAnimate() {
        return (ImageRequestOptions) super.g();
    }

    public final ImageRequestOptions copyCenterCrop() {
        return (ImageRequestOptions) super.h();
    }

    public final ImageRequestOptions copyFitCenter() {
        return (ImageRequestOptions) super.i();
    }

    public final ImageRequestOptions copyOnlyRetrieveFromCache() {
        return (ImageRequestOptions) super.j();
    }

    public final ImageRequestOptions setSizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.a(sizeMultiplier);
    }

    public final ImageRequestOptions setOverrideSize(int width, int height) {
        return (ImageRequestOptions) super.a(width, height);
    }

    public final ImageRequestOptions setDownsample(com.a.a.c.d.a.j downsample) {
        return (ImageRequestOptions) super.a(downsample);
    }

    /**
     * The value's type is tied to the option's type parameter, so mismatches are caught at compile
     * time here but not through the raw override below.
     */
    public final <T> ImageRequestOptions setOption(com.a.a.c.i<T> option, T value) {
        return (ImageRequestOptions) super.a(option, value);
    }

    /**
     * Merges another options object into this one and keeps the result typed as
     * ImageRequestOptions.
     */
    public final ImageRequestOptions applyOptions(com.a.a.g.e options) {
        return (ImageRequestOptions) super.a(options);
    }

    public final ImageRequestOptions setCustomOption(i_2 updater) {
        return (ImageRequestOptions) super.a(updater);
    }

    public final ImageRequestOptions setPlaceholderResource(int placeholderResourceId) {
        return (ImageRequestOptions) super.a(placeholderResourceId);
    }

    public final ImageRequestOptions setDiskCacheStrategy(com.a.a.c.b.i diskCacheStrategy) {
        return (ImageRequestOptions) super.b(diskCacheStrategy);
    }

    public final ImageRequestOptions setDecodeFormat(com.a.a.c.h decodeFormat) {
        return (ImageRequestOptions) super.b(decodeFormat);
    }

    public final ImageRequestOptions transformBy(com.a.a.c.m<Bitmap> transformation) {
        return (ImageRequestOptions) super.b(transformation);
    }

    public final ImageRequestOptions setResourceClass(Class<?> resourceType) {
        return (ImageRequestOptions) super.b(resourceType);
    }

    public final ImageRequestOptions setSkipMemoryCache(boolean skip) {
        return (ImageRequestOptions) super.a(skip);
    }

    /**
     * clone shares the copy path with a(), so both give the same subclass copy.
     */
    @Override
    public Object clone() {
        return copyOptions();
    }

    @Override
    public com.a.a.g.e d() {
        return copyAutoClone();
    }

    public final ImageRequestOptions setErrorResource(int resourceId) {
        return (ImageRequestOptions) super.b(resourceId);
    }

    public final ImageRequestOptions setUseAnimation(boolean useAnimation) {
        return (ImageRequestOptions) super.b(useAnimation);
    }

    /**
     * From here on, each base signature is overridden only to narrow the returned type. None adds
     * behaviour of its own.
     */
    @Override
    public com.a.a.g.e a() {
        return copyOptions();
    }

    @Override
    public com.a.a.g.e e() {
        return copyDontTransform();
    }

    @Override
    public com.a.a.g.e j() {
        return copyOnlyRetrieveFromCache();
    }

    @Override
    public com.a.a.g.e i() {
        return copyFitCenter();
    }

    @Override
    public com.a.a.g.e h() {
        return copyCenterCrop();
    }

    @Override
    public com.a.a.g.e g() {
        return copyDontAnimate();
    }

    @Override
    public com.a.a.g.e a(float sizeMultiplier) {
        return setSizeMultiplier(sizeMultiplier);
    }

    @Override
    public com.a.a.g.e a(int width, int height) {
        return setOverrideSize(width, height);
    }

    @Override
    public com.a.a.g.e a(com.a.a.c.d.a.j downsampleStrategy) {
        return setDownsample(downsampleStrategy);
    }

    /**
     * Raw option and Object value reach the generic setter unchecked, so a wrong value type is not
     * caught at compile time.
     */
    @Override
    public com.a.a.g.e a(com.a.a.c.i option, Object value) {
        return setOption(option, value);
    }

    @Override
    public com.a.a.g.e a(com.a.a.g.e options) {
        return applyOptions(options);
    }

    @Override
    public com.a.a.g.e a(i_2 updater) {
        return setCustomOption(updater);
    }

    @Override
    public com.a.a.g.e a(int resourceId) {
        return setPlaceholderResource(resourceId);
    }

    @Override
    public com.a.a.g.e b(com.a.a.c.b.i diskCacheStrategy) {
        return setDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public com.a.a.g.e a(boolean skip) {
        return setSkipMemoryCache(skip);
    }

    @Override
    public com.a.a.g.e b(int resourceId) {
        return setErrorResource(resourceId);
    }

    @Override
    public com.a.a.g.e b(com.a.a.c.h decodeFormat) {
        return setDecodeFormat(decodeFormat);
    }

    @Override
    public com.a.a.g.e b(com.a.a.c.m transformation) {
        return transformBy(transformation);
    }

    @Override
    public com.a.a.g.e b(Class resourceClass) {
        return setResourceClass(resourceClass);
    }

    @Override
    public com.a.a.g.e b(boolean useAnimation) {
        return setUseAnimation(useAnimation);
    }

    @Override
    public com.a.a.g.e f() {
        return copyNoDecode();
    }
}
