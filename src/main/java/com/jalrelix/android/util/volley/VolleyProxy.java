package com.jalrelix.android.util.volley;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.util.BitmapCache;
import com.jalrelix.android.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Funnels the app's GsonRequests into one shared Volley RequestQueue through a singleton that is
 * created on first use. init must run before add, because add reads the static context and queue
 * that init sets. add first checks connectivity. When online, it may show the activity's loading
 * view and then enqueues the request; when offline, it hands the no-network error straight to the
 * request's error listener and shows a tips dialog instead of queueing. formatUrl builds
 * URL-encoded query strings for GET addresses.
 */
public class VolleyProxy {
	private static VolleyProxy instance;
	public static final String SD_CARD = Environment.getExternalStorageDirectory().getPath();

	private static Context mContext;

	public void add(GsonRequest<?> request) {
		add(request, null);
	}

	public void add(GsonRequest<?> request, MyBaseActivity activity) {
		add(request,activity, null);
	}

	/**
	 * A null activity skips the loading view; a null loadingMessage uses the activity's default
	 * one.
	 */
	public void add(GsonRequest<?> request, MyBaseActivity activity, String loadingMessage) {
		if (NetUtil.isNetAvailable(mContext)) {
			if (activity != null) {
				if (loadingMessage != null) {
					activity.showLoading(loadingMessage);
				} else {
					activity.showLoading();
				}
			}
			// 30 s initial timeout and one retry; on a retry Volley adds the timeout times the 1.0
			// multiplier, so the second attempt gets 60 s.
			request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
			requestQueue.add(request);
		} else {
			// Delivered at once on the calling thread, without going through the queue.
			request.deliverError(new VolleyError(mContext.getResources().getString(R.string.no_net_tip)));
			CommonTipsDialog.showDialog(mContext, mContext.getResources().getString(R.string.no_net_tip),R.mipmap.icon_failure);
		}
	}

	public void add(GsonRequest<?> request, MainActivity activity, String loadingMessage) {
		if (NetUtil.isNetAvailable(mContext)) {
			if (activity != null) {
				if (loadingMessage != null) {
					activity.showLoading(loadingMessage);
				} else {
					activity.showLoading();
				}
			}
			// Sets no retry policy, so the request keeps the one it already has.
			requestQueue.add(request);
		} else {
			request.deliverError(new VolleyError(mContext.getResources().getString(R.string.no_net_tip)));
			CommonTipsDialog.showDialog(mContext, mContext.getResources().getString(R.string.no_net_tip),R.mipmap.icon_failure);
		}
	}

	private VolleyProxy() {
	}

	public static VolleyProxy getInstance() {
		if (VolleyProxy.instance == null) {
			Log.i("proxylog", "init vollyproxy");
			VolleyProxy.instance = new VolleyProxy();
		}
		return VolleyProxy.instance;
	}

	public static RequestQueue requestQueue;

	/**
	 * 初始化请求队列
	 */
	public RequestQueue init(Context context) {
		mContext = context;
		// Created only on the first init; later calls just replace mContext.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return null;
	}

	/**
	 * 将Map结构的参数表转换成字符串
	 * 
	 * @param uri
	 * @param params
	 * @return
	 */
	public String formatUrl(String uri, Map<String, String> params) {
		// Null or empty params return uri unchanged. For uri "a" and {k: "x y"} this gives
		// "a?k=x+y", because URLEncoder writes a space as "+"; pair order follows the map's
		// iteration order.
		if (params != null && params.size() > 0) {
			String charset = "UTF-8";
			StringBuilder encodedParams = new StringBuilder();
			try {
				for (Map.Entry<String, String> param : params.entrySet()) {
					encodedParams.append(URLEncoder.encode(
							param.getKey(), charset));
					encodedParams.append('=');
					encodedParams.append(URLEncoder.encode(
							param.getValue(), charset));
					encodedParams.append('&');
				}
				String retval = uri + "?" + encodedParams.toString();
				// Each pair ends in "&", so the last one is cut here.
				if (retval.endsWith("&")) {
					return retval.substring(0, retval.length() - 1);
				}
				return retval;
			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException("Encoding not supported: " + charset,
						uee);
			}
		}
		return uri;
	}

	private void loadImageByVolley(Context context) {
		RequestQueue que = Volley.newRequestQueue(context);
		ImageLoader imageLoader = new ImageLoader(
				que, new BitmapCache());
	}

	private void showImageByNetworkImageView(Context context, String url,
			NetworkImageView networkImageView) {
	}
}
