/*
 * Follows phone call state broadcasts and hands the shared sound engine to and from calls while
 * the service instance exists. When a call goes off-hook the engine is terminated and released,
 * and when the line returns to idle a new engine is created.
 */
package com.evvinor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evvinor.babycrying.GlobalValues;
import com.evvinor.babycrying.SoundEngine;

public class ServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		
		if(TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {		// call end
			if(GlobalValues._myService != null) {
				// The null check keeps a single engine when idle is broadcast more than once.
				if(GlobalValues._soundEngine == null)
					GlobalValues._soundEngine = new SoundEngine();
			}
		} else if(TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			
		} else if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {		// call start
			if(GlobalValues._myService != null) {
				if(GlobalValues._soundEngine != null) {
					SoundEngine se = GlobalValues._soundEngine;
					// The global is cleared before Terminate is called, so code reading it
					// meanwhile finds null rather than an engine being shut down.
					GlobalValues._soundEngine = null;
					se.Terminate();
				}
			}
		} else {
			final String action = intent.getAction();
			if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				
			}
		}
	}
}
