/*
 * Shows a list of followed or following users, each row with a name, an avatar and a follow toggle
 * button. getView binds each row, hides the button on the viewer's own entry and styles it from
 * the item's follow flag. A button tap either sends a logged-out user to login, first storing the
 * row in selectItem, or calls attention(). attention() posts the follow change and, on success,
 * flips the item's flag, posts an UpdateEvent, shows a tip dialog and redraws the list. homeList
 * stays null until setList supplies it, so setList has to run before the list asks for counts or
 * views.
 */
package com.jalrelix.android.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Attention;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.UpdateEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionAdapter extends BaseAdapter {
	private List<Attention> homeList;
	private LayoutInflater mInflater;
	private MyBaseActivity mContext;
	/**
	 * Set only by the button handler when the user is not logged in. It is public, and nothing in
	 * this adapter reads it back.
	 */
	public Attention selectItem;
	ImageLoaderRequest loder;

	/**
	 * Keeps the given list reference and does not call notifyDataSetChanged, so a caller swapping
	 * lists on a shown adapter must trigger the refresh itself.
	 */
	public void setList(List<Attention> homeList) {
		this.homeList = homeList;

	}

	public AttentionAdapter(MyBaseActivity mContext) {
		super();
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		loder = ImageLoaderRequest.getImageLoaderRequest();
	}

	@Override
	public int getCount() {
		return homeList.size();
	}

	@Override
	public Object getItem(int position) {
		return homeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Attention item = homeList.get(position);
		View v = convertView;
		// Rows are recycled, so every view state set below is set on both branches to clear what a
		// previous item left behind.
		if (v == null) {
			v = mInflater.inflate(
					R.layout.attention_item,
					parent, false);
		}

		TextView fromText = (TextView) ViewHolder.get(
				v, R.id.name_text);
		CircleImageView user_img = (CircleImageView) ViewHolder.get(
				v, R.id.user_img);
		Button attention_button = (Button) ViewHolder.get(
				v, R.id.attention_button);
		// INVISIBLE rather than GONE, so the row layout keeps the button's space on the viewer's
		// own entry.
		if (SaveUtil.getIntance().isMy(item.getUser().getUid())) {
			attention_button.setVisibility(View.INVISIBLE);
		} else {
			attention_button.setVisibility(View.VISIBLE);
			if (item.isFollow()) {
				attention_button.setBackgroundResource(R.drawable.black_button_bg);
				attention_button.setTextColor(mContext.getResources().getColor(R.color.text_middle_color));
				attention_button.setText(mContext.getResources().getString(R.string.attentioned));
			} else {
				attention_button.setText(mContext.getResources().getString(R.string.attention));
				attention_button.setBackgroundResource(R.drawable.red_button_bg1);
				attention_button.setTextColor(mContext.getResources().getColor(R.color.login_titlecolor));
			}
			// A new listener is attached on each bind and captures this row's item, so a recycled
			// view never acts on the item it showed before.
			attention_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!SaveUtil.getIntance().isLogin()) {
						// remember the item so the follow can resume after login
						selectItem = item;
						mContext.toLogin(MainActivity.REQUEST_ATTENTION_LIST);
						return;
					}
					attention(item);


				}
			});
		}
		fromText.setText(item.getUser().getUname());
		// Avatar loading goes through the shared ImageLoaderRequest obtained in the constructor.
		loder.get(user_img, item.getUser().getAvatar());
		user_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The profile screen receives the user's uid and display name in a Bundle under
				// the keys "uid" and "name".
				Bundle bundle = new Bundle();
				bundle.putInt("uid", item.getUser().getUid());
				bundle.putString("name", item.getUser().getUname());
				mContext.startActivity(mContext, PersonalHomepageActivity.class, bundle);
			}
		});
		return v;
	}

	/**
	 * 关注
	 */
	public void attention(final Attention item){
		VolleyProxy proxy = VolleyProxy.getInstance();
		Response.Listener<Object> successListener = new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				// The flag is read before it is flipped, so this branch matches the follow value
				// that was sent in params.
				if(item.isFollow()){
					EventBus.getDefault().post(new UpdateEvent(3));
					item.setFollow(false);
					CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.attention_cancel), R.mipmap.icon_succeed);
				}else{
					EventBus.getDefault().post(new UpdateEvent(2));
					item.setFollow(true);
					CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.attention_sucess), R.mipmap.icon_succeed);
				}
				// Redraws the rows so the button picks up the new text, background and colour.
				notifyDataSetChanged();

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};
		Map<String, String> params = new HashMap<>();
		// The uid is sent as a decimal string built by concatenation.
		params.put("uid", item.getUser().getUid()+"");
		if(item.isFollow()){
			params.put("follow", "0");
		}else{
			params.put("follow", "1");
		}
		GsonRequest<Object> followRequest = new GsonRequest<>(Request.Method.POST, params,
				RequestUrl.ATTENTION, Object.class, successListener, errorListener);
		// The request is queued and the response arrives later through the listeners above.
		proxy.add(followRequest);
	}
}
