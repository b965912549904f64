/*
 * Second step of the mobile path: the user taps the baby-station row or the parent-station row,
 * which sets PRJFUNC.STATION_TYPE to 2 or 1 and moves on to LoginActivity. The type is not saved
 * here. Back starts SelectConnectionActivity again before finishing, because that screen finished
 * itself when it opened this one.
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

public class SelectStationActivity extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private final String TAG = "_SelectStationActivity";
	private Context mContext;

	int m_nSoundType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_station);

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
	 * Back is consumed and returns false; the key is not passed to the superclass.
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

		// Both station rows share this activity as their click listener; onClick tells them apart
		// by view id.
		View frmBabyStation = findViewById(R.id.frm_baby_station);
		frmBabyStation.setOnClickListener(this);

		txtView = (TextView) findViewById(R.id.tv_baby_station);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");

		txtView = (TextView) findViewById(R.id.tv_baby_note);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Light.ttf");

		findViewById(R.id.frm_parent_station).setOnClickListener(this);

		txtView = (TextView) findViewById(R.id.tv_parent_station);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");

		txtView = (TextView) findViewById(R.id.tv_parent_note);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Light.ttf");

	}

	// scaled views
	private void scaleView() {
		if (PRJFUNC.mGrp == null)
			return;
	}

	private void goBack() {
		Intent intent = new Intent(mContext, SelectConnectionActivity.class);
		startActivity(intent);
		finish();
		
		// overridePendingTransition comes after finish, so the closing uses the hold/right_out
		// animation pair.
		overridePendingTransition(R.anim.hold, R.anim.right_out);
	}

	@Override
	public void onClick(View p_v) {

		switch (p_v.getId()) {
		// Baby station
		case R.id.frm_baby_station:
			PRJFUNC.STATION_TYPE = 2;
			goToNextStep();
			break;
			
		case R.id.frm_parent_station:
			PRJFUNC.STATION_TYPE = 1;
			goToNextStep();
			break;
		}
	}
	
	/**
	 * Both station choices lead to login; this screen finishes, so it is not kept below
	 * LoginActivity.
	 */
	private void goToNextStep(){
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
