package com.jalrelix.android.bean.Image;

import android.graphics.Bitmap;

/**
 * A picked or downloaded picture: its id, its file path and, when already decoded, its bitmap.
 */
public class ImageItem {
    private String imageId;
    private String imagePath;
    private Bitmap bitmap;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
