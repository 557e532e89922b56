package com.jalrelix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Memory cache of decoded bitmaps (an eighth of the heap) for Volley's ImageLoader, and the
 * decoding and saving of the publish flow's pictures.
 */
public class BitmapCache implements ImageLoader.ImageCache {

    /** Longer side bound of revitionImageSize, in pixels. */
    private static final int REVISION_MAX_SIDE = 1000;

    LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }

    /**
     * Decodes the file subsampled by powers of two until both sides are at most 1000 px.
     */
    public Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot read image " + path);
        }
        int size = 1;
        while (options.outWidth / size > REVISION_MAX_SIDE || options.outHeight / size > REVISION_MAX_SIDE) {
            size *= 2;
        }
        options.inSampleSize = size;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + path);
        }
        return bitmap;
    }

    /**
     * Saves the bitmap as dtemp/img_<index>_<time>.jpg under external storage (the folder the
     * screens delete after uploading) and returns its path.
     */
    public static String saveBitmap(Bitmap bitmap, int index) {
        File dir = new File(Environment.getExternalStorageDirectory(), "dtemp");
        dir.mkdirs();
        File file = new File(dir, "img_" + index + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                throw new IOException("Cannot write image " + file.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file.getPath();
    }
}
