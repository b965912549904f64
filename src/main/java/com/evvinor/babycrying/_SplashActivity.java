/*
 * Starts the detection service and saves the screen metrics with the status bar height. After
 * SPLASH_TIME it chooses the next screen from the stored station type. The type is read only when
 * the delay ends, and the splash finishes right after starting the next activity.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.service.BabyCryingService;

/**
 * Launcher: shows the splash, starts the service, then opens Home when a station type is stored,
 * else the first-run choice.
 */
public class _SplashActivity extends Activity {
	public static final int SPLASH_TIME = 2000; // in milliseconds

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		ActivityTask.INSTANCE.add(this);

		// Started on every launch; if the service is already running, Android delivers the start
		// to the existing instance.
		startService(new Intent(this, BabyCryingService.class));

		final SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(this);
		// Saved before any other screen opens, so later screens can read the metrics.
		phoneDb.saveScreenInfo(getResources().getDisplayMetrics(), getStatusBarHeight());

		// This Handler uses the main thread's looper, so the navigation runs on the UI thread 2000
		// ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PRJFUNC.STATION_TYPE = phoneDb.loadStationType();
				// A stored type above 0 goes to Home; 0 or less means no choice yet, so the
				// first-run selection opens.
				Class<?> next = PRJFUNC.STATION_TYPE > 0 ? HomeActivity.class : SelectConnectionActivity.class;
				startActivity(new Intent(_SplashActivity.this, next));
				// Finishing removes the splash from the back stack, so Back never returns to it.
				finish();
			}
		}, SPLASH_TIME);
	}

	@Override
	protected void onDestroy() {
		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();
	}

	private int getStatusBarHeight() {
		// Looks up the platform's own status_bar_height dimension; if it is not found, the height
		// is 0.
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
	}
}
