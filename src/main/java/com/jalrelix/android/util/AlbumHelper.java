/*
 * Keeps one lazily created helper holding the application's ContentResolver, which init must set
 * before buildImagesBucketList queries MediaStore. The query walks every picture, newest-modified
 * first. It groups them by bucket id into insertion-ordered buckets, then flattens those back into
 * one list.
 */
package com.jalrelix.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jalrelix.android.bean.ImageBucket;
import com.jalrelix.android.bean.Image.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the device's pictures from MediaStore for the album screens.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver cr;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /**
     * Only the first call sets the resolver. Using the application context keeps no activity alive
     * in the static instance.
     */
    public void init(Context context) {
        if (cr == null) {
            cr = context.getApplicationContext().getContentResolver();
        }
    }

    /**
     * Groups the pictures into their folders (buckets), the folder of the newest picture first and
     * each folder newest first, and returns them as one list in that order.
     */
    public ArrayList<ImageItem> buildImagesBucketList() {
        Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        // Sorting by DATE_MODIFIED descending makes both bucket order and in-bucket order newest
        // first, because each bucket is created when its first, and newest, picture is met.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column indexes follow the columns array: 0 is the id, 1 the bucket id, 2 the
                    // bucket name and 3 the file path.
                    String bucketId = cursor.getString(1);
                    ImageBucket bucket = buckets.get(bucketId);
                    // The first row of a bucket creates it and fixes its name. For example, rows
                    // A1, B1, A2 give buckets A then B, and the list A1, A2, B1.
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = cursor.getString(2);
                        bucket.imageList = new ArrayList<ImageItem>();
                        buckets.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.setImageId(cursor.getString(0));
                    item.setImagePath(cursor.getString(3));
                    bucket.imageList.add(item);
                    bucket.count++;
                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                cursor.close();
            }
        }
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        for (ImageBucket bucket : buckets.values()) {
            images.addAll(bucket.imageList);
        }
        return images;
    }
}
