/*
 * Shows the help menu and sends taps on its three entries to the how-to-use, about-us and feedback
 * screens. onCreate registers the activity with ActivityTask, checks the Pebble connection, then
 * sets up the views; onDestroy unregisters it. The status icons copy the shared detection and
 * Pebble flags only once, when the screen is created. Back closes the screen with a slide-out that
 * pairs with the slide-in used when the sub-screens open.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;

import java.util.Locale;

public class HelpMainActivity extends Activity implements OnClickListener
{
	private final String				TAG 										= "_HelpMainActivity";

	private Context							 mContext;										// Main context

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_main);

		ActivityTask.INSTANCE.add(this); 

		mContext = this;
		PRJFUNC.testPebbleConnected(mContext);
		
		updateLCD();

		// scaleView runs only when PRJFUNC.DEFAULT_SCREEN is false, and only after updateLCD has
		// made sure PRJFUNC.mGrp is set.
		if(!PRJFUNC.DEFAULT_SCREEN)
			scaleView();
	}
	
	@Override
	protected void onDestroy() 
	{	
		releaseValues();
  	
		ActivityTask.INSTANCE.remove(this);
	 	super.onDestroy(); 
	}

	private void releaseValues()
	{
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = false;
		// Back finishes the screen and returns false without passing the key to super, so the
		// default back handling does not also run.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
		    goMainActivity(); 
			result = false;
		} 
		else 
			result = super.onKeyDown(keyCode, event);

		return result;
	}
	
	private void updateLCD() 
	{
		// Graph values are reset only when missing, so any earlier setup is kept.
		if(PRJFUNC.mGrp == null)
			PRJFUNC.resetGraphValue(mContext);

		// Arabic layouts align the menu entries to the right
		int nGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		Locale locale = getResources().getConfiguration().locale;
		if (locale.getLanguage().equals("ar"))
			nGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; 
		
		ImageView iv = (ImageView)findViewById(R.id.iv_detecting_state);
		// The selected state draws the icon as on; it holds GlobalValues.m_bDetect as read now and
		// is not refreshed while the screen stays open.
		iv.setSelected(GlobalValues.m_bDetect);

		iv = (ImageView)findViewById(R.id.iv_pebble_state);
		iv.setSelected(GlobalValues.m_bPebbleWatch);

		// title
		TextView tv = (TextView)findViewById(R.id.tv_title);
		PRJFUNC.setTextViewFont(mContext, tv, "OpenSans-Bold.ttf");

		tv = (TextView)findViewById(R.id.tv_how_to_use);
		PRJFUNC.setTextViewFont(mContext, tv, "OpenSans-Bold.ttf");
		// All three entries share this activity as their listener, and onClick tells them apart by
		// view id.
		tv.setOnClickListener(this);
		tv.setGravity(nGravity);

		tv = (TextView)findViewById(R.id.tv_about_us);
		PRJFUNC.setTextViewFont(mContext, tv, "OpenSans-Bold.ttf");
		tv.setOnClickListener(this);
		tv.setGravity(nGravity);

		tv = (TextView)findViewById(R.id.tv_feedback);
		PRJFUNC.setTextViewFont(mContext, tv, "OpenSans-Bold.ttf");
		tv.setOnClickListener(this);
		tv.setGravity(nGravity);
	}
	
	private void scaleView()
	{
		if(PRJFUNC.mGrp == null)
			return;
	}
	
	private void goMainActivity() {
		finish();

		// R.anim.hold keeps the screen underneath still while this one slides out to the right.
		overridePendingTransition(R.anim.hold, R.anim.right_out);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Any id not listed here is ignored.
		switch (v.getId()) 
		{
			case R.id.tv_how_to_use:
				goToHelpHowtouseActivity();
				break;
			case R.id.tv_feedback:
				goToHelpFeedbackActivity();
				break;
			case R.id.tv_about_us:
				goToHelpAboutUsActivity();
				break;
		}
	}
	
	/**
	 * Each sub-screen is stacked on top without finishing this one, so back on it returns here.
	 */
	private void goToHelpHowtouseActivity() {
		Intent it2HelpActivity = new Intent(this, HelpHowtouseActivity.class);
		startActivity(it2HelpActivity);
		overridePendingTransition(R.anim.right_in, R.anim.hold);
	}
	
	private void goToHelpAboutUsActivity() {
		Intent it2HelpActivity = new Intent(this, HelpAboutUsActivity.class);
		startActivity(it2HelpActivity);
		overridePendingTransition(R.anim.right_in, R.anim.hold);
	}

	private void goToHelpFeedbackActivity() {
		Intent it2HelpActivity = new Intent(this, HelpFeedbackActivity.class);
		startActivity(it2HelpActivity);
		overridePendingTransition(R.anim.right_in, R.anim.hold);
	}
}
