package com.jalrelix.android.bean.Image;

/**
 * A picture file to upload with its width and height; whstr keeps the "w=..&h=.." part of the
 * URL it was downloaded from.
 */
public class ImageInfoBean {
    private String path;
    private String whstr;
    private int w;
    private int h;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setWhstr(String whstr) {
        this.whstr = whstr;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }
}
