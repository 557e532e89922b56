/*
 * Wraps the shared Universal Image Loader instance with five display presets that differ only in
 * their loading, empty-URI and failure placeholders. getInstance returns a lazily created
 * singleton. init must run on it before any get* method, because until then the loader, the
 * presets and the listener are all null. Every display call passes the same listener, which sets
 * the bitmap itself and fades it in only the first time a given URI is shown in the process.
 */
package com.jalrelix.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalrelix.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageDisplayUtil {
    private Context mContext;
    private ImageLoader mImageLoader;
    private ImageLoadingListenerImpl mImageLoadingListenerImpl;
    private DisplayImageOptions mDisplayImageOptions;
    private DisplayImageOptions mDisplayImageOptionsThumbs;
    private DisplayImageOptions mDisplayImageDynamic;
    private DisplayImageOptions mDisplayImageOptionsBig;
    private DisplayImageOptions mDisplayImageOptionsThumbsNoLoading;

    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static ImageDisplayUtil imageDisplayUtil;

    public ImageDisplayUtil() {
        super();
    }

    /**
     * Each call rebuilds all five presets and a new listener, while the static displayedImages
     * list keeps its contents. RGB_565 uses two bytes per pixel, so a 480x720 bitmap takes 691,200
     * bytes rather than 1,382,400 with ARGB_8888.
     */
    public void init(Context context) {
        this.mContext = context;
        mImageLoader = ImageLoader.getInstance();
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.bg_default)
                .showImageForEmptyUri(R.mipmap.bg_default)
                .showImageOnFail(R.mipmap.bg_default)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisc(true)
                .build();
        // Sets no loading placeholder and passes null instead of a resource for empty and failed
        // URIs, so no placeholder drawable is supplied in those cases.
        mDisplayImageOptionsBig = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisc(true)
                .build();
        mDisplayImageOptionsThumbs = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.bg_defaultavatar)
                .showImageForEmptyUri(R.mipmap.bg_defaultavatar)
                .showImageOnFail(R.mipmap.bg_defaultavatar)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisc(true)
                .build();
        // Shows a loading image but, like the big preset, supplies no drawable for empty or failed
        // URIs.
        mDisplayImageDynamic = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.img_default_loading)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisc(true)
                .build();
        // Same avatar placeholder as the thumbs preset for empty and failed URIs, but no
        // placeholder is set while loading.
        mDisplayImageOptionsThumbsNoLoading = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.mipmap.bg_defaultavatar)
                .showImageOnFail(R.mipmap.bg_defaultavatar)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisc(true)
                .build();
        mImageLoadingListenerImpl = new ImageLoadingListenerImpl();
    }

    public static ImageDisplayUtil getInstance() {
        // The instance returned here has null fields until init is called on it.
        if (imageDisplayUtil == null) {
            imageDisplayUtil = new ImageDisplayUtil();
        }
        return imageDisplayUtil;
    }

    /**
     * 展示图片
     *
     * @param uri       图片链接地址 可为网络地址或者本地地址
     * @param imageView 显示图片的控件
     */
    public void getImage(String uri, ImageView imageView) {
        mImageLoader.displayImage(uri, imageView, mDisplayImageOptions, mImageLoadingListenerImpl);
    }

    /**
     * 高清大图
     *
     * @param uri       图片链接地址 可为网络地址或者本地地址
     * @param imageView 显示图片的控件
     */
    public void getOnebigImage(String uri, ImageView imageView) {
        mImageLoader.displayImage(uri, imageView, mDisplayImageOptionsBig, mImageLoadingListenerImpl);

    }

    /**
     * 显示用户图片缩略图
     *
     * @param uri       图片链接地址 可为网络地址或者本地地址
     * @param imageView 显示图片的控件
     */
    public void getthumbsImage(String uri, ImageView imageView) {
        mImageLoader.displayImage(uri, imageView, mDisplayImageOptionsThumbs, mImageLoadingListenerImpl);
    }

    /**
     * 发布动态 动态图片展示
     */
    public void getDynamicImage(String uri, ImageView imageView) {
        mImageLoader.displayImage(uri, imageView, mDisplayImageDynamic, mImageLoadingListenerImpl);
    }

    public void getthumbsImageNoLoading(String uri, ImageView imageView) {
        mImageLoader.displayImage(uri, imageView, mDisplayImageOptionsThumbsNoLoading, mImageLoadingListenerImpl);
    }


    /**
     * 清除所有缓存
     */
    public void clearCache() {
        // The guard covers calls made before init, when mImageLoader is still null. The memory
        // cache is cleared before the disk cache. displayedImages is left untouched, so URIs
        // already shown will not fade in again.
        if (mImageLoader != null) {
            mImageLoader.clearMemoryCache();
            mImageLoader.clearDiskCache();
        }
    }


    public static class ImageLoadingListenerImpl extends SimpleImageLoadingListener {
        /**
         * Static, so every listener instance shares it. It is wrapped by
         * Collections.synchronizedList, which serializes single add and contains calls coming from
         * loader threads. It grows by one entry per distinct URI and is never trimmed.
         */
        public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        public ImageLoadingListenerImpl() {
            super();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // The cast holds for every get* method above, since each one passes an ImageView.
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(loadedImage);
                // 仅首次显示时播放渐入动画
                if (!displayedImages.contains(imageUri)) {
                    // The fade lasts 150 milliseconds. A URI shown twice fades on the first
                    // display, is recorded, and appears at once on the second.
                    FadeInBitmapDisplayer.animate(imageView, 150);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
