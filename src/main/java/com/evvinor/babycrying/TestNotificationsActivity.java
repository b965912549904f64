/*
 * Shows the watch's connection state and offers a button that asks the running service to alert
 * the watch. The screen registers with ActivityTask for its lifetime, and Back closes it with a
 * slide-out animation. The connection text and status icons are set once, in onCreate, through
 * updateLCD.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;

/**
 * Opened by Home's watch icon: whether a watch is connected, and a test alert to it.
 */
public class TestNotificationsActivity extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private final String TAG = "_TestNotificationsActivity";
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_notifications);
		// Removed in onDestroy, so ActivityTask never holds a closed screen.
		ActivityTask.INSTANCE.add(this);
		mContext = this;

		PRJFUNC.testPebbleConnected(mContext);

		// update LCD
		updateLCD();
	}

	protected void onDestroy() {
		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();
	}

	/**
	 * Back is consumed here and never reaches Activity's default handling.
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
		((ImageView) findViewById(R.id.iv_detecting_state))
				.setSelected(GlobalValues.m_bDetect);
		((ImageView) findViewById(R.id.iv_pebble_state))
				.setSelected(GlobalValues.m_bPebbleWatch);

		TextView txtView = (TextView) findViewById(R.id.tv_title);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");

		txtView = (TextView) findViewById(R.id.tv_watch_state);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Light.ttf");
		// Read once from GlobalValues.m_bPebbleWatch; the text is not refreshed while the screen
		// is open.
		txtView.setText(GlobalValues.m_bPebbleWatch ? R.string.watch_connected : R.string.watch_not_connected);

		txtView = (TextView) findViewById(R.id.tv_send_test);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");
		// The send-test button is the only view wired to onClick.
		txtView.setOnClickListener(this);
	}

	private void goMainActivity() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.right_out);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the test button is ignored.
		switch (v.getId()) {
		case R.id.tv_send_test:
			sendTestSignal();
			break;
		}
	}

	/**
	 * The service sends the signal to the watch (20037).
	 */
	private void sendTestSignal() {
		// When the service is not running or has no handler yet, the tap does nothing at all.
		if (GlobalValues._myService != null && GlobalValues._myService.m_handler != null) {
			// Uses what 20037 with BABY_CRYING as its object. Unlike SoundEngine's 20036, it
			// leaves PRJFUNC.DETECTED_TYPE and DETECTED_NUMBER untouched.
			Message msg = GlobalValues._myService.m_handler.obtainMessage(20037, PRJFUNC.Signal.BABY_CRYING);
			GlobalValues._myService.m_handler.sendMessage(msg);
		}
	}
}
