/*
 * Settings menu with four entries, phone number, watch, photo and equalizer, each opening its own
 * activity when tapped. updateLCD styles every entry the same way: a bold font, this activity as
 * click listener, a gravity chosen from the device language and a text size chosen from
 * PRJFUNC.W_LCD. onClick maps the tapped view id to the matching launch method. None of the launch
 * methods call finish, so the opened screens sit above this menu.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;
import com.evvinor.equalizer.EqualizerActivity;

import java.util.Locale;

public class SettingMainActivity extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private final String TAG = "_SettingMainActivity";
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_main);
		ActivityTask.INSTANCE.add(this);
		mContext = this;

		PRJFUNC.testPebbleConnected(mContext);

		// update LCD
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

	/**
	 * Back closes this menu with the slide-out animation and returns false without calling the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back action
			goMainActivity();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	// update LCD
	private void updateLCD() {

		if (PRJFUNC.mGrp == null)
			PRJFUNC.resetGraphValue(mContext);
		
		// Text alignment follows the language: for "ar" the entries align right, for any other
		// language left, vertically centred in both cases.
		Locale locale = getResources().getConfiguration().locale;
		String strLanguage = locale.getLanguage();
		int nGravity = Gravity.CENTER_VERTICAL
				| Gravity.LEFT;
		if (strLanguage.equals("ar")) {
			nGravity = Gravity.CENTER_VERTICAL
					| Gravity.RIGHT;
		}

		((ImageView) findViewById(R.id.iv_detecting_state))
				.setSelected(GlobalValues.m_bDetect);
		((ImageView) findViewById(R.id.iv_pebble_state))
				.setSelected(GlobalValues.m_bPebbleWatch);

		// Narrow screens get smaller text: with W_LCD 480 the entries use 16, with 720 they stay
		// at 20; setTextSize reads the number as scaled pixels.
		int nFontSize = 20;
		if (PRJFUNC.W_LCD < 500)
			nFontSize = 16;

		// ------------------- set Bold Font for Text View -------------------//
		
		TextView txtView = (TextView) findViewById(R.id.tv_title);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");
		
		// Each of the four entries repeats the same four steps; a new entry needs all of them,
		// setOnClickListener included, or onClick never receives its id.
		txtView = (TextView) findViewById(R.id.tv_phone_number);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");
		txtView.setOnClickListener(this);
		txtView.setGravity(nGravity);
		txtView.setTextSize(nFontSize);

		txtView = (TextView) findViewById(R.id.tv_pebble_watch);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");
		txtView.setOnClickListener(this);
		txtView.setGravity(nGravity);
		txtView.setTextSize(nFontSize);

		txtView = (TextView) findViewById(R.id.tv_take_photo);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");
		txtView.setOnClickListener(this);
		txtView.setGravity(nGravity);
		txtView.setTextSize(nFontSize);
		
		txtView = (TextView) findViewById(R.id.tv_equalizer);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");
		txtView.setOnClickListener(this);
		txtView.setGravity(nGravity);
		txtView.setTextSize(nFontSize);
	}

	// scaled views
	private void scaleView() {
		if (PRJFUNC.mGrp == null)
			return;
	}

	private void goMainActivity() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.right_out);
	}

	@Override
	public void onClick(View p_v) {
		
		switch(p_v.getId()){
		case R.id.tv_pebble_watch:
			goToPebbleWatchActivity();
			break;
		case R.id.tv_phone_number:
			goToSetupPhoneNumberActivity();
			break;
		case R.id.tv_take_photo:
			goToTakePhotoActivity();
			break;
			
		case R.id.tv_equalizer:
			goToEqualizerActivity();
			break;
		}
	}
	
	/**
	 * This launch sets no transition override, unlike the other three, so the platform's default
	 * animation is used.
	 */
	private void goToEqualizerActivity() {
		Intent intent = new Intent(this, EqualizerActivity.class);
		startActivity(intent);
	}

	private void goToSetupPhoneNumberActivity() {
		Intent intent = new Intent(this, PhoneNumberActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.right_in, R.anim.hold);
	}

	private void goToTakePhotoActivity() {
		Intent intent = new Intent(this, TakePhotoActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.right_in, R.anim.hold);
	}

	private void goToPebbleWatchActivity() {
		Intent intent = new Intent(this, PebbleWatchActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.right_in, R.anim.hold);
	}
}
