/*
 * Three-button picker shown as an activity. Every tap sets a result and finishes at once, so the
 * caller's onActivityResult always receives one answer.
 */
package com.uc.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvinor.babycrying.R;
import com.uc.prjcmn.PRJFUNC;

/**
 * Where the picture comes from: Album answers RESULT_OK with SELECT_ITEM 251, Camera with 252,
 * Cancel answers RESULT_CANCELED.
 */
public class DlgGetImageLoad extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_get_image_load);

		// All three buttons get the same font and this activity as their click listener.
		int[] ids = { R.id.tv_album, R.id.tv_camera, R.id.tv_cancel };
		for (int id : ids) {
			TextView tv = (TextView) findViewById(id);
			PRJFUNC.setTextViewFont(this, tv, "OpenSans-Bold.ttf");
			tv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_album:
			setResult(RESULT_OK, new Intent().putExtra("SELECT_ITEM", 251));
			break;
		case R.id.tv_camera:
			setResult(RESULT_OK, new Intent().putExtra("SELECT_ITEM", 252));
			break;
		// Cancel, and any other view, lands here.
		default:
			setResult(RESULT_CANCELED);
			break;
		}
		// Finishing on every tap hands the result back immediately.
		finish();
	}
}
