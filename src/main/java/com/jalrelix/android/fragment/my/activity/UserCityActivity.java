/*
 * Shows the cities of the province chosen in UserAreaActivity and saves the one the user taps. The
 * "area" extra names a string-array resource, whose entries are sorted with Chinese collation. A
 * tap posts "province|city" to UPDATE_PROFILE. On success the region is stored locally, a
 * SettingEvent is posted, and both this activity and UserAreaActivity are closed.
 */
package com.jalrelix.android.fragment.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.ProvinceAdapter;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.SettingEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserCityActivity extends MyBaseActivity implements View.OnClickListener {

	private SaveUtil mSaveUtil;
	private VolleyProxy mVolley;
	private ListView mListView;
	private ProvinceAdapter mAdapter;
	/**
	 * Read from the intent in onCreate before setView, because getList needs area to find the city
	 * array.
	 */
	private String area, province;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		area = getIntent().getStringExtra("area");
		province = getIntent().getStringExtra("province");
		findView();
		setView();
	}

	private void findView() {
		mSaveUtil = SaveUtil.getIntance();
		mVolley = VolleyProxy.getInstance();
		mListView = (ListView) findViewById(R.id.city_listview);
	}

	private void setView() {
		middleText.setText(R.string.area_text);
		List<String> list = getList();
		mAdapter = new ProvinceAdapter(this, list, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				saveCity(mAdapter.getItem(position));
			}
		});
	}

	private List<String> getList() {
		List<String> list = new ArrayList<String>();
		// getIdentifier returns 0 when no array has this name, and getStringArray(0) then throws
		// Resources.NotFoundException.
		int nameId = getResources().getIdentifier(area, "array", getPackageName());
		String[] str = getResources().getStringArray(nameId);
		// Sorts the resource array in place with the Chinese collator before copying it to the
		// list.
		Arrays.sort(str, Collator.getInstance(Locale.CHINESE));
		for (int i = 0; i < str.length; i++) {
			list.add(str[i]);
		}
		return list;
	}


	@Override
	protected int setLayoutId() {
		return R.layout.fragment_user_city;
	}

	/**
	 * nameStr is final because the success listener reads it.
	 */
	private void saveCity(final String nameStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "4");
		// Example: province "A" and city "B" send loc "A|B" and later store udistrict "A B".
		params.put("loc", province+"|"+nameStr);
		Response.Listener<Object> successListener = new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				dismissLoading();
				if (isDetory)
					return;
				mSaveUtil.setStr("udistrict", province + " " + nameStr);
				mSaveUtil.setStr("uprovince", province);
				mSaveUtil.setStr("ucity", nameStr);
				EventBus.getDefault().post(new SettingEvent(province + " " + nameStr, ConstantString.PROFILE_TYPE_LOCATION));
				// Closes the province screen too, so the user returns past both region screens.
				MyActivityManager.getMyActivityManager().finishActivity(UserAreaActivity.class);
				UserCityActivity.this.finish();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
			}
		};
		GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.POST, params, RequestUrl.UPDATE_PROFILE, Object.class,
				successListener, errorListener);
		// Unlike the commit in UserAreaActivity, this passes the activity along with the request.
		mVolley.add(request, this);
	}
}
