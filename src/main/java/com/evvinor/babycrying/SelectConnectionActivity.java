/*
 * Offers three ways to connect and sends the user on according to the row tapped. The
 * frm_pebble_watch and frm_android_gear rows write a value into the static PRJFUNC.STATION_TYPE,
 * persist it with saveStationType and open HomeActivity. The frm_mobile row leaves STATION_TYPE
 * alone and hands off to SelectStationActivity, where the type is picked instead. Each path
 * finishes this activity, so it is not kept below the next screen.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

public class SelectConnectionActivity extends Activity implements
		View.OnClickListener {

	@SuppressWarnings("unused")
	private final String TAG = "_SelectStationActivity";
	private Context mContext;

	int m_nSoundType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_connection);

		ActivityTask.INSTANCE.add(this);
		mContext = this;

		updateLCD();

		if (PRJFUNC.DEFAULT_SCREEN == false) {
			scaleView();
		}
	}

	protected void onDestroy() {
		releaseValues();

		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();
	}

	private void releaseValues() {
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Back closes the screen with the slide-out animation through goBack and returns false without
	 * passing the key to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back action
			goBack();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	// update LCD
	private void updateLCD() {

		if (PRJFUNC.mGrp == null)
			PRJFUNC.resetGraphValue(mContext);
		TextView txtView = (TextView) findViewById(R.id.tv_desc1);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");

		/**
		 * this is connect via android pebble
		 */
		View frmPebbleWatch = findViewById(R.id.frm_pebble_watch);
		frmPebbleWatch.setOnClickListener(this);

		txtView = (TextView) findViewById(R.id.tv_pebble_watch);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");

		txtView = (TextView) findViewById(R.id.tv_pebble_watch_note);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Light.ttf");

		/**
		 * Connect via google wear
		 */
		findViewById(R.id.frm_android_gear).setOnClickListener(this);
		txtView = (TextView) findViewById(R.id.tv_android_gear);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");
		txtView = (TextView) findViewById(R.id.tv_android_gear_note);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Light.ttf");

		/**
		 * Connect via mobile
		 */
		findViewById(R.id.frm_mobile).setOnClickListener(this);
		txtView = (TextView) findViewById(R.id.tv_mobile);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");
		txtView = (TextView) findViewById(R.id.tv_mobile_note);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Light.ttf");

	}

	// scaled views
	private void scaleView() {
		if (PRJFUNC.mGrp == null)
			return;
	}

	private void goBack() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.right_out);
	}

	@Override
	public void onClick(View p_v) {

		// Only the three row frames get this listener in updateLCD; any other id falls through the
		// switch and does nothing.
		switch (p_v.getId()) {
		case R.id.frm_pebble_watch:
			PRJFUNC.STATION_TYPE = 3;
			goToNextStep();
			break;

		case R.id.frm_android_gear:
			PRJFUNC.STATION_TYPE = 4;
			goToNextStep();
			break;

		case R.id.frm_mobile:
			goToSelectStationActivity();
			break;
		}
	}

	/**
	 * When click station type, go to next step
	 */
	private void goToNextStep() {
		// saveStationType is given no argument; each caller in onClick assigns
		// PRJFUNC.STATION_TYPE just before calling this method.
		SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(mContext);
		phoneDb.saveStationType();

		Intent intent = new Intent(mContext, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	private void goToSelectStationActivity() {

		// The mobile choice leaves the station type to SelectStationActivity, whose back handling
		// starts this screen again because it is finished here.
		Intent intent = new Intent(mContext, SelectStationActivity.class);
		startActivity(intent);

		finish();
	}
}
