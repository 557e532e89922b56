package com.jalrelix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jalrelix.android.bean.Image.ImageInfoBean;
import com.jalrelix.android.bean.Image.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos picked for the publish flow, shared by the album, preview and publish screens.
 * tempSelectBitmap serves the launch screen, tempSelectBitmapUpdate the update, verify, challenge
 * and group-certification screens; imageInfoBeans holds the compressed copies about to be uploaded.
 */
public class Bimp {

    public static int max = 0;

    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

    public static ArrayList<ImageItem> tempSelectBitmapUpdate = new ArrayList<ImageItem>();

    public static ArrayList<ImageInfoBean> imageInfoBeans = new ArrayList<ImageInfoBean>();

    /** Longer side of an uploaded image, in pixels. */
    private static final int UPLOAD_MAX_SIDE = 1280;

    private static final int UPLOAD_QUALITY = 80;

    /**
     * Decodes the image subsampled to fit the preview bound (480 x 720), or null if it cannot be
     * read.
     */
    public static Bitmap decodeBitmapFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight,
                ConstantString.PREVIEW_IMAGE_MAX_WIDTH, ConstantString.PREVIEW_IMAGE_MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes a JPEG copy of each image, its longer side at most 1280 px, into the dtemp folder
     * that the screens delete after uploading. Each bean carries the copy's path and its size. An
     * image that cannot be read keeps its own path and a 0x0 size.
     */
    public static List<ImageInfoBean> copressImage(List<ImageItem> items) {
        List<ImageInfoBean> beans = new ArrayList<ImageInfoBean>();
        File dir = new File(Environment.getExternalStorageDirectory(), "dtemp");
        dir.mkdirs();
        for (int i = 0; i < items.size(); i++) {
            String source = items.get(i).getImagePath();
            ImageInfoBean bean = new ImageInfoBean();
            bean.setPath(source);
            Bitmap bitmap = decodeToFit(source, UPLOAD_MAX_SIDE);
            if (bitmap != null) {
                File out = new File(dir, "upload_" + i + "_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream os = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, os);
                    bean.setPath(out.getPath());
                    bean.setW(bitmap.getWidth());
                    bean.setH(bitmap.getHeight());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap.recycle();
            }
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Subsamples, then scales so that the longer side is at most maxSide.
     */
    private static Bitmap decodeToFit(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSide, maxSide);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            return bitmap;
        }
        float scale = maxSide / (float) longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * The largest power of two that keeps both sides at or above the bound, e.g. 4000x3000 into
     * 480x720 gives 4.
     */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int size = 1;
        while (width / (size * 2) >= maxWidth && height / (size * 2) >= maxHeight) {
            size *= 2;
        }
        return size;
    }
}
