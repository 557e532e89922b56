/*
 * Shows a four-page swipe guide on the first run and refreshes service data in parallel. A
 * background thread fetches the URL list, stores it and applies it through SaveUtil. If the fetch
 * fails, it applies the previously stored list instead. It then hands back to the main thread to
 * request the scene list, which is stored as JSON when it has entries. Leaving the guide depends
 * only on the user: the start button on the last page opens MainActivity and finishes this
 * activity, whether or not the requests are done.
 */
package com.jalrelix.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.BaseApplication;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.ViewPagerAdapter;
import com.jalrelix.android.base.BaseActivity;
import com.jalrelix.android.bean.pull.Api;
import com.jalrelix.android.bean.pull.Scene;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    /**
     * Pages in display order. The start button lives on the last one, index 3.
     */
    private ArrayList<View> mList;
    private View viewFirst, viewSecond, viewThird, viewFour;
    private ImageView mStartBtn;

    /**
     * Given to the scene request. The response handler then stores whatever this list holds.
     */
    private List<Scene> tempSceneList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        initData();
        // The fetch runs on its own thread, so the guide is usable as soon as onCreate returns.
        getUrlList();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        viewFirst = inflater.inflate(R.layout.guide_viewone, null);
        viewSecond = inflater.inflate(R.layout.guide_viewtwo, null);
        viewThird = inflater.inflate(R.layout.guide_viewthree, null);
        viewFour = inflater.inflate(R.layout.guide_viewfour, null);

        mViewPager = (ViewPager) this.findViewById(R.id.viewpager);
        mList = new ArrayList<View>();
        mList.add(viewFirst);
        mList.add(viewSecond);
        mList.add(viewThird);
        mList.add(viewFour);
        mAdapter = new ViewPagerAdapter(mList);
        // The button is looked up in the fourth page's view, not in the activity layout, because
        // only that page contains it.
        mStartBtn = (ImageView) viewFour.findViewById(R.id.startBtn);
    }

    private void initData() {
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setAdapter(mAdapter);
        mStartBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startButton();
            }
        });
    }


    private void getUrlList(){
        // Network work stays off the main thread; only getScene is posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 拿到HttpClient对象，有了它才能操作get或者post方法
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    Api api = null;
                    // 封装请求类型
                    HttpGet mGet = new HttpGet(RequestUrl.GET_URL_LIST);
                    //token值
                    mGet.addHeader("TOKEN", SaveUtil.getIntance().getSaveUser("utoken"));
                    //uid值
                    mGet.addHeader("UID", SaveUtil.getIntance().getSaveUserInt("uid")+"");
                    //环境code值
                    mGet.addHeader("code_env", "production");
                    // Together with the stored token and uid, these headers tell the server the
                    // client type and API version. The uid is sent as its decimal text.
                    mGet.addHeader("DEVICE-TYPE", "android");
                    mGet.addHeader("API-VERSION", "3.0");
                    mGet.addHeader("User-Agent", BaseApplication.userAgent);
                    // 这里类似于配置
                    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
                    // 给client发送一个get方法
                    HttpResponse response = client.execute(mGet);
                    // Only a 200 reply is read. Any other status leaves api null, and the stored
                    // list is used below.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        // 拿到消息数据
                        String result = EntityUtils.toString(response.getEntity());
                        // 获取json对象
                        JSONObject jsonObject = new JSONObject(result);
                        // The body must be JSON with an int "code", and 0 means success. A missing
                        // "code" or "data" field throws, and the catch below then applies the
                        // stored list.
                        if (jsonObject.getInt("code") == 0) {
                            String data = jsonObject.getString("data");
                            if (!StringUtils.isEmpty(data)) {
                                // The raw string is stored before parsing. If parsing throws, the
                                // catch re-reads this same stored string.
                                SaveUtil.getIntance().setURLList(data);
                                Gson gson = new Gson();
                                api = gson.fromJson(data.toString(), Api.class);
                            }
                        }

                    }
                    // Example: a 500 reply leaves api null, so the list from the last good fetch
                    // is applied. If nothing was ever stored, no URL is updated.
                    if (api != null) {
                        SaveUtil.getIntance().updateNowUrl(api);
                    } else {
                        String data = SaveUtil.getIntance().getURLList();
                        if (!StringUtils.isEmpty(data)) {
                            Gson gson = new Gson();
                            Api mApi = gson.fromJson(data.toString(), Api.class);
                            SaveUtil.getIntance().updateNowUrl(mApi);
                        }

                    }

                } catch (Exception e) {
                    // Any exception, including a failure to connect within the 3000 ms connection
                    // timeout, ends by applying the stored list. A failure of that fallback is
                    // only logged.
                    e.printStackTrace();
                    try {
                        applySavedUrlList();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } finally {
                    // Releases the client's connections on every outcome.
                    client.getConnectionManager().shutdown();
                }
                // Reached after success, fallback or a caught exception, so the scene request
                // follows the URL step in each of these cases.
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getScene();
                    }
                });
            }
        }).start();
    }

    /**
     * Applies the last stored list, if one exists.
     */
    private void applySavedUrlList() {
        String data = SaveUtil.getIntance().getURLList();
        if (!StringUtils.isEmpty(data)) {
            SaveUtil.getIntance().updateNowUrl(new Gson().fromJson(data, Api.class));
        }
    }

    /**
     * Only fulfils the listener interface; page changes have no effect.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * 获取项目类型数据
     */
    public void getScene() {
        // The response object itself is never read. Only tempSceneList is stored, as a JSON array,
        // and only when it holds at least one entry. Errors are ignored, so the earlier stored
        // scene list stays as it was.
        GsonRequest<Scene> request = new GsonRequest<Scene>(RequestUrl.SCENE_LIST, tempSceneList, Scene.class, new Response.Listener<Scene>() {
            @Override
            public void onResponse(Scene scene) {
                if (tempSceneList.size() > 0) {
                    Gson gson = new Gson();
                    String json = gson.toJson(tempSceneList);
                    if (!StringUtils.isEmpty(json)) {
                        SaveUtil.getIntance().setSceneList(json);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        VolleyProxy.getInstance().add(request);
    }

    /**
     * 进入主界面
     */
    private void startButton() {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, com.jalrelix.android.MainActivity.class);
        startActivity(intent);
        // Replaces the default transition with the fade pair. It has to come right after
        // startActivity for the pair to apply.
        overridePendingTransition(R.anim.start_alpha_in, R.anim.start_alpha_out);
        // Finishing removes the guide from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
