package com.jalrelix.android;

import android.app.Application;
import android.content.Context;

import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageDisplayUtil;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the process-wide services before any screen opens: the user preferences file, the
 * image loader and the request queue. Splash, Start and a cold-started WXEntryActivity send
 * requests before MainActivity exists.
 */
public class BaseApplication extends Application {

	/**
	 * Never null: FirstActivity uses it as a SharedPreferences key.
	 */
	public static String versionName;
	/**
	 * Sent as the User-Agent header, e.g. "Dalvik/2.1.0 (Linux; ...) android-jalrelix-3.3.2".
	 */
	public static String userAgent;
	public static Context mContext;

	public static final String USER_FILE = "user";

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		versionName = Tools.getVersionName(this);
		if (versionName == null) {
			versionName = BuildConfig.VERSION_NAME;
		}
		String agent = System.getProperty("http.agent");
		userAgent = (agent == null ? "" : agent) + ConstantString.UA_SUFFIX + versionName;

		SaveUtil.getIntance().setContext(this, USER_FILE);
		SaveUtil.getIntance().initAllSaveData();

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ImageDisplayUtil.getInstance().init(this);

		VolleyProxy.getInstance().init(this);
		GsonRequest.initContext(this);
	}
}
