/*
 * Holds a code, a message and an UpdateData whose project_id and project_update_id are strings
 * while uid is an int; images lists OneImage entries with src, w and h.
 */
package com.jalrelix.android.bean.launchcrowd;

import java.util.List;

public class UpdateCrowdBean {


    public int code;
    public String msg;

    public UpdateData data;
   public class UpdateData{
        public String project_id;
        public int uid;
        public String project_update_id;
        public String content;
        public long ctime;
        public String ctimeH;

        public List<OneImage> images;

       public class OneImage{
            public String src;
            public int w;
            public int h;
        }
}

}
