/*
 * Glide request options whose setters all return ImageRequestOptions, so a chain keeps the subtype
 * when it is used as the manager's defaults. Each named final method calls the superclass setter
 * and casts the result. Overrides further down send the standard Glide names through those named
 * methods, which gives the path override, then named method, then super. Because the named methods
 * call super and not the overridden names, the path never loops. The class is final, so every cast
 * targets exactly this type.
 */
package ir.evvovik.music.awatar.Utility;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

// Options whose calls return this type, so chained calls keep it.
public final class ImageRequestOptions extends RequestOptions implements Cloneable{

    /**
     * This calls super.clone directly; calling clone() here would recurse, since clone delegates
     * back to this method.
     */
    public final ImageRequestOptions copyOptions(){
        return (ImageRequestOptions) super.clone();
    }

    /**
     * Goes with the autoClone override below, which routes through here so the superclass's
     * autoClone result is cast to this type.
     */
    public final ImageRequestOptions copyAutoClone(){
        return (ImageRequestOptions) super.autoClone();
    }

    public final ImageRequestOptions copyDontTransform(){
        return (ImageRequestOptions) super.dontTransform();
    }

    /**
     * Despite the name, this only calls disallowHardwareConfig; it changes no other decode
     * setting.
     */
    public final ImageRequestOptions copyNoDecode() {
        return (ImageRequestOptions) super.disallowHardwareConfig();
    }

    public final ImageRequestOptions copyDontAnimate() {
        return (ImageRequestOptions) super.dontAnimate();
    }

    public final ImageRequestOptions copyCenterCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    public final ImageRequestOptions copyFitCenter() {
        return (ImageRequestOptions) super.fitCenter();
    }

    /**
     * This always passes true, so this method cannot turn the flag off; use the inherited
     * onlyRetrieveFromCache(false) for that.
     */
    public final ImageRequestOptions copyOnlyRetrieveFromCache() {
        return (ImageRequestOptions) super.onlyRetrieveFromCache(true);
    }

    /**
     * Each set or copy method with a matching override below is the target of that override, so
     * changing one of them changes both call paths.
     */
    public final ImageRequestOptions setSizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final ImageRequestOptions setOverrideSize(int width, int height) {
        return (ImageRequestOptions) super.override(width, height);
    }

    public final ImageRequestOptions setDownsample(DownsampleStrategy downsample) {
        return (ImageRequestOptions) super.downsample(downsample);
    }

    /**
     * The generic T ties the value's type to the option's type at compile time, for example an
     * Option<Boolean> only accepts a Boolean.
     */
    public final <T> ImageRequestOptions setOption(Option<T> option, T value) {
        return (ImageRequestOptions) super.set(option, value);
    }

    /**
     * This merges the values set on the given options into this one. ImageRequestManager uses it
     * to turn a plain RequestOptions into this type.
     */
    public final ImageRequestOptions applyOptions(BaseRequestOptions<?> options) {
        return (ImageRequestOptions) super.apply(options);
    }

    /**
     * This sets the request Priority; no other option is touched.
     */
    public final ImageRequestOptions setCustomOption(Priority updater) {
        return (ImageRequestOptions) super.priority(updater);
    }

    public final ImageRequestOptions setPlaceholderResource(int placeholderResourceId) {
        return (ImageRequestOptions) super.placeholder(placeholderResourceId);
    }

    public final ImageRequestOptions setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final ImageRequestOptions setDecodeFormat(DecodeFormat decodeFormat) {
        return (ImageRequestOptions) super.format(decodeFormat);
    }

    /**
     * Takes only a Bitmap transformation, which matches the transform override below.
     */
    public final ImageRequestOptions transformBy(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    /**
     * Passes the class to the superclass decode, which sets the resource class to decode into.
     */
    public final ImageRequestOptions setResourceClass(Class<?> resourceType) {
        return (ImageRequestOptions) super.decode(resourceType);
    }

    public final ImageRequestOptions setSkipMemoryCache(boolean skip) {
        return (ImageRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * clone shares the copy path with copyOptions, so both give the same subclass copy.
     */
    @Override
    public RequestOptions clone() {
        return copyOptions();
    }

    @Override
    public RequestOptions autoClone() {
        // This routes through copyAutoClone, so the superclass autoClone runs once and its result
        // keeps this type.
        return copyAutoClone();
    }

    public final ImageRequestOptions setErrorResource(int resourceId) {
        return (ImageRequestOptions) super.error(resourceId);
    }

    public final ImageRequestOptions setUseAnimation(boolean useAnimation) {
        return (ImageRequestOptions) super.useAnimationPool(useAnimation);
    }

    /**
     * The overrides from here on declare RequestOptions as the return type, so callers using the
     * standard names see that static type, though the object returned is this subclass.
     */
    @Override
    public RequestOptions dontTransform() {
        return copyDontTransform();
    }

    @Override
    public RequestOptions fitCenter() {
        return copyFitCenter();
    }

    @Override
    public RequestOptions centerCrop() {
        return copyCenterCrop();
    }

    @Override
    public RequestOptions dontAnimate() {
        return copyDontAnimate();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return setSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return setOverrideSize(width, height);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return setDownsample(downsampleStrategy);
    }

    /**
     * Overriding apply means any merge through the standard name, including one Glide makes
     * itself, takes the applyOptions path.
     */
    @Override
    public RequestOptions apply(BaseRequestOptions<?> options) {
        return applyOptions(options);
    }

    @Override
    public RequestOptions priority(Priority updater) {
        return setCustomOption(updater);
    }

    @Override
    public RequestOptions placeholder(int resourceId) {
        return setPlaceholderResource(resourceId);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return setDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skip) {
        return setSkipMemoryCache(skip);
    }

    @Override
    public RequestOptions error(int resourceId) {
        return setErrorResource(resourceId);
    }

    @Override
    public RequestOptions format(DecodeFormat decodeFormat) {
        return setDecodeFormat(decodeFormat);
    }

    /**
     * The parameter is Transformation<Bitmap>, matching transformBy; other transform overloads go
     * straight to the superclass.
     */
    @Override
    public RequestOptions transform(Transformation<Bitmap> transformation) {
        return transformBy(transformation);
    }

    @Override
    public RequestOptions decode(Class<?> resourceClass) {
        return setResourceClass(resourceClass);
    }

    @Override
    public RequestOptions useAnimationPool(boolean useAnimation) {
        return setUseAnimation(useAnimation);
    }

}
