/*
 * Hosts the equalizer view and lends it to SoundEngine only while the screen is in front. onResume
 * publishes the view through GlobalValues and enables drawing. onPause withdraws it, so the engine
 * thread stops pushing levels to a screen the user cannot see.
 */
package com.evvinor.equalizer;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinor.babycrying.GlobalValues;
import com.evvinor.babycrying.R;
import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;

/**
 * Settings, Equalizer: the live levels of the sound engine.
 */
public class EqualizerActivity extends Activity {
	private EqualizerView m_equalizerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equalizer);
		ActivityTask.INSTANCE.add(this);

		PRJFUNC.testPebbleConnected(this);

		((ImageView) findViewById(R.id.iv_detecting_state)).setSelected(GlobalValues.m_bDetect);
		((ImageView) findViewById(R.id.iv_pebble_state)).setSelected(GlobalValues.m_bPebbleWatch);
		PRJFUNC.setTextViewFont(this, (TextView) findViewById(R.id.tv_title), "OpenSans-Bold.ttf");

		// Looked up once; onResume and onPause both depend on it.
		m_equalizerView = (EqualizerView) findViewById(R.id.equalizer_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_equalizerView.setDrawable(true);
		// Set after enabling drawing, so the first levels the engine delivers can trigger a
		// redraw.
		GlobalValues._equalizerView = m_equalizerView;
	}

	@Override
	protected void onPause() {
		// Only clears the global if it still points at this view, so another screen's view
		// published in the meantime stays intact.
		if(GlobalValues._equalizerView == m_equalizerView) {
			m_equalizerView.setDrawable(false);
			GlobalValues._equalizerView = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly with a slide-out animation and is reported as not
		// consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.hold, R.anim.right_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
