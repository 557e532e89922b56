/*
 * Lists the user's payout cards for choosing, adding or deleting. setView copies the "cardlist"
 * extra into dataList and appends two placeholders with user_card_id -1: an add-Alipay entry of
 * type 1 and an add-bank entry of type 2. It also adds a gray header row and marks the card
 * matching the "id" extra. Tapping a real card returns it under "card", and tapping a placeholder
 * starts CardAddActivity, whose result is re-posted as CardEvent 1. A long press on a real card
 * opens a confirm dialog whose OK runs commit, which deletes the card and posts CardEvent 2.
 */
package com.jalrelix.android.fragment.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.CardSelectAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Card;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.CardEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardSelectActivity extends MyBaseActivity {

	/**
	 * Id of the card shown as selected; 0 when the caller passes no "id" extra.
	 */
	private int selectCardId = 0;
	ListView card_list;
	private List<Card> dataList;
	private CardSelectAdapter adapter;
	/**
	 * Set on long press and read again in the delete callback, so the card removed locally is the
	 * one the dialog was opened for.
	 */
	private Card deleteCard;
	private BottomDialog myDelPopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		setView();
	}

	private void findView() {
		card_list = (ListView) findViewById(R.id.card_list);
	}

	private void setView() {
		middleText.setText(R.string.wallet_card);
		if (dataList == null) {
			dataList = new ArrayList<Card>();
		}
		ArrayList<Card> cardList = getIntent().getParcelableArrayListExtra(
				"cardlist");
		selectCardId = getIntent().getIntExtra("id", 0);
		if (cardList != null) {
			dataList.addAll(cardList);
		}
		addAlipay();
		addBank();
		View headerView = LayoutInflater.from(CardSelectActivity.this).inflate(
				R.layout.listview_gray_header_item, null);
		card_list.addHeaderView(headerView);
		adapter = new CardSelectAdapter(this, dataList);
		adapter.setSelectId(selectCardId);
		card_list.setAdapter(adapter);
		card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (id < 0) {
					return;
				}
				// Data ids index dataList directly, which assumes the adapter reports positions as
				// ids; the header row reports -1 and is skipped above.
				Card cardItem = dataList.get((int) id);
				// A -1 id marks one of the placeholders, so the tap opens the add form for its
				// type instead of returning a card.
				if (cardItem.getUser_card_id() == -1) {
					Intent intent = new Intent(CardSelectActivity.this,
							CardAddActivity.class);
					if (cardItem.getType() == ConstantString.CARD_TYPE_ALI)
						intent.putExtra("isBank", false);
					else if (cardItem.getType() == ConstantString.CARD_TYPE_BANK)
						intent.putExtra("isBank", true);
					// Request code 1 is not checked on return; any RESULT_OK result carrying a
					// card is handled.
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("card", cardItem);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});

		card_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (id < 0) {
					return false;
				}
				deleteCard = dataList.get((int) id);
				// Placeholders cannot be deleted, but the long press is still consumed.
				if (deleteCard.getUser_card_id() != -1)
					showWindow(deleteCard.getUser_card_id());
				return true;
			}
		});
	}

	/**
	 * The card id is captured here so that OK deletes exactly that card; the dialog is kept in a
	 * field so that both buttons can dismiss it.
	 */
	public void showWindow(final int id) {
		LayoutInflater myinflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = myinflater.inflate(R.layout.pop_delproject_dialog, null);
		TextView okText = (TextView) myView.findViewById(R.id.ok_text);
		TextView cancelText = (TextView) myView.findViewById(R.id.cancel_text);
		TextView myTextView = (TextView) myView.findViewById(R.id.takephoto_Btn);
		myTextView.setText(R.string.delete_card);
		okText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit(id);
				myDelPopupWindow.dismiss();
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDelPopupWindow.dismiss();
			}
		});
		myDelPopupWindow = new BottomDialog(this);
		myDelPopupWindow.setContentView(myView);
		myDelPopupWindow.show();
	}

	private void commit(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cardId", String.valueOf(id));
		Response.Listener<Card> listener = new Response.Listener<Card>() {
			@Override
			public void onResponse(Card data) {
				// Removes the same object that was taken from dataList on long press.
				dataList.remove(deleteCard);
				// If the deleted card was selected, the selection moves to the first entry: with
				// cards 5 and 7 and 5 selected, deleting 5 selects 7, while deleting the only card
				// selects a placeholder with id -1. The size check always passes while the two
				// placeholders remain.
				if (selectCardId == deleteCard.getUser_card_id()
						&& dataList.size() > 0) {
					selectCardId = dataList.get(0).getUser_card_id();
					adapter.setSelectId(selectCardId);
				}
				adapter.notifyDataSetChanged();
				EventBus.getDefault().post(
						new CardEvent(2, deleteCard.getUser_card_id()));
				dismissLoading();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the list and the selection are left untouched.
				dismissLoading();
			}
		};
		GsonRequest<Card> jsonObjRequest = new GsonRequest<Card>(
				Method.POST, params, RequestUrl.USER_DELETE_CARD, null,
				Card.class, listener, errorListener);
		VolleyProxy proxy = VolleyProxy.getInstance();
		proxy.add(jsonObjRequest, this, getString(R.string.del_ing));
	}

	private void addAlipay() {
		Card cardItem = new Card();
		cardItem.setUser_card_id(-1);
		cardItem.setName(getString(R.string.wallet_add_alicard));
		cardItem.setType(1);
		dataList.add(cardItem);
	}

	private void addBank() {
		Card cardItem = new Card();
		cardItem.setUser_card_id(-1);
		cardItem.setType(2);
		cardItem.setName(getString(R.string.wallet_add_bankcard));
		dataList.add(cardItem);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data.getParcelableExtra("card") != null) {
				Card card = data.getParcelableExtra("card");
				final CardEvent event = new CardEvent(1,
						card.getUser_card_id());
				// finish() does not stop this method, so the event below is still posted with the
				// new card attached.
				finish();
				event.setCard(card);
				EventBus.getDefault().post(event);
			}
		}
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_card_select;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
