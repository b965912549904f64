/*
 * Lets the user edit a saved phone number and two flags, send-SMS and call-phone, then writes them
 * back to preferences. onCreate creates the SharedPreferencesMgr before updateLCD, because
 * updateLCD both wires the views and fills them from that store. confirm later reads the same
 * three widgets and saves them together in one savePhoneInfo call. The activity adds itself to
 * ActivityTask on create and removes itself on destroy.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

public class PhoneNumberActivity extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private final String TAG = "_PhoneNumberActivity";
	private Context mContext;

	private EditText m_etPhoneNumber;
	private CheckBox m_chkSendSms, m_chkCallPhone;

	/**
	 * Preference store used by updateLCD to load the values and by confirm to save them; it must
	 * exist before updateLCD runs.
	 */
	SharedPreferencesMgr m_phoneDb = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_phonenumber);
		ActivityTask.INSTANCE.add(this);
		mContext = this;

		PRJFUNC.testPebbleConnected(mContext);

		m_phoneDb = new SharedPreferencesMgr(mContext);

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
	 * Back is consumed: goMainActivity closes the screen with the slide-out animation and nothing
	 * is saved, so edits count only after the confirm button.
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

		((ImageView) findViewById(R.id.iv_detecting_state))
				.setSelected(GlobalValues.m_bDetect);
		((ImageView) findViewById(R.id.iv_pebble_state))
				.setSelected(GlobalValues.m_bPebbleWatch);
		
		TextView txtView = (TextView) findViewById(R.id.tv_title);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");

		m_chkSendSms = (CheckBox) findViewById(R.id.ch_send_sms);
		// Converts a 30dp indent to pixels, rounded to the nearest pixel; at density 2.0 this is
		// 30*2.0+0.5 = 60.5, truncated to 60 px added to the left padding.
		float scale = getResources().getDisplayMetrics().density;
		m_chkSendSms.setPadding(m_chkSendSms.getPaddingLeft()
				+ (int) (30.0f * scale + 0.5f), m_chkSendSms.getPaddingTop(),
				m_chkSendSms.getPaddingRight(),
				m_chkSendSms.getPaddingBottom());

		m_chkCallPhone = (CheckBox) findViewById(R.id.ch_call_phone);

		m_chkCallPhone.setPadding(m_chkCallPhone.getPaddingLeft()
				+ (int) (30.0f * scale + 0.5f), m_chkCallPhone.getPaddingTop(),
				m_chkCallPhone.getPaddingRight(),
				m_chkCallPhone.getPaddingBottom());

		txtView = (TextView) findViewById(R.id.tv_confirm);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");
		txtView.setOnClickListener(this);

		// Stored values are applied last, after both checkboxes are looked up, so confirm reads
		// the same widgets that show them.
		m_etPhoneNumber = (EditText) findViewById(R.id.et_phone);
		m_etPhoneNumber.setText(m_phoneDb.loadPhoneNumber());
		m_chkSendSms.setChecked(m_phoneDb.loadIsSendSms());
		m_chkCallPhone.setChecked(m_phoneDb.loadIsCallPhone());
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			confirm();
			break;
		}
	}

	private void confirm() {
		String strPhoneNumber = m_etPhoneNumber.getText().toString();
		boolean bSendSms = m_chkSendSms.isChecked();
		boolean bCallPhone = m_chkCallPhone.isChecked();

		// Saves the text exactly as typed, an empty string included; its format is not checked
		// here.
		m_phoneDb.savePhoneInfo(strPhoneNumber, bSendSms, bCallPhone);

		finish();
	}
}
