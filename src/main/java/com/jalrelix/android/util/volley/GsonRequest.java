/*
 * Turns a Volley HTTP response whose JSON body carries code, msg and data into the caller's type,
 * and sends token, uid and client headers with each request. parseNetworkResponse unescapes HTML
 * entities, then on code 0 either fills the caller-supplied list from the data array and delivers
 * null, or parses data (for HasSubmit, the whole body) with Gson into mClass and delivers that to
 * the listener. Non-zero codes become VolleyErrors, and token errors also wipe the saved user
 * data. initContext must run first, because messages and the wiping use the static context.
 */
package com.jalrelix.android.util.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalrelix.android.BaseApplication;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.bean.pull.HasSubmit;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 类说明：可以直接解析json生成对象
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Receives the parsed object in deliverResponse; in list mode it receives null and the results
     * are in list.
     */
    private final Response.Listener<T> mListener;
    private Gson mGson;
    private Class<T> mClass;
    /**
     * Owned by the caller and filled in place; a non-null list selects list mode in
     * parseNetworkResponse.
     */
    private List<T> list;
    /**
     * Form parameters for Volley's request body; the list-only GET constructor leaves this null.
     */
    private Map<String, String> mMap;

    /**
     * Static, so one context serves every request; initContext sets it.
     */
    private static Context mContext;

    public static void initContext(Context context) {

        mContext = context;
    }

    /**
     * 拿url不用map
     *
     * @param url
     * @param clazz
     * @param listener
     * @param errorListener
     */
    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        // Delegates with an empty map, so getParams returns an empty map rather than null.
        this(Method.GET, new HashMap<String, String>(), url,
                clazz, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return this.mMap;
    }

    public GsonRequest(String url, List<T> objectList, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        L.e("@@@---url11 = " + url);
        this.mGson = new Gson();
        this.mClass = clazz;
        this.mListener = listener;
        this.list = objectList;
    }

    public GsonRequest(int method, Map<String, String> mapBean, String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        L.e("@@@---url = " + url + "--map = " + mapBean.toString());

        this.mMap = mapBean;
        this.mGson = new Gson();
        this.mClass = clazz;
        this.mListener = listener;
    }

    public GsonRequest(int method, Map<String, String> mapBean, String url, List<T> objectList,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        L.e("@@@---url 22 = " + url + "--map = " + mapBean.toString());

        this.mMap = mapBean;
        this.mGson = new Gson();
        this.list = objectList;
        this.mListener = listener;
    }

    public GsonRequest(int method, Map<String, String> mapBean, String url, List<T> objectList,
                       Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.mMap = mapBean;
        this.mGson = new Gson();
        this.mClass = clazz;
        this.list = objectList;
        this.mListener = listener;
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            L.e("@@@@@--json = " + jsonString);

            // &amp; is replaced after &lt; and &gt;, so "&amp;lt;" becomes "&lt;" and not "<";
            // &quot; becomes a backslash and quote, so it stays escaped inside JSON strings.
            jsonString = jsonString.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                    .replaceAll("&amp;", "&").replaceAll("&quot;", "\\\\\"");
            JSONObject response1 = new JSONObject(jsonString);
            // A missing or non-numeric code throws JSONException, which the catch below turns into
            // a ParseError.
            int code = response1.getInt("code");

            if (code == 0) {    //返回数据成功
                if (list != null) {    //如果list
                    // Cleared first so results replace earlier contents instead of adding to them;
                    // this runs on Volley's network thread, not the caller's.
                    list.clear();
                    JSONArray jarray = response1.getJSONArray("data");
                    // parseArray adds elements as it goes, so if the third of three fails, the
                    // list keeps two entries while a ParseError is returned.
                    if (parseArray(jarray.toString(), mClass) == null) {
                        return Response.error(new ParseError(response));
                    }
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    // org.json's get throws on a missing data key, which ends in a ParseError; an
                    // empty string or the success text means there is no payload, and null is
                    // delivered.
                    if (response1.get("data") == null || response1.get("data").equals("") ||
                            response1.get("data").equals("操作成功")) {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        // For HasSubmit the whole body, including code and msg, is parsed, not
                        // just data.
                        if (HasSubmit.class.getName().equals(mClass.getName())) {

                            return Response.success(mGson.fromJson(jsonString, mClass), HttpHeaderParser.parseCacheHeaders(response));
                        } else {
                            // Throws JSONException when data is an array or a scalar not matched
                            // above.
                            JSONObject jobj = response1.getJSONObject("data");

                            return Response.success(mGson.fromJson(jobj.toString(), mClass), HttpHeaderParser.parseCacheHeaders(response));
                        }
                    }
                }
            } else if (code == ConstantString.PHONE_BIND || code == ConstantString.PHONE_LOGIN) {
                // The code is put in front of the message with no separator, e.g. code 12 and msg
                // "abc" give "12abc".
                return Response.error(new VolleyError(code + response1.getString("msg")));
            } else if (code == ConstantString.TOKEN_ERROR || code == ConstantString.TOKEN_OUTDATE) {
                // Read before the clearing calls, so the decision to show a message reflects the
                // state before this response.
                boolean wasLogin = SaveUtil.getIntance().isLogin();
                SaveUtil.getIntance().clearUser();
                SaveUtil.getIntance().cleanReleaseInfoBean(mContext);
                SaveUtil.getIntance().clearObjectList(mContext);

                if (wasLogin) {
                    showErrorToast(code, response1.getString("msg"));
                }
                return Response.error(new VolleyError(response1.getString("msg")));
            } else {
                // Any other non-zero code shows its message and fails the request.
                showErrorToast(code, response1.getString("msg"));

                return Response.error(new VolleyError(response1.getString("msg")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            return Response.error(new ParseError(je));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    /**
     * 回调错误信息
     *
     * @param code
     * @param msg
     */
    public void showErrorToast(final int code, final String msg) {

        // Runs on a fresh thread that sleeps 400 ms, then prepares its own Looper, which Android's
        // Toast requires.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                    Looper.prepare();
                    Tools.ToastMessageByCode(mContext, code, msg);
                    // The toast needs this looper while it shows; the thread ends after that.
                    final Looper looper = Looper.myLooper();
                    new Handler(looper).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            looper.quit();
                        }
                    }, 4000);
                    // Blocks here, running the thread's messages, until the quit posted for 4000
                    // ms later.
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Built fresh on each call, so token and uid are read from SaveUtil when the request is
        // sent.
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("TOKEN", SaveUtil.getIntance().getSaveUser("utoken"));
        // Concatenated with an empty string to turn the int uid into header text.
        headMap.put("UID", "" + SaveUtil.getIntance().getSaveUserInt("uid"));
        headMap.put("code_env", "production");
        headMap.put("DEVICE-TYPE", "android");
        headMap.put("API-VERSION", "3.0");
        headMap.put("User-Agent", BaseApplication.userAgent);
        return headMap;
    }


    /**
     * If the text isn't a JSON array, jsonAr stays null and the loop throws, so the catch returns
     * null; each element goes through Gson with the given raw class and an unchecked cast.
     */
    private List<T> parseArray(String json, Class clazz) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonEl = parser.parse(json);
            JsonArray jsonAr = null;

            if (jsonEl.isJsonArray()) {
                jsonAr = jsonEl.getAsJsonArray();
            }
            for (JsonElement object : jsonAr) {
                list.add((T) mGson.fromJson(object, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Volley calls this on its delivery thread, which is the main thread for a queue from
     * Volley.newRequestQueue.
     */
    @Override
    protected void deliverResponse(T response) {

        mListener.onResponse(response);
    }

    /**
     * Static and shared; dismissNetWorkTip closes it only when it exists and is showing.
     */
    static CommonTipsDialog dialog;

    public static void dismissNetWorkTip(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
