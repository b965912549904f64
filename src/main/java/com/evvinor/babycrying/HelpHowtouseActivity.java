/*
 * Static help screen: it sets the status icons and the title font, and nothing else changes while
 * it is open. It registers with ActivityTask for its lifetime. Back closes it with a slide-out
 * animation rather than Activity's default handling.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;

/**
 * Help, How to use: the steps the app's screens take a user through.
 */
public class HelpHowtouseActivity extends Activity {

	@SuppressWarnings("unused")
	private final String TAG = "_HelpHowtouseActivity";
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_howtouse);
		// Kept in ActivityTask until onDestroy removes it.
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
	 * Back is consumed here; the key never reaches super.onKeyDown.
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
	}

	private void goMainActivity() {
		// finish must come before overridePendingTransition so the animation applies to this
		// screen's exit.
		finish();
		overridePendingTransition(R.anim.hold, R.anim.right_out);
	}
}
