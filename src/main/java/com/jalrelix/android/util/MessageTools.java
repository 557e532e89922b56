/*
 * Opens the screen that matches a pushed Message by switching on its type code. Each case fills a
 * Bundle with the keys its target activity reads, such as url, id and title, and starts that
 * activity through MyActivityManager with the given context. A type that matches no case does
 * nothing.
 */
package com.jalrelix.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.bean.pull.Message;
import com.jalrelix.android.fragment.detail.CommentReplyActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.fragment.home.activity.WalletWebViewActivity;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.fragment.my.activity.AuthenticationCompleteActivity;
import com.jalrelix.android.fragment.my.activity.AuthenticationStatusActivity;
import com.jalrelix.android.fragment.my.activity.BalanceActivity;
import com.jalrelix.android.util.volley.RequestUrl;

public class MessageTools {

	/**
	 * Returns at once for a null item. Every case except ACTION_WALLET_LIST and
	 * ACTION_USER_CART_STATUS reads item.getData(), so those other types need a non-null data
	 * object.
	 */
	public static void dealMessage(Context context, Message item) {
		if (item == null)
			return;
		int type;
		Bundle b = new Bundle();
		type = item.getType();
		L.e("@@@@@@----dealMessage-----" + "type = " + type);
		L.e("@@@@@@----dealMessage-----"
				+ "item.data = "
				+ (item.getData() != null ? item.getData().toString() : "null"));
		switch (type) {
		// Both withdraw types open the same withdraw-detail page for the message's project id and
		// differ only in the title string.
		case ConstantString.ACTION_WITHDRAW_PROJECT:
			b.putString("url", RequestUrl.USER_WITHDRAW_DETAIL + "?id="
					+ item.getData().getProjectId());
			b.putInt("id", item.getData().getProjectId());
			b.putString("title", context.getString(R.string.cash_withdraw));
			MyActivityManager.getMyActivityManager().startActivity(context,
					WalletWebViewActivity.class, b);
			break;
		case ConstantString.ACTION_WITHDRAW_CASH:
			b.putString("url", RequestUrl.USER_WITHDRAW_DETAIL + "?id="
					+ item.getData().getProjectId());
			b.putInt("id", item.getData().getProjectId());
			b.putString("title", context.getString(R.string.cash_tip));
			MyActivityManager.getMyActivityManager().startActivity(context,
					WalletWebViewActivity.class, b);
			break;
		case ConstantString.ACTION_PROJECT_DETAIL:
			b.putInt("id", item.getData().getProjectId());
			b.putString("fromactivity", "MessageFragment");

			// The message's uid decides the screen: the current user's own project opens the
			// sponsor view, and anyone else's opens the supporter view.
			if (SaveUtil.getIntance().isMy(item.getData().getUid())) {
				MyActivityManager.getMyActivityManager().startActivity(
						context, ProjectDetailSponsorActivity.class, b);
			} else {
				MyActivityManager.getMyActivityManager().startActivity(context,
						ProjectDetailSupporterActivity.class, b);
			}
			break;
		case ConstantString.ACTION_COMMENT:
			b.putInt("id", item.getData().getProjectId());
			b.putInt("comment_id", item.getData().getUser_comment_id());
			MyActivityManager.getMyActivityManager().startActivity(context,
					CommentReplyActivity.class, b);
			break;
		case ConstantString.ACTION_URL:
			b.putString("url", item.getData().getUrl());
			MyActivityManager.getMyActivityManager().startActivity(context,
					WebViewActivity.class, b);
			break;
		// Payoff list and publisher payoff detail share this branch, opening the sponsor project
		// view with toSupport set.
		case ConstantString.ACTION_VIEW_PAYOFF_LIST:
		case ConstantString.ACTION_VIEW_PAYOFF_DETAIL_PUBLISHER:
			b.putInt("id", item.getData().getProjectId());
			b.putBoolean("toSupport", true);
			MyActivityManager.getMyActivityManager().startActivity(context,
					ProjectDetailSponsorActivity.class, b);
			break;
		case ConstantString.ACTION_VIEW_PAYOFF_DETAIL_SUPPORTER:
			// The supporter's payoff page is keyed by the trade number rather than the project id.
			b.putString("url", RequestUrl.MY_PAYOFF_H5 + "?id="
					+ item.getData().getTrade_no());
			b.putString("title", context.getString(R.string.my_payoff));
			MyActivityManager.getMyActivityManager().startActivity(context,
					WebViewActivity.class, b);
			break;
		case ConstantString.ACTION_WALLET_LIST:
			MyActivityManager.getMyActivityManager().startActivity(context,
					BalanceActivity.class, b);
			break;
		case ConstantString.ACTION_USER_CART_STATUS:
			// The stored authentication object is read here, not the message data: a passed
			// certification opens the completion screen, and any other status opens the status
			// screen with an empty bundle.
			if (SaveUtil.getIntance().getmAuthentiaction().getCert_status() == ConstantString.CERT_STATUS_PASS) {
				Intent intent = new Intent(context,
						AuthenticationCompleteActivity.class);
				MyActivityManager.getMyActivityManager().startActivity(context,
						intent);
			} else {
				Bundle bundle = new Bundle();
				MyActivityManager.getMyActivityManager().startActivity(context,
						AuthenticationStatusActivity.class, bundle);
			}
			break;
		}

	}

}
