/*
 * Shows the launch image, then moves to MainActivity when two things are done: a one-second timing
 * animation has ended and the scene request has answered. It also moves after three seconds at the
 * latest. Like the guide screen, it fetches the URL list on a background thread, falls back to the
 * stored list, and then requests the scene list on the main thread. isGetURLFinished and isAnimEnd
 * record which of the two events has happened, so whichever finishes second triggers the switch.
 * isToMain limits the switch to a single time.
 */
package com.jalrelix.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.BaseApplication;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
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

public class StartActivity extends BaseActivity {

    private ImageView mImage;
    /**
     * Set when the scene request answers, whether with success or error. Since the scene request
     * runs only after the URL step, this flag marks the end of both.
     */
    private boolean isGetURLFinished = false;
    /**
     * Set only when the animation ends before the request answers. If the request answered first,
     * the animation handler switches at once instead.
     */
    private boolean isAnimEnd = false;
    private boolean isToMain = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mImage = (ImageView) findViewById(R.id.startImge);
        getUrlList();
        startAnim();
        // Upper bound: after 3000 ms the screen leaves even if neither flag is set, for example
        // when the request hangs.
        handler.sendEmptyMessageDelayed(0, 3000);

    }

    /**
     * Created in a field initializer while the activity is built, so its messages run on the main
     * thread along with the animation listener.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the work once the switch has happened; toMainActivity repeats the check
            // itself.
            if (!isToMain) {
                toMainActivity();
            }
        }
    };


    /**
     * Same fetch as on the guide screen. The URL list is taken from a successful reply with code
     * 0, or else from the stored copy, and getScene is posted to the main thread afterwards.
     */
    private void getUrlList() {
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
                    mGet.addHeader("UID", SaveUtil.getIntance().getSaveUserInt("uid") + "");
                    //环境code值
                    mGet.addHeader("code_env", "production");
                    mGet.addHeader("DEVICE-TYPE", "android");
                    mGet.addHeader("API-VERSION", "3.0");
                    mGet.addHeader("User-Agent", BaseApplication.userAgent);
                    // 这里类似于配置
                    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
                    // 给client发送一个get方法
                    HttpResponse response = client.execute(mGet);
                    // Any status other than 200 leaves api null and falls through to the stored
                    // list.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        // 拿到消息数据
                        String result = EntityUtils.toString(response.getEntity());
                        // 获取json对象
                        JSONObject jsonObject = new JSONObject(result);
                        // A body without an int "code" or a string "data" throws, which sends
                        // control to the catch fallback.
                        if (jsonObject.getInt("code") == 0) {
                            String data = jsonObject.getString("data");
                            if (!StringUtils.isEmpty(data)) {
                                SaveUtil.getIntance().setURLList(data);
                                Gson gson = new Gson();
                                api = gson.fromJson(data.toString(), Api.class);
                            }
                        }

                    }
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
                    e.printStackTrace();
                    try {
                        // The catch applies the stored list just as a failed reply does, so a
                        // timeout and an error status end the same way.
                        String data = SaveUtil.getIntance().getURLList();
                        if (!StringUtils.isEmpty(data)) {
                            SaveUtil.getIntance().updateNowUrl(new Gson().fromJson(data, Api.class));
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } finally {
                    client.getConnectionManager().shutdown();
                }
                // Posted after every handled outcome so the scene callbacks eventually set
                // isGetURLFinished. Without this, only the three-second timer would move the
                // screen on.
                StartActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getScene();
                    }
                });
            }

        }).start();


    }

    private List<Scene> tempSceneList = new ArrayList<>();

    /**
     * 获取项目类型数据
     */
    public void getScene() {
        GsonRequest<Scene> request = new GsonRequest<Scene>(RequestUrl.SCENE_LIST,
                tempSceneList, Scene.class,
                new Response.Listener<Scene>() {
                    @Override
                    public void onResponse(Scene scene) {

                        // Only a non-empty list is stored as JSON; an empty one leaves the earlier
                        // stored value.
                        if (tempSceneList.size() > 0) {
                            Gson gson = new Gson();
                            String json = gson.toJson(tempSceneList);
                            if (!StringUtils.isEmpty(json)) {
                                SaveUtil.getIntance().setSceneList(json);
                            }
                        }
                        // Marks completion before checking isAnimEnd. If the animation is still
                        // running, its end handler sees this flag and performs the switch.
                        isGetURLFinished = true;
                        if (isAnimEnd)
                            toMainActivity();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors also count as finished, so a failed request does not hold the screen
                // until the timer fires.
                isGetURLFinished = true;
                if (isAnimEnd)
                    toMainActivity();
            }
        });
        VolleyProxy.getInstance().add(request);
    }

    /**
     * 启动图展示动画（透明度不变，仅用于计时）
     */
    private void startAnim() {
        Animation anim = new AlphaAnimation(1.0f, 1.0f);
        anim.setDuration(1000);//设置动画持续时间
        mImage.startAnimation(anim);
        // The listener is attached in the same call that starts the animation, before any frame
        // runs, so it still receives the end event.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Example: if the request answered at 0.6 s, this switches at 1 s. If it answers
                // at 1.4 s, this sets isAnimEnd, and the request callback switches instead.
                if (isGetURLFinished) {
                    toMainActivity();
                } else {
                    isAnimEnd = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
    }


    /**
     * 跳转主界面
     */
    public void toMainActivity() {
        // 超时与请求回调都可能触发，只跳转一次
        if (isToMain) {
            return;
        }
        // The three callers all lead here, and the guard above lets only the first one through.
        // finish() then keeps Back from MainActivity from returning to this screen.
        startActivity(new Intent(StartActivity.this, com.jalrelix.android.MainActivity.class));
        isToMain = true;
        StartActivity.this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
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
