/*
 * Sends authenticated POST requests to a server and fetches images. Every upload method adds the
 * same headers: the token and uid from SaveUtil plus fixed environment, device, API version and
 * user-agent values. Each one returns the response body for status 200, returns an empty string
 * for any other status, and lets network exceptions propagate. The multi-file and form overloads
 * use the org.apache.http client, the single-file overloads use commons-httpclient, and the map
 * overload converts its entries before delegating to the form overload.
 */
package com.jalrelix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalrelix.android.BaseApplication;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 用apache的httpclient方式实现上传功能
 */
public class UploadPicUtil {
	public static String sendDataByHttpClientPost(String url, String params, List<java.io.File> files)
			throws Exception {
		MultipartEntity entity = new MultipartEntity();
		for (int i = 0; i < files.size(); i++) {
			// Parts are named "file" + index + "1", so the first file is file01 and the third is
			// file21; an empty list sends a multipart body with no parts.
			entity.addPart("file" + i + "1", new FileBody(files.get(i)));
		}

		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		post.addHeader("TOKEN", SaveUtil.getIntance().getSaveUser("utoken"));
		post.addHeader("UID", "" + SaveUtil.getIntance().getSaveUserInt("uid"));
		post.addHeader("code_env", "production");
		post.addHeader("DEVICE-TYPE", "android");
		post.addHeader("API-VERSION", "3.0");
		post.addHeader("User-Agent", BaseApplication.userAgent);

		post.setEntity(entity);
		try {
			HttpResponse response = client.execute(post);

			int statusCode = response.getStatusLine().getStatusCode();
			L.e("statusCode",statusCode+"");
			// 若状态码为200 ok
			if (statusCode == 200) {
				// 取出回应字串
				String result = EntityUtils.toString(response.getEntity());
				L.e("result=","result="+result);
				return result;
			}
			return "";
		} finally {
			// Shutting down in finally releases the connection on every path, which is why the
			// body is read inside the try before returning.
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Wraps the path in a File and delegates to the commons-httpclient overload below.
	 */
	public static String sendDataByHttpClientPost(String url, String path)
			throws Exception {
		return sendDataByHttpClientPost(url, new File(path));
	}

	public static String sendDataByHttpClientPost(String url, File file)
			throws Exception {
		Part[] parts = { new FilePart("file", file) };
		PostMethod filePost = new PostMethod(url);
		filePost.addRequestHeader("TOKEN", SaveUtil.getIntance().getSaveUser("utoken"));
		filePost.addRequestHeader("UID",
				SaveUtil.getIntance().getSaveUserInt("uid") + "");
		filePost.addRequestHeader("code_env", "production");
		filePost.addRequestHeader("DEVICE-TYPE", "android");
		filePost.addRequestHeader("API-VERSION", "3.0");
		filePost.addRequestHeader("User-Agent", BaseApplication.userAgent);
		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost
				.getParams()));

		org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
		// 10s超时
		client.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
		try {
			int status = client.executeMethod(filePost);
			if (status == 200) {
				// 正常读回数据
				String response = new String(filePost.getResponseBodyAsString());
				return response;
			} else {
				return "";
			}
		} finally {
			// releaseConnection in finally returns the connection whether execution succeeds or
			// throws.
			filePost.releaseConnection();
		}
	}

	public static String sendDataByHttpClientPost(String url, Map<String, String> map)
			throws Exception {
		ArrayList<BasicNameValuePair> nameValuePair = new ArrayList<>();
		if (map != null) {
			Set<String> key = map.keySet();
			// A null map sends an empty form; a null value becomes the text "null" through
			// String.valueOf.
			for (Iterator<String> it = key.iterator(); it.hasNext();) {
				String s = it.next();
				BasicNameValuePair pair = new BasicNameValuePair(s, String
						.valueOf(map.get(s)));
				nameValuePair.add(pair);
			}
		}
		// Resolves to the List overload below, because the ArrayList matches List<? extends
		// NameValuePair>, not back to this Map overload.
		return sendDataByHttpClientPost(url, nameValuePair);
	}

	/**
	 * The body is form-encoded as UTF-8.
	 */
	public static String sendDataByHttpClientPost(String url,
                                                  List<? extends org.apache.http.NameValuePair> nameValuePairs) throws Exception {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		post.addHeader("TOKEN", SaveUtil.getIntance().getSaveUser("utoken"));
		post.addHeader("UID", "" + SaveUtil.getIntance().getSaveUserInt("uid"));
		post.addHeader("code_env", "production");
		post.addHeader("DEVICE-TYPE", "android");
		post.addHeader("API-VERSION", "3.0");
		post.addHeader("User-Agent", BaseApplication.userAgent);

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,
				"UTF-8");
		post.setEntity(entity);
		try {
			HttpResponse resp = httpClient.execute(post);

			if (resp.getStatusLine().getStatusCode() == 200)
				return EntityUtils.toString(resp.getEntity());
			else
				return "";
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reads the URL with a 6000 ms connect timeout and decodes the body. Any exception, such as a
	 * bad URL or a failed connection, is logged and null is returned, and BitmapFactory also
	 * yields null for an undecodable body.
	 */
	public static Bitmap getHttpBitmap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;

	}

}
