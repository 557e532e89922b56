/*
 * Holds a code, a message and a list of ImageBean entries, each a file and src string pair.
 */
package com.jalrelix.android.bean.Image;

import java.util.List;

public class ImageOrVoiceDataBean {
    public int code;
    public String msg;
    public List<ImageBean> data;

    public class ImageBean{
        public String file;
        public String src;
    }
}
