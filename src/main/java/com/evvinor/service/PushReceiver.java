/*
 * Handles incoming push broadcasts whose JSON payload sits in the "com.parse.Data" extra, and
 * updates the shared static state in PRJFUNC. An "alarm" payload is acted on only when this
 * device's station type is 1: its "message" text is parsed into a detected sound type and number,
 * and the matching signal is posted to the running service's handler. Login requests and responses
 * from a station of a different type mark the station as connected and notify the service. Only a
 * login request is answered with a login push.
 */
package com.evvinor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.babycrying.GlobalValues;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A value of zero or less counts as not yet loaded, so it is read from saved
			// preferences before the type checks below use it.
			if(PRJFUNC.STATION_TYPE <= 0) {
				SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(context);
				PRJFUNC.STATION_TYPE = phoneDb.loadStationType();
			}

			String action = intent.getAction();
			String channel = intent.getExtras().getString("com.parse.Channel");
			JSONObject json = new JSONObject(intent.getExtras().getString(
					"com.parse.Data"));

			String strType = json.getString("type");
			if(strType.equals("alarm")) {
				if(PRJFUNC.STATION_TYPE == 1) {
					String strMessage = json.getString("message");
					Log.d(TAG, "got action " + action + " on channel " + channel + " with:" + strMessage);
					PRJFUNC.Signal signal = PRJFUNC.Signal.DOOR_BELL;

					// Protocol of push message:
					// Sound Type(int),DETECTED_NUMBER(int)
					PRJFUNC.DETECTED_TYPE = PRJFUNC.ConvSignalToInt(signal);
					// These defaults stand if parsing fails: with message "3,2", type becomes 3,
					// number 2 and the signal ConvIntToSignal(3); with "3" alone, DETECTED_TYPE is
					// already 3 but the signal stays DOOR_BELL.
					PRJFUNC.DETECTED_NUMBER = 0;

					try {
						PRJFUNC.STATION_CONNECTED = true;
						String[] strSoundsInfos = strMessage.split(",");
						PRJFUNC.DETECTED_TYPE = Integer.parseInt(strSoundsInfos[0]);
						PRJFUNC.DETECTED_NUMBER = Integer.parseInt(strSoundsInfos[1]);

						signal = PRJFUNC.ConvIntToSignal(PRJFUNC.DETECTED_TYPE);
					} catch (Exception e) {

					}

					// The handler receives what 20032 with the signal as obj; with no service or
					// handler the alarm is dropped.
					if(GlobalValues._myService != null && GlobalValues._myService.m_handler != null) {
						final Message msg = new Message();
						msg.what = 20032;
						msg.obj = signal;
						if (GlobalValues._myService.m_handler != null)
							GlobalValues._myService.m_handler.sendMessage(msg);
					}
				}
			} else if(strType.equals("login_request") || strType.equals("login_response")) {
				String strMessage = json.getString("message");
				try {
					int nStationType = Integer.parseInt(strMessage);
					// A message carrying this device's own station type is ignored. Only a request
					// triggers a reply, so answering a response never happens.
					if(nStationType != PRJFUNC.STATION_TYPE) {
						PRJFUNC.STATION_CONNECTED = true;
						if(GlobalValues._myService != null && GlobalValues._myService.m_handler != null)
							GlobalValues._myService.m_handler.sendEmptyMessage(20038);
						if(strType.equals("login_request"))
							PRJFUNC.sendPushLoginMessage(true);
					}
				} catch (Exception e) {

				}

			}
		} catch (JSONException e) {
			Log.d(TAG, "JSONException: " + e.getMessage());
		}
	}
}
