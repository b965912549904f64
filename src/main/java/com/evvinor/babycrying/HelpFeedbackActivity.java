/*
 * Collects free text and hands it to a mail app through an ACTION_SENDTO chooser. updateLCD styles
 * the views, looks up m_etFeedback and wires the send button. Those lookups must happen before any
 * click, and onCreate guarantees that. Back closes the screen with a slide-out animation.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;

/**
 * Help, Feedback: hands the typed text to the mail app.
 */
public class HelpFeedbackActivity extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private final String TAG = "_HelpFeedbackActivity";
	private Context mContext;

	/**
	 * Found in updateLCD; sendFeedback reads it, so it is non-null only after onCreate has run.
	 */
	private EditText m_etFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_feedback);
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

		m_etFeedback = (EditText) findViewById(R.id.et_feedback);

		txtView = (TextView) findViewById(R.id.tv_send);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");
		// The only click target on this screen; onClick ignores every other view id.
		txtView.setOnClickListener(this);
	}

	private void goMainActivity() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			sendFeedback();
			break;
		}
	}

	/**
	 * Hands the text to the mail app.
	 */
	private void sendFeedback() {
		// The recipient comes from the feedback_address string resource, parsed as the SENDTO URI.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.feedback_address)));
		// The subject is the app name and the word for feedback, joined by one space.
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.feedback));
		// Sent as typed, even when the box is empty.
		intent.putExtra(Intent.EXTRA_TEXT, m_etFeedback.getText().toString());
		// The chooser lets the user pick which mail app receives the intent.
		startActivity(Intent.createChooser(intent, getString(R.string.send)));
	}
}
