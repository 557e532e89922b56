/*
 * Shows one payoff record: the user, amount, remark, delivery fields, end date, description, and a
 * status-dependent message. The record comes from the "projectpayoff" extra, which is drawn at
 * once and then refreshed quietly from SHOW_PAYOFF. Without that extra, it is fetched by the
 * "trade_no" extra behind a loading dialog. Every successful fetch replaces the shared payOff
 * field and redraws through updateUi. The right-hand title button posts the record's trade_log_id
 * to COMMIT_PAYOFF and is visible only in status 2.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.ProjectPayOff;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProjectPayOffDetailActivity extends MyBaseActivity {
	
	private TextView name_text,money_text,express_name_text,express_contact_text,express_address_text,endtime_text,payoff_des_text,last_text,payoff_status_text,payoff_status_tip_text,payoff_reason_text;
	
	/**
	 * The single record that updateUi and the confirm button both read; each non-null SHOW_PAYOFF
	 * response replaces it.
	 */
	private ProjectPayOff payOff;

	CircleImageView user_img;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void initView() {
		// middleText and rightText are title views inherited from MyBaseActivity; rightText serves
		// as the confirm button.
		middleText.setText(R.string.return_payoff);
		
		rightText.setText(R.string.confirm_payoff);
		rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Map<String, String> params = new HashMap<String, String>();
				// Reads payOff when the button is clicked, so the request uses the most recently
				// fetched record.
				params.put("trade_log_id", String.valueOf(payOff.getTrade_log_id()));
				VolleyProxy volleyProxy = VolleyProxy.getInstance();
				Response.Listener<ProjectPayOff> successListener = new Response.Listener<ProjectPayOff>() {

					@Override
					public void onResponse(ProjectPayOff response) {
						// A successful response only shows a toast; the page is not reloaded, so
						// the status text stays as it was until the screen is reopened.
						Tools.ToastMessage(mContext, mContext.getString(R.string.exchage_status_suc) , R.mipmap.icon_cancel);
					}
				};
				Response.ErrorListener errorListener = new Response.ErrorListener() {

					// This error listener is empty, so a failed confirm request shows nothing.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				};
				
				
				GsonRequest<ProjectPayOff> request = new GsonRequest<ProjectPayOff>(
						Request.Method.POST, params, RequestUrl.COMMIT_PAYOFF, null, ProjectPayOff.class,
						successListener, errorListener);
				volleyProxy.add(request);
			}
		});
		
		name_text = (TextView) findViewById(R.id.name_text);
		money_text = (TextView) findViewById(R.id.money_text);
		express_name_text = (TextView) findViewById(R.id.express_name_text);
		express_contact_text = (TextView) findViewById(R.id.express_contact_text);
		express_address_text = (TextView) findViewById(R.id.express_address_text);
		endtime_text = (TextView) findViewById(R.id.endtime_text);
		payoff_des_text = (TextView) findViewById(R.id.payoff_des_text);
		payoff_status_text = (TextView) findViewById(R.id.payoff_status_text);
		payoff_reason_text = (TextView) findViewById(R.id.payoff_status_text_reason);
		payoff_status_tip_text = (TextView) findViewById(R.id.payoff_status_tip_text);
		last_text = (TextView) findViewById(R.id.last_text);
		
		user_img = (CircleImageView) findViewById(R.id.user_img);
		
		
	}
	
	private void initData() {
		payOff = (ProjectPayOff) getIntent().getSerializableExtra("projectpayoff");
		
		
		
		// Without a passed record, the "trade_no" extra is the only way to load; if it is empty
		// the method returns and every text view keeps its layout default.
		if(payOff == null) {
			if (StringUtils.isEmpty(getIntent().getStringExtra("trade_no"))) {
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", getIntent().getStringExtra("trade_no"));
			getShow(params, true);
		}else {
			// The passed record is drawn first so the screen is filled immediately; the refresh
			// that follows runs without a dialog and redraws only if it returns data.
			updateUi();
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", payOff.getTrade_no());
			getShow(params, false);
		}
	}

	private void getShow(Map<String, String> params, boolean isShowDialog) {
		Response.Listener<ProjectPayOff> successListener = new Response.Listener<ProjectPayOff>() {

			@Override
			public void onResponse(ProjectPayOff response) {
				// A non-null response replaces the held record; a null response keeps the held
				// record and the last drawn values on screen.
				if(response != null) {
					payOff = response;
					updateUi();
				}
				dismissLoading();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
			}
		};
		
		// formatUrl combines SHOW_PAYOFF with the id parameter to build the request address.
		String showUrl = VolleyProxy.getInstance().formatUrl(RequestUrl.SHOW_PAYOFF,
				params);
		
		GsonRequest<ProjectPayOff> request = new GsonRequest<ProjectPayOff>(
				showUrl, ProjectPayOff.class,
				successListener, errorListener);
		VolleyProxy.getInstance().add(request);
		// The dialog is shown only on the first-load path; both listeners dismiss it whether or
		// not it was shown.
		if (isShowDialog) {
			showLoading(getString(R.string.load_ing));
		}
	}
	
	private void updateUi() {
		// Assumes payOff and its user are non-null; updateUi is called only after payOff is set.
		ImageLoaderRequest.getImageLoaderRequest().get(user_img, payOff.getUser().getAvatar());
		name_text.setText(payOff.getUser().getUname());
		
		money_text.setText(getString(R.string.payoff_exchage_support) + String.valueOf(payOff.getMoney()));
		
		if (!StringUtils.isEmpty(payOff.getRemark())) {
			last_text.setVisibility(View.VISIBLE);
			last_text.setText(getString(R.string.leave_words) + payOff.getRemark());
		} else {
			last_text.setVisibility(View.GONE);
		}
		
		// Custom values are read by position: 0 is the name, 1 the phone, 2 the address. Values
		// past index 2 are ignored, and fewer than three leave the missing fields untouched.
		for (int i = 0; i < payOff.getCustom_values().length; i++) {
			switch (i) {
			case 0:
				express_name_text.setText(getString(R.string.payoff_exchage_name) + payOff.getCustom_values()[i]);
				break;
			case 1:
				express_contact_text.setText(getString(R.string.payoff_exchage_phone) + payOff.getCustom_values()[i]);
				break;
			case 2:
				// The address line is shown only when is_express is 1; this code never hides it,
				// so it stays at its layout visibility otherwise.
				if(payOff.getPayoff().getIs_express() == 1) {
					express_address_text.setVisibility(View.VISIBLE);
					express_address_text.setText(getString(R.string.payoff_exchage_address) + payOff.getCustom_values()[i]);
				}
				break;

			default:
				break;
			}
		}
		
		endtime_text.setText(getString(R.string.payoff_status_2_end_time) + payOff.getPayoff().getEnd_date_h());
		payoff_des_text.setText(payOff.getPayoff().getDescription());
		
		// The reason line is hidden again on every redraw, so it appears only when the current
		// status is 1.
		payoff_reason_text.setVisibility(View.GONE);
		
		
		if(payOff.getPayoff_status() == 1) {
			payoff_status_text.setText(getString(R.string.exchage_status_remind1));
			payoff_reason_text.setVisibility(View.VISIBLE);
			payoff_reason_text.setText(getString(R.string.exchage_status_remind1_reason) + payOff.getComplain());
			// auto_sign_time is in seconds; it is cast to long before multiplying by 1000, because
			// an int product would overflow for any value above 2,147,483.
			payoff_status_tip_text.setText("请在" + formatDate((long) payOff.getAuto_sign_time() * 1000) +getString(R.string.exchage_status1));
			rightText.setVisibility(View.INVISIBLE);
		} else if (payOff.getPayoff_status() == 2) {
			// Status 2 is the only state that shows the confirm button; statuses 1, 3 and 4 hide
			// it, and any other value leaves it as it was.
			rightText.setVisibility(View.VISIBLE);
			payoff_status_text.setText(getString(R.string.exchage_status_remind2));
			payoff_status_tip_text.setText(getString(R.string.exchage_status2));
		} else if (payOff.getPayoff_status() == 3) {
			rightText.setVisibility(View.INVISIBLE);
			payoff_status_text.setText(getString(R.string.exchage_status_remind3));
			payoff_status_tip_text.setText("支持者若在" + formatDate((long) payOff.getAuto_sign_time() * 1000) + getString(R.string.exchage_status3));
		} else if (payOff.getPayoff_status() == 4) {
			rightText.setVisibility(View.INVISIBLE);
			payoff_status_text.setText(getString(R.string.exchage_status_remind4));
			// Status 4 hides the tip line, and no branch makes it visible again.
			payoff_status_tip_text.setVisibility(View.GONE);
		}
		
	}
	
	private String formatDate(long time) {
		// Formats the time in the device's default time zone, so a value of 0 becomes "1970-01-01
		// 00:00" only on a UTC device.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
		Date curDate = new Date(time);
		String str = formatter.format(curDate);
		return str;
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_payoff_detail;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

}
