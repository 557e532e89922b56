/*
 * Collects and submits a new payout card, either a bank card or an Alipay account, depending on
 * the boolean "isBank" extra. setView shows the matching CardCommonView, hides the other and turns
 * the right title text into a Save button. onClick checks the visible form with isEmpty and, when
 * that check passes, commit posts the fields to the add-card endpoint. On success the returned
 * Card is handed back under "card" with RESULT_OK and the activity finishes; CardSelectActivity
 * reads this result in onActivityResult.
 */
package com.jalrelix.android.fragment.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Card;
import com.jalrelix.android.commonview.CardCommonView;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.HashMap;
import java.util.Map;

public class CardAddActivity extends MyBaseActivity implements
		View.OnClickListener {

	private TextView card_tip;
	private CardCommonView bankCardView;
	private CardCommonView alipaysCardView;
	/**
	 * Read once from the intent in setView; defaults to the Alipay form when the extra is absent.
	 */
	private boolean isBank = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		setView();
	}

	private void findView() {
		bankCardView = (CardCommonView) findViewById(R.id.bank_content);
		alipaysCardView = (CardCommonView) findViewById(R.id.alipays_content);
		card_tip = (TextView) findViewById(R.id.card_tip);
	}

	private void setView() {
		isBank = getIntent().getBooleanExtra("isBank", false);

		rightText.setVisibility(View.VISIBLE);
		rightText.setText(R.string.save);

		rightText.setOnClickListener(this);
		if (isBank) {
			middleText.setText(getString(R.string.wallet_add_bankcard));
			card_tip.setText(R.string.wallet_add_bank_tip);
			bankCardView.setVisibility(View.VISIBLE);
			alipaysCardView.setVisibility(View.GONE);
		} else {
			middleText.setText(getString(R.string.wallet_add_alicard));
			card_tip.setText(R.string.wallet_add_ali_tip);
			alipaysCardView.setVisibility(View.VISIBLE);
			bankCardView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rightText:
			// The type sent to the server is 2 for the bank form and 1 for the Alipay form.
			if (isBank) {
				if (!bankCardView.isEmpty(this))
					commit(2);
			} else {
				if (!alipaysCardView.isEmpty(this))
					commit(1);
			}
			break;

		default:
			break;
		}
	}

	private void commit(int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		// Fields are chosen by which form is visible, not by type; the bank form sends cardname as
		// well as card and name.
		if (bankCardView.getVisibility() == View.VISIBLE) {
			params.put("card", "" + bankCardView.cardNo.getText().toString());
			params.put("cardname",
					"" + bankCardView.cardName.getText().toString());
			params.put("name",
					"" + bankCardView.UserName.getText().toString());
		} else if (alipaysCardView.getVisibility() == View.VISIBLE) {
			params.put("card", "" + alipaysCardView.cardNo.getText().toString());
			params.put("name",
					"" + alipaysCardView.UserName.getText().toString());
		}
		Response.Listener<Card> listener = new Response.Listener<Card>() {
			@Override
			public void onResponse(Card data) {
				dismissLoading();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("card", data);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure only clears the progress indicator, so the activity stays open with
				// the entered data for another attempt.
				dismissLoading();
			}
		};
		GsonRequest<Card> jsonObjRequest = new GsonRequest<Card>(
				Method.POST, params, RequestUrl.USER_ADD_CARD, null,
				Card.class, listener, errorListener);
		VolleyProxy proxy = VolleyProxy.getInstance();
		// Both callbacks call dismissLoading, pairing with the saving message passed here.
		proxy.add(jsonObjRequest, this, getString(R.string.saveing));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_card_add;
	}

}
