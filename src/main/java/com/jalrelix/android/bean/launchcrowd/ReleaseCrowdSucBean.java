/*
 * Holds a code, a message and one ProjectData with the project's money, day, count, time, share
 * and status fields. The inner classes are non-static, so each ExtraReson or User instance belongs
 * to an enclosing ProjectData, and each ProjectData belongs to an outer bean.
 */
package com.jalrelix.android.bean.launchcrowd;

import java.util.List;

public class ReleaseCrowdSucBean {

    public int code;
    public String msg;

    public ProjectData data;
   public class ProjectData{
        public int project_id;
        public String title;
        public String desc;
        public int target_money;
        public String audio_url;
        public int total_money;
        public int target_day;
        public int support_count;
        public String ctime;
        public String endtime;
        public long ctime_orig;
        public long updatetime;
        public String share_url;
        public int is_del;
        public ExtraReson extra;
        public String ctimeH;
        public int status;
        public int uid;
        public User user;
        public int is_hide;
        /**
         * A plain list of strings, null until assigned.
         */
        public List<String> thumbs;


       public class ExtraReson{
            public String delete_reason;
        }


       public class User{
            public int uid;
            public String avatar;
            public String uname;
        }
    }


}
