/*
 * Generic confirm dialog run as an activity. Every text comes from the intent extras, and a zero
 * or missing ICON_RES hides the icon. Both buttons finish the dialog and set the result, which
 * tells the caller which one was pressed.
 */
package com.uc.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinor.babycrying.R;
import com.uc.prjcmn.PRJFUNC;

/**
 * The dialog PRJFUNC.showMessagePopup opens: ICON_RES, TITLE and MESSAGE, with OK and CANCEL as
 * the buttons' texts. OK answers RESULT_OK, Cancel RESULT_CANCELED.
 */
public class DlgYesNo extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_yes_no);

		Intent intent = getIntent();
		int nIconRes = intent.getIntExtra("ICON_RES", 0);
		ImageView iv = (ImageView) findViewById(R.id.iv_icon);
		// A missing extra reads as 0, so the icon is hidden unless a resource is passed.
		if (nIconRes != 0)
			iv.setImageResource(nIconRes);
		else
			iv.setVisibility(View.GONE);

		setText(R.id.tv_title, intent.getStringExtra("TITLE"), "OpenSans-Bold.ttf");
		setText(R.id.tv_message, intent.getStringExtra("MESSAGE"), "OpenSans-Light.ttf");
		// setText returns the view, so the click listener is attached in the same statement.
		setText(R.id.tv_ok, intent.getStringExtra("OK"), "OpenSans-Bold.ttf").setOnClickListener(this);
		setText(R.id.tv_cancel, intent.getStringExtra("CANCEL"), "OpenSans-Bold.ttf").setOnClickListener(this);
	}

	/**
	 * A missing string extra arrives as null, which TextView shows as empty text.
	 */
	private TextView setText(int nId, String strText, String strFont) {
		TextView tv = (TextView) findViewById(nId);
		tv.setText(strText);
		PRJFUNC.setTextViewFont(this, tv, strFont);
		return tv;
	}

	@Override
	public void onClick(View v) {
		// Only OK yields RESULT_OK; Cancel, or any other view reaching this listener, yields
		// RESULT_CANCELED.
		setResult(v.getId() == R.id.tv_ok ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
