/*
 * Lets the user set a profile region in one of two ways. In the first, the device location is
 * read, sent to the server for an address, and then submitted when the user taps the location row.
 * In the second, the user picks a province and moves on to UserCityActivity. A background thread
 * waits 10 s and then posts message 0; if the location row still shows the locating text, the
 * handler swaps in a failure text. isFirst ensures each location fix starts at most one address
 * lookup, and a failed lookup resets it so that a later fix tries again.
 */
package com.jalrelix.android.fragment.my.activity;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.ProvinceAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.LocationBean;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.SettingEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的——个人中心——地区
 */
public class UserAreaActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Province names from R.array.province, in resource order. getCode turns a name into its index
     * in this list.
     */
    List<String> list;
    private SaveUtil mSaveUtil;
    private VolleyProxy mVolley;
    private ListView mListView;
    private ProvinceAdapter mAdapter;
    private TextView mLocation;
    private TantuCommomView mSelectedCity;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Both stay 0 until a fix arrives; requestAddress sends them as "lat,lng".
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * True while no lookup is in flight or done. Cleared by the first fix and set again by a
     * failed lookup.
     */
    private boolean isFirst = true;
    /**
     * Province saved under "uprovince". When it is empty, the selected-province row is not made
     * visible.
     */
    private String selectCity = "";
    /**
     * "province district" from the last successful lookup. It is shown in the location row and
     * sent in the SettingEvent on commit.
     */
    private String mLoc;
    /**
     * Null until requestAddress succeeds. Until then, tapping the location row does nothing.
     */
    private LocationBean mLocationBean;
    long startLocTime = 0;

    /**
     * Created on the main thread, so handleMessage runs there and can update mLocation for the
     * sleeping background thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The failure text is set only if the row still shows the locating text. A
                // successful lookup that already replaced it is left alone.
                if (mContext.getResources().getString(R.string.locationing_text).equals(mLocation.getText().toString())) {
                    mLocation.setText(R.string.locationing_failed_text);
                }
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
        setView();
    }

    private void findView() {
        mSaveUtil = SaveUtil.getIntance();
        mVolley = VolleyProxy.getInstance();

        mLocation = (TextView) findViewById(R.id.getlocation);
        mSelectedCity = (TantuCommomView) findViewById(R.id.select_city);
        mListView = (ListView) findViewById(R.id.province_listview);
        if (isFirst) {
            startLocTime = System.currentTimeMillis();
            /**
             * 10s后若仍显示定位中则提示定位失败
             */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 10 * 1000 ms = 10 s. The empty message carries what == 0, which
                        // handleMessage checks.
                        Thread.sleep(10 * 1000);
                        handler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // Started after the timer, so a lookup that succeeds within 10 s replaces the locating
            // text before the check runs.
            getLocation();
        } else {
            mLocation.setText(mLoc);
            mLocation.setTextAppearance(this, R.style.common_left_text);
        }
        mLocation.setOnClickListener(this);
        mSelectedCity.setOnClickListener(this);
    }

    /**
     * Returns "c" followed by the index of the first list entry that str starts with. For example,
     * if "重庆" is entry 3, then "重庆市" gives "c3". With no match it falls back to "c0". Needs list,
     * which setView fills.
     */
    private String getCode(String str) {
        for (int i = 0; i < list.size(); i++) {
            if (str.startsWith(list.get(i))) {//重庆市 含有 重庆
                return "c" + i;
            }
        }
        return "c0";
    }

    private void setView() {
        middleText.setText(R.string.area_text);
        list = getList();
        selectCity = SaveUtil.getIntance().getSaveUser("uprovince");
        mAdapter = new ProvinceAdapter(mContext, list);
        mListView.setAdapter(mAdapter);
        if (!"".equals(selectCity)) {
            mSelectedCity.setVisibility(View.VISIBLE);
            mSelectedCity.setRightText(getString(R.string.select_area_text));
            mSelectedCity.setLeftTextView(selectCity);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // UserCityActivity uses "area" to find the province's city array and "province"
                // for the saved text and request.
                bundle.putString("area", getCode(mAdapter.getItem(position)));
                bundle.putString("province", mAdapter.getItem(position));
                startActivity(mContext, UserCityActivity.class, bundle);
            }
        });
    }

    /**
     * Copies the string array into a new ArrayList for the adapter and getCode.
     */
    private List<String> getList() {
        List<String> list = new ArrayList<String>();
        String[] str = getResources().getStringArray(R.array.province);
        for (int i = 0; i < str.length; i++) {
            list.add(str[i]);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.getlocation:
                if (null != mLocationBean)
                    commit();
                break;
            case R.id.select_city:
                bundle = new Bundle();
                bundle.putString("area", getCode(selectCity));
                bundle.putString("province", selectCity);
                startActivity(mContext, UserCityActivity.class, bundle);
                break;
        }
    }

    /**
     * 提交
     */
    private void commit() {
        List<Object> list = new ArrayList<Object>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "4");
        // Sends the location as "province|district", the same format UserCityActivity uses with
        // the picked city.
        params.put("loc", mLocationBean.getProvince() + "|" + mLocationBean.getDistrict());
        Response.Listener<Object> successListener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                dismissLoading();
                // If the activity is already marked destroyed, the loading view is still
                // dismissed, but nothing is saved and the activity does not finish.
                if (isDetory)
                    return;
                EventBus.getDefault().post(new SettingEvent(mLoc, ConstantString.PROFILE_TYPE_LOCATION));
                // Stores the same three keys UserCityActivity writes. setView reads "uprovince"
                // the next time this screen opens.
                mSaveUtil.setStr("udistrict", mLocationBean.getProvince() + " " + mLocationBean.getDistrict());
                mSaveUtil.setStr("uprovince", mLocationBean.getProvince());
                mSaveUtil.setStr("ucity", mLocationBean.getDistrict());
                UserAreaActivity.this.finish();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
            }
        };
        // POST to UPDATE_PROFILE with params as the form. The body is parsed as a plain Object and
        // is not read.
        GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.POST, params, RequestUrl.UPDATE_PROFILE, Object.class,
                successListener, errorListener);
        mVolley.add(request);
    }

    /**
     * 定位
     */
    private void getLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);//低精度
        criteria.setAltitudeRequired(false);//无海拔要求
        criteria.setBearingRequired(false);//无方位要求
        criteria.setCostAllowed(false);//不允许产生资费
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // With enabledOnly set to true, getBestProvider gives null when no matching provider is
        // enabled. In that case no updates are requested, and only the last known GPS fix below
        // can start a lookup.
        String provider = locationManager.getBestProvider(criteria, true);//低精度、无海拔、无方位、不允许产生资费
        // 获取GPS信息
        locationListener = new LocationListener() {
            // Provider的状态在可用、暂时不可用
            // 和无服务三个状态直接切换时触发此函数
            @Override
            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
            }

            // Provider被enable时触发此函数，比如GPS被打开
            @Override
            public void onProviderEnabled(String provider) {

            }

            // Provider被disable时触发此函数，比如GPS被关闭
            @Override
            public void onProviderDisabled(String provider) {

            }

            //当坐标改变时触发此函数
            @Override
            public void onLocationChanged(Location location) {
                // isFirst makes only the first fix start a lookup. requestAddress's error handler sets
                // it back to true, so the next update retries.
                if (location != null && isFirst) {
                    isFirst = false;
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    requestAddress();
                    Log.e("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
                }
            }
        };
        if (provider != null) {
            // Updates arrive no more often than every 1000 ms and no closer than every 10 m.
            locationManager.requestLocationUpdates(provider, 1000, 10, locationListener);
        }
        // Reads the last GPS fix whatever provider was chosen. If one exists, it is used at once,
        // and clearing isFirst keeps the listener from starting a second lookup.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            isFirst = false;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            requestAddress();
        }
    }

    /**
     * 传入经纬度获得地址
     */
    private void requestAddress() {
        String token = mSaveUtil.getSaveUser("utoken");
        String uid = mSaveUtil.getSaveUserInt("uid") + "";
        List<Object> list = new ArrayList<Object>();
        Map<String, String> params = new HashMap<String, String>();
        // Example: latitude 31.23 and longitude 121.47 give "31.23,121.47".
        params.put("location", latitude + "," + longitude);
        String url = mVolley.formatUrl(RequestUrl.LOCATION, params);
        GsonRequest<LocationBean> request = new GsonRequest<LocationBean>(url, LocationBean.class,
                new Response.Listener<LocationBean>() {
                    @Override
                    public void onResponse(LocationBean response) {
                        Log.d("tags", "onResponsedsdsd " + response.toString());
                        mLocationBean = response;
                        // Also becomes the SettingEvent text if the user then taps the row to
                        // commit.
                        mLoc = response.getProvince() + " " + response.getDistrict();
                        mLocation.setText(mLoc);
                        mLocation.setTextAppearance(UserAreaActivity.this, R.style.common_left_text);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Lets the next onLocationChanged call retry the lookup.
                isFirst = true;
            }
        });
        mVolley.add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭GPS的监听
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_user_area;
    }
}
