/*
 * Stand-in for Parse's push service (see ParseException): a push goes to each context subscribed
 * to its channel on this machine, as the broadcast the app's receiver reads: the data's "action"
 * as the action, the channel and the data as the extras com.parse.Channel and com.parse.Data.
 */
package com.parse;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class ParsePush {
	private String m_strChannel;
	private JSONObject m_data;

	public void setChannel(String channel) {
		m_strChannel = channel;
	}

	public void setData(JSONObject data) {
		m_data = data;
	}

	/**
	 * Broadcasts at once on the calling thread, while Parse sends the push through its server
	 * asynchronously.
	 */
	public void sendInBackground() {
		for(Context context : PushService.getSubscribers(m_strChannel)) {
			Intent intent = new Intent(m_data.optString("action"));
			intent.setPackage(context.getPackageName());
			intent.putExtra("com.parse.Channel", m_strChannel);
			intent.putExtra("com.parse.Data", m_data.toString());
			context.sendBroadcast(intent);
		}
	}
}
