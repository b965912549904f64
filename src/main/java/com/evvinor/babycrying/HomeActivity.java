/*
 * Main screen after login: it shows the station type, the connection and detection state, and
 * turns baby-cry detection on or off. Turning detection on creates a SoundEngine held in
 * GlobalValues (not on a parent station), saves the choice, signals the background service's
 * handler and may open calibration; turning it off terminates the engine. onCreate loads the
 * station type and user, subscribes to a push channel built from the username and sends a login
 * push. onResume and onPause publish this activity in PRJFUNC.g_homeActivity only while it is in
 * the foreground.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseAnalytics;
import com.parse.PushService;
import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.equalizer.EqualizerView;

public class HomeActivity extends Activity implements OnClickListener
{
	private final String				TAG 										= "_HomeActivity";

	private Context							 mContext;								// Main context
	private EqualizerView 					m_equalizerView;
	
	/**
	 * Views cached by updateLCD; onResume, onDetectionModeTouched and updateStationConnectedState
	 * use them without null checks, so they rely on updateLCD having run in onCreate.
	 */
	private View									m_frmDetectMode;
	private ImageView									m_ivDetectMode;
	private TextView									m_tvDetectMode;
	private ImageView								m_ivDetectingState;
	private ImageView									m_ivStationType;
	private ImageView									m_ivConnectionState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		ActivityTask.INSTANCE.add(this); 

		mContext = this;
		PRJFUNC.testPebbleConnected(mContext);
		
		// updateLCD reads PRJFUNC.STATION_TYPE as it is in memory now; the value loaded from
		// preferences below affects only later reads, such as goStationActivity and
		// onDetectionModeTouched.
		updateLCD();

		if(!PRJFUNC.DEFAULT_SCREEN)
			scaleView();
		
		// Stays true from here until after super.onDestroy.
		GlobalValues._bExistHomeActivity = true;
		
		SharedPreferencesMgr pPhoneDb = new SharedPreferencesMgr(mContext);
		
		PRJFUNC.STATION_TYPE = pPhoneDb.loadStationType();
		
		// subscribe push event
		if(GlobalValues.m_stUserName == null || GlobalValues.m_stUserName.isEmpty())
			pPhoneDb.loadUserInfo();
		// The username is reloaded from preferences above only when it is null or empty;
		// convertEmailToChannelStr turns it into the channel name, and HomeActivity is the class
		// opened for pushes.
		PushService.subscribe(getApplicationContext(), PRJFUNC.convertEmailToChannelStr(GlobalValues.m_stUserName), HomeActivity.class);
		
		ParseAnalytics.trackAppOpened(getIntent());
		
		// The station counts as disconnected until told otherwise, so the connection icon starts
		// off; this is set before the login push is sent.
		PRJFUNC.STATION_CONNECTED = false;
		
		PRJFUNC.sendPushLoginMessage(false);
	}
	
    /** Called when the activity becomes visible.  */
    @Override
    protected void onResume() 
    {
        super.onResume();
        
        // Redrawn on every resume from the shared flag, so the button matches
        // GlobalValues.m_bDetect whatever changed it while the screen was hidden.
        ImageView iv = (ImageView)findViewById(R.id.iv_detecting_state);
		iv.setSelected(GlobalValues.m_bDetect);
		
		if(GlobalValues.m_bDetect)
		{
			m_ivDetectMode.setVisibility(View.INVISIBLE);
			m_tvDetectMode.setText(getString(R.string.home_switch_detecting_on));
			m_frmDetectMode.setBackgroundResource(R.drawable.xml_home_detect_button);
		}
		else
		{
			m_ivDetectMode.setVisibility(View.VISIBLE);
			m_tvDetectMode.setText(getString(R.string.home_switch_detecting_off));
			m_frmDetectMode.setBackgroundResource(R.drawable.xml_home_baby_buttons);
		}
		
		updateStationConnectedState();

		iv = (ImageView)findViewById(R.id.iv_pebble_state);
		iv.setSelected(GlobalValues.m_bPebbleWatch);
		
		GlobalValues._bEnabledActivity = false;
		
		// onPause sets this back to null, so it refers to this activity only between onResume and
		// onPause.
		PRJFUNC.g_homeActivity = this;
    }
	
    @Override
    protected void onPause() 
    {
		PRJFUNC.g_homeActivity = null;
    	
    	// The shared equalizer view stops drawing and is dropped whenever home leaves the
    	// foreground.
    	if(GlobalValues._equalizerView != null)
		{
    		GlobalValues._equalizerView.setDrawable(false);
    		GlobalValues._equalizerView = null;
		}

    	super.onPause();
    }
    
	@Override
	protected void onDestroy() 
	{	
		releaseValues();
  	
		ActivityTask.INSTANCE.remove(this);
	 	super.onDestroy(); 
	 	
	 	GlobalValues._bExistHomeActivity = false;
	}
	
	public void updateStationConnectedState()
	{
		// Reads PRJFUNC.STATION_CONNECTED afresh on every call and shows it as the icon's selected
		// state.
		m_ivConnectionState.setSelected(PRJFUNC.STATION_CONNECTED);
	}

	private void releaseValues()
	{
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = false;
		// Back finishes home with a slide from the bottom and returns false; the key is not passed
		// to super.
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
		if(PRJFUNC.mGrp == null)
			PRJFUNC.resetGraphValue(mContext);

		ImageView iv = (ImageView)findViewById(R.id.iv_pebble_state);
		iv.setOnClickListener(this);

		m_ivDetectingState = (ImageView)findViewById(R.id.iv_detecting_state);
		
		m_ivStationType = (ImageView)findViewById(R.id.iv_station);
		m_ivConnectionState = (ImageView)findViewById(R.id.iv_connect_state);
		
		m_tvDetectMode = (TextView)findViewById(R.id.tv_detection_mode);
		PRJFUNC.setTextViewFont(mContext, m_tvDetectMode, "OpenSans-Bold.ttf");
		
		m_ivDetectMode = (ImageView)findViewById(R.id.iv_detect_mode);

		// Settings
		TextView tv = (TextView)findViewById(R.id.tv_settings);
		PRJFUNC.setTextViewFont(mContext, tv, "OpenSans-Bold.ttf");
		
		// help
		tv = (TextView)findViewById(R.id.tv_help);
		PRJFUNC.setTextViewFont(mContext, tv, "OpenSans-Bold.ttf");
		
		m_frmDetectMode = findViewById(R.id.frm_detection_mode);
		m_frmDetectMode.setOnClickListener(this);
		
		View fr = findViewById(R.id.frm_settings);
		fr.setOnClickListener(this);
		
		fr = findViewById(R.id.frm_help);
		fr.setOnClickListener(this);
		
		iv = (ImageView)findViewById(R.id.iv_station_info);
		iv.setOnClickListener(this);
		
		// station type 1: parent station
		if(PRJFUNC.STATION_TYPE == 1)
		{
			// A parent station gets the parent icon and no detection button, so detection cannot
			// be toggled here; types 3 and 4 hide the station icon, and any other type keeps the
			// layout defaults.
			m_ivStationType.setBackgroundResource(R.drawable.ic_parent_station);
			m_frmDetectMode.setVisibility(View.GONE);
		}
		else if(PRJFUNC.STATION_TYPE == 3 ||
				PRJFUNC.STATION_TYPE == 4)
			m_ivStationType.setVisibility(View.INVISIBLE);
	}
	
	private void scaleView()
	{
		if(PRJFUNC.mGrp == null)
			return;
	}
	
	private void goMainActivity() {
		finish();

		overridePendingTransition(R.anim.from_bottom, R.anim.hold);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.iv_pebble_state:
				onPebbleStateTouched();
				break;
			case R.id.iv_station_info:
				goStationActivity();
				break;
			case R.id.frm_detection_mode:
				onDetectionModeTouched();
				break;
			case R.id.frm_settings:
				goToSettingActivity();
				break;
			case R.id.frm_help:
				goToHelpActivity();
				break;
		}
	}
	
	private void onPebbleStateTouched()
	{
		Intent it = new Intent(this, TestNotificationsActivity.class);
		startActivity(it);
	
	}
	
	private void goStationActivity() 
	{
		// stop detecting before leaving a non-parent station
		if(PRJFUNC.STATION_TYPE != 1 && 
				GlobalValues.m_bDetect == true)
			onDetectionModeTouched();
		
		// onDetectionModeTouched flips the flag, so when detection was on it turns it off: it ends
		// the engine and sends 20034 to the service before the connection screen opens and home
		// finishes.
		Intent it2SelectConnectionActivity = new Intent(this, SelectConnectionActivity.class);
		startActivity(it2SelectConnectionActivity);
		overridePendingTransition(R.anim.right_in, R.anim.hold);
		finish();
	}
	
	private void goToSettingActivity() {
		Intent it2SettingActivity = new Intent(this, SettingMainActivity.class);
		startActivity(it2SettingActivity);
		overridePendingTransition(R.anim.right_in, R.anim.hold);
	}

	private void onDetectionModeTouched()
	{
		// The shared flag is flipped first, and everything below reads the new value. Example:
		// going from off to on on a baby station creates a new SoundEngine, saves true, sends
		// 20033 and, if the stored sensitivity is 0.0f, opens calibration.
		GlobalValues.m_bDetect = !GlobalValues.m_bDetect;
		
		// On a parent station the engine is left alone; only the flag, the views, preferences and
		// the service message change.
		if(PRJFUNC.STATION_TYPE != 1)
		{
			if(GlobalValues._soundEngine != null)
			{
				SoundEngine pEngine = GlobalValues._soundEngine;
	            if (pEngine != null)
	            {
	            	// The global is cleared before Terminate is called, and any old engine is
	            	// ended before a new one is created, so the global holds at most one engine at
	            	// a time.
	            	GlobalValues._soundEngine = null;
	                pEngine.Terminate();
	            }
			}
			
	    	if (GlobalValues.m_bDetect)
	    	{
	    		GlobalValues._soundEngine = new SoundEngine();
	    	}
		}
		
        // Updates the same views that onResume sets.
        m_ivDetectingState.setSelected(GlobalValues.m_bDetect);
        
        if(GlobalValues.m_bDetect)
        {
        	// hidden default drawable
        	m_ivDetectMode.setVisibility(View.INVISIBLE);
    		// set text
    		m_tvDetectMode.setText(getString(R.string.home_switch_detecting_on));
    		// switch to the detecting background
    		m_frmDetectMode.setBackgroundResource(R.drawable.xml_home_detect_button);
        }
        else
        {
        	// display default drawable
        	m_ivDetectMode.setVisibility(View.VISIBLE);
    		// set text
        	m_tvDetectMode.setText(getString(R.string.home_switch_detecting_off));
    		// switch back to the default background
        	m_frmDetectMode.setBackgroundResource(R.drawable.xml_home_baby_buttons);
        }
        
        // The mode is saved through the application's shared SharedPreferencesMgr, whereas
        // onCreate builds its own instance.
        SharedPreferencesMgr pPhoneDb =
                ((MainApplication)getApplication()).getSharedPreferencesMgrPoint();
        pPhoneDb.saveDetectionMode(GlobalValues.m_bDetect);
        // do with service: 20033 starts, 20034 stops detection
        if(GlobalValues._myService != null)
        {
            if(GlobalValues._myService.m_handler != null)
            {
	            if(GlobalValues.m_bDetect)
	            	GlobalValues._myService.m_handler.sendEmptyMessage(20033);
	            else
	            	GlobalValues._myService.m_handler.sendEmptyMessage(20034);
            }
        }
        
        // On a non-parent station the engine is null after turning detection off, so calibration
        // opens there only when detection was just turned on.
        float fVal = pPhoneDb.loadDevSensitivity();

        // calibrate when no sensitivity has been stored yet
    	if(GlobalValues._soundEngine != null && fVal == 0.0f)
    		loadCalibrationActivity();
	}
    
    private void loadCalibrationActivity()
    {
        Intent it = new Intent(this, CalibrationActivity.class);
        // Calibration opens on top with the default transition, and home stays underneath.
        startActivity(it);
    }
	
	
	/**
	 * Help is stacked without finishing home, so back from help returns here.
	 */
	private void goToHelpActivity() {
		Intent it2HelpActivity = new Intent(this, HelpMainActivity.class);
		startActivity(it2HelpActivity);
		overridePendingTransition(R.anim.right_in, R.anim.hold);
	}
}
