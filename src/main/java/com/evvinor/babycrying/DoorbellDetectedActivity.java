/*
 * Shows a full-screen alert for one detected sound, picked by the int under EXTRA_PARAM and
 * converted to a PRJFUNC.Signal. onCreate wakes and unlocks the screen and fills the title and
 * picture for the signal. It also starts the torch and/or vibration per GlobalValues flags, mutes
 * the music stream and schedules closing after TOTAL_ON_TIME. Torch and vibration run as chains of
 * delayed callbacks that each check m_bRinging, so stopAlarm ends both by clearing it. The confirm
 * button, the back key, Pebble data or the timeout close the screen. onDestroy undoes the window
 * flags, volume and watch receivers.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.PRJFUNC.Signal;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.lib.MYSLIB;

public class DoorbellDetectedActivity extends Activity implements View.OnClickListener{
	private final String TAG = "_DoorbellDetectedActivity";
	
	private ImageView m_ivCenter;
 	private Context mContext= null;
 	public static final String EXTRA_PARAM = "EXTRA_PARAM" ;// ExtraParam as reference key

 	public static final int TOTAL_SOUND_TIME = 10000; // in milliseconds
 	/**
 	 * 120000 ms, two minutes, after which the terminate handler closes the screen.
 	 */
 	public static final int TOTAL_ON_TIME = TOTAL_SOUND_TIME*12; // in milliseconds
	public static final long VIBRATE_DURATION = 700; // in milliseconds
 	private long m_nVibrationDuration = VIBRATE_DURATION;
 	private long m_nVibrationSpace = 300;

	private boolean m_bRinging;
	/**
	 * Rows are indexed by the signal int. Column 0 is the vibration length and column 1 the pause
	 * before the next pulse, both in milliseconds.
	 */
	long VIBRATION_PATTERNS[][] = {
			{ 700,	400	},
			{ 300,	300	},
			{ 700,	300	},
			{ 700,	300	},
			{ 700,	300	},
			{ 700,	300	},
			{ 700,	300	},
			{ 700,	300	},
			{ 700,	300	},
			{ 700,	300	},
			{ 700,	300	},
			{ 700,	300	},
	};
	
	// Pebble
	private PebbleKit.PebbleDataReceiver[] myDataHandler = null;
	
	// Torch
    private Camera mCamera = null;
    private PRJFUNC.Signal m_signal = PRJFUNC.Signal.NONE;
    private Bitmap m_bmpPhoto;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_doorbell_detected);

		ActivityTask.INSTANCE.add(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
    			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
    			| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

    	mContext = this;
    	myDataHandler = null;
    	
        int nSignal = getIntent().getIntExtra(EXTRA_PARAM, -1);
        m_signal = PRJFUNC.ConvIntToSignal(nSignal);
        // Out-of-range signal ints keep the 700/300 defaults. Fire alarms with DETECTED_NUMBER of
        // 32 or more are titled as smoke in updateLCD and use row 11 instead of the fire row.
        if(nSignal >= 0 && nSignal < VIBRATION_PATTERNS.length) {
        	m_nVibrationDuration = VIBRATION_PATTERNS[nSignal][0];
        	m_nVibrationSpace = VIBRATION_PATTERNS[nSignal][1];
        	if(m_signal == Signal.FIRE_ALARM && PRJFUNC.DETECTED_NUMBER >= 32) {
        		m_nVibrationDuration = VIBRATION_PATTERNS[11][0];
        		m_nVibrationSpace = VIBRATION_PATTERNS[11][1];
        	}
        }
        
         
        updateLCD();
        
        GlobalValues._bEnabledActivity = true;

        if(!PRJFUNC.DEFAULT_SCREEN)
			scaleView();
        
        startAlarm();
        
        // Clear the saved alarm time in case of alarm clock
        if(m_signal == Signal.ALARM_CLOCK) {
        	((MainApplication)getApplication()).getSharedPreferencesMgrPoint().saveAlarmTime(0);
        }
        
        // Volume
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The music stream stays muted while this screen lives; onDestroy writes the saved level
		// back.
		m_nOrgStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		
		// Closes the screen after TOTAL_ON_TIME if no one has responded by then.
		m_handlerTerminate = new Handler();
		m_handlerTerminate.postDelayed(new Runnable() {
		    @Override
		    public void run() {	    	
		    	goMainActivity();
		    }
		}, TOTAL_ON_TIME);
    }
    
    @Override
    protected void onResume() {
    	 super.onResume();

     	// The null check keeps repeated resumes from registering a second set of receivers; one
     	// receiver is made per UUID in PRJFUNC.NOTIFY_UUIDs.
     	if(myDataHandler == null) { // Pebble
        	myDataHandler = new PebbleKit.PebbleDataReceiver[PRJFUNC.NOTIFY_UUIDs.length];
    		for(int i=0; i<PRJFUNC.NOTIFY_UUIDs.length; i++) {
    			myDataHandler[i] = new PebbleKit.PebbleDataReceiver(PRJFUNC.NOTIFY_UUIDs[i]) {

    				@Override
    				public void receiveData(Context context, int transactionId,
    						PebbleDictionary data) {
    					// Any message from one of the listed watch apps counts as an
    					// acknowledgment: the alarm stops, the screen closes and all notifications
    					// are cleared.
    					stopAlarm();
    					goMainActivity();
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
					    mNotificationManager.cancelAll();
						GlobalValues.m_bDetectionPhone = false;
    				}
    	    	};
    	    	PebbleKit.registerReceivedDataHandler(getApplicationContext(), myDataHandler[i]);
    		}
    	}
    }
    
    @Override
    protected void onDestroy() {
    	releaseValues();
    	
    	// The watch receivers registered in onResume go with this screen.
    	if(myDataHandler != null) {
    		for(int i=0; i<myDataHandler.length; i++)
    			getApplicationContext().unregisterReceiver(myDataHandler[i]);
    	}
    	
    	if(m_bRinging)
    		stopAlarm();

	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
    			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
    			| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nOrgStreamVolume, 0);

		ActivityTask.INSTANCE.remove(this);
        super.onDestroy();
        
        // _bEnabledActivity is true from onCreate until this point.
        GlobalValues._bEnabledActivity = false;
        m_handlerTerminate = null;
    }
    
    private void releaseValues() {
    	// The ImageView drops the bitmap before it is recycled so it never draws a recycled
    	// bitmap; only the baby-crying case loads one.
    	if(m_bmpPhoto != null) {
    		m_ivCenter.setImageDrawable(null);
    		m_bmpPhoto.recycle();
    		m_bmpPhoto = null;
    	}
    }

    Handler m_handlerTerminate;
    private int m_nOrgStreamVolume;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the alert the same way as the confirm button and returns false;
		// other keys go to the base class.
		boolean bRet = true;
		switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	bRet = false;
        	onCloseActivity();
            break;
        default:
        	bRet = super.onKeyDown(keyCode, event);
            break;
		}
		
		return bRet;
	}
	
	/**
	 * Shared by the confirm button and the back key. It stops the local alarm and tells the Pebble
	 * to stop and close its app. It then posts 20035 to the running service, clears notifications
	 * and m_bDetectionPhone, and finishes.
	 */
	void onCloseActivity() {
		if(m_bRinging) {
			stopAlarm();
			PRJFUNC.sendSignalToPebble(GlobalValues._myService, Signal.STOP);
			PRJFUNC.closeAppOnPebble(GlobalValues._myService);
		}
		
		PRJFUNC.sendSignalToPebble(GlobalValues._myService, Signal.STOP);
		PRJFUNC.closeAppOnPebble(GlobalValues._myService);
		if(GlobalValues._myService != null && GlobalValues._myService.m_handler != null)
			GlobalValues._myService.m_handler.sendEmptyMessage(20035); // signal idle
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
	    mNotificationManager.cancelAll();
		GlobalValues.m_bDetectionPhone = false;
		goMainActivity();
	}
	
	/**
	 * Left-pads the binary form of nValue with zeros to nDigitsNum digits; longer results are
	 * returned unchanged. Example: (5, 5) gives 00101, (40, 5) gives 101000.
	 */
	String convertToBinaryString(int nValue, int nDigitsNum) {
		String str = Integer.toBinaryString(nValue);
		if(str.length() <= nDigitsNum) {
			while(nDigitsNum > str.length())
				str = "0" + str;
		} 

		return str;
	}
	
	private void updateLCD() {
		if(PRJFUNC.mGrp == null)
			PRJFUNC.resetGraphValue(mContext);
		
        final SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(mContext);
        
        // The two status icons use their selected state to mirror GlobalValues.m_bDetect and
        // m_bPebbleWatch.
        ImageView _iv = (ImageView)findViewById(R.id.iv_detecting_state);
        _iv.setSelected(GlobalValues.m_bDetect);
        _iv = (ImageView)findViewById(R.id.iv_pebble_state);
        _iv.setSelected(GlobalValues.m_bPebbleWatch);
		
		m_ivCenter = (ImageView)findViewById(R.id.iv_center);
		
		TextView _tvTitle = (TextView)findViewById(R.id.tv_title);
		PRJFUNC.setTextViewFont(mContext, _tvTitle, "OpenSans-Bold.ttf");
		
		TextView _tv = (TextView)findViewById(R.id.tv_confirm);
		PRJFUNC.setTextViewFont(mContext, _tv, "OpenSans-Bold.ttf");
		_tv.setOnClickListener(this);
		
    	// Door bell keeps the layout's default centre image. Door bell and alarm clock both append
    	// DETECTED_NUMBER to the title.
    	if(m_signal == Signal.DOOR_BELL) {
			_tvTitle.setText(getResources().getString(R.string.doorbell_detected_title) + PRJFUNC.DETECTED_NUMBER);
		} else if(m_signal == Signal.ALARM_CLOCK) {
			_tvTitle.setText(getResources().getString(R.string.alarm_detected_title) + PRJFUNC.DETECTED_NUMBER);
			m_ivCenter.setImageResource(R.drawable.center_detected_alarm);
			
		} else if(m_signal == Signal.FIRE_ALARM) {
			// Numbers below 32 are shown as a five-digit binary code, so 6 shows as 00110. Numbers
			// of 32 and above get the smoke title with the number minus 31, so 33 shows as 2.
			if(PRJFUNC.DETECTED_NUMBER < 32) {
				_tvTitle.setText(getResources().getString(R.string.fire_detected_title) + " " + convertToBinaryString(PRJFUNC.DETECTED_NUMBER, 5));
			} else {
				_tvTitle.setText(getResources().getString(R.string.smoke_detected_title) + " " + (PRJFUNC.DETECTED_NUMBER - 31));
			}

			m_ivCenter.setImageResource(R.drawable.center_detected_fire);
		} else if(m_signal == Signal.AMBULANCE) {
			_tvTitle.setText(getResources().getString(R.string.police_detected_title));
			m_ivCenter.setImageResource(R.drawable.center_detected_police);
		} else if(m_signal == Signal.CAR_HORN) {
			_tvTitle.setText(getResources().getString(R.string.carhorns_detected_title));
			m_ivCenter.setImageResource(R.drawable.center_detected_carhorn);
		} else if(m_signal == Signal.THIEF_ALARM) {
			_tvTitle.setText(getResources().getString(R.string.thief_detected_title));
			m_ivCenter.setImageResource(R.drawable.center_detected_thief);
		} else if(m_signal == Signal.MOBILE_RINGING) {
			_tvTitle.setText(getResources().getString(R.string.mobile_detected_title));
			m_ivCenter.setImageResource(R.drawable.center_detected_phonering);
		} else if(m_signal == Signal.BABY_CRYING) {
			// An empty saved name becomes Baby. The saved picture replaces the default drawable
			// only when MYSLIB.getBitmapFromFile returns a bitmap.
			String strName = phoneDb.loadBabyName();
			if(strName.isEmpty())
				strName = "Baby";
			strName += " is crying.";
			_tvTitle.setText(strName);
			
			String strPath = phoneDb.loadBabyPicture();
			m_bmpPhoto = MYSLIB.getBitmapFromFile(strPath);
			if(m_bmpPhoto != null)
				m_ivCenter.setImageBitmap(m_bmpPhoto);
			else
				m_ivCenter.setImageResource(R.drawable.center_detected_baby);
		} else if(m_signal == Signal.INTER_COM) {
			_tvTitle.setText(getResources().getString(R.string.intercom_detected_title));
			m_ivCenter.setImageResource(R.drawable.center_detected_intercom);
		} else if(m_signal == Signal.SMOKE) {
			_tvTitle.setText(getResources().getString(R.string.smoke_detected_title));
			m_ivCenter.setImageResource(R.drawable.center_detected_fire);
		}
	}
	
	private void scaleView() {
		if(PRJFUNC.mGrp == null)
			return;
	}

	private void goMainActivity() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.right_out);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_confirm:
			onCloseActivity();			
			break;
		default:
			break;
		}
	}
	
	// Vibration
	private void startAlarm() {
		// Resets the torch step counter and sets m_bRinging, which both callback chains check
		// before acting. The torch chain runs only when GlobalValues.m_bCameraFlash is set,
		// opening the camera if none is open yet. Vibration runs only when m_bVibrate is set.
		m_nStep = 0;
    	m_bRinging = true;
    	
    	if(GlobalValues.m_bCameraFlash) {
	        if (mCamera == null)
	            mCamera = Camera.open();
	
	        flashing();
    	}
    	
    	if(GlobalValues.m_bVibrate)
    		vibrating(true);
	}
	
	/**
	 * Releases the camera and cancels vibration, then clears m_bRinging so pending flashing and
	 * vibrating callbacks return without acting or rescheduling.
	 */
	private void stopAlarm() {
		if(mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
        m_bRinging = false;
	}
	
	private void vibrating(boolean immediately) {
		if(!m_bRinging)
			return;
		
		// The first pulse comes after 100 ms. Each later one waits duration plus space, e.g. 700 +
		// 300 = 1000 ms, so a 700 ms buzz is followed by a 300 ms pause.
		long nDelay = immediately ? 100 : (m_nVibrationDuration + m_nVibrationSpace);
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(!m_bRinging)
            		return;

    		    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	        vibrator.vibrate(m_nVibrationDuration);
    	        
    	        vibrating(false);
            }
		}, nDelay);
	}
	
	// Torch
	private int m_nStep = 0;
	private void flashing() {
		// Each step is 250 ms. Once step times 250 exceeds TOTAL_SOUND_TIME (step 41, past 10 s),
		// the whole alarm stops, vibration included, and the watch is told to stop.
		m_nStep ++;
		if(m_nStep * 250 > TOTAL_SOUND_TIME) {
			stopAlarm();
			PRJFUNC.sendSignalToPebble(GlobalValues._myService, Signal.STOP);
			PRJFUNC.closeAppOnPebble(GlobalValues._myService);
		}
		
		if(!m_bRinging)
			return;

		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(!m_bRinging)
            		return;

            	// Returns if stopAlarm has already released the camera.
            	if(mCamera == null)
            		return;
            	
            	Camera.Parameters mParameters = mCamera.getParameters();
            	// Odd steps turn the torch on and even steps turn it off, giving a 500 ms blink
            	// cycle.
            	if(m_nStep % 2 == 1) {
            		mParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
            		mCamera.setParameters(mParameters);
            	} else {
            		mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            		mCamera.setParameters(mParameters);
            	}

            	flashing();	        
            }
		}, 250);
	}
}
