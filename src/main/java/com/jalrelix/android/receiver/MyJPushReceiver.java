package com.jalrelix.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.NewMessageTipEvent;

/**
 * A push that arrives shows the new-message dot (or reloads the message tab). Opening its
 * notification starts MainActivity afresh with the push's extra JSON, which MainActivity reads
 * as a message ("jspush" = 1, "jsonstring").
 */
public class MyJPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			EventBus.getDefault().post(new NewMessageTipEvent());
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			// MainActivity reads the extras only in onCreate, so a running one is replaced.
			Intent main = new Intent(context, MainActivity.class);
			main.putExtra("jspush", 1);
			main.putExtra("jsonstring", intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(main);
		}
	}
}
