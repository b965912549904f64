/*
 * Runs a one-shot microphone calibration. A tap on the recording mark raises the music stream to
 * its maximum, plays a bundled tone and asks the shared sound engine to calibrate, handing it this
 * screen's handler. The engine reports through that handler as messages 30002 and 30003. Progress
 * messages move the circular bar. The finish message saves the engine's peak value as device
 * sensitivity, stops the tone and closes the screen. The original volume is kept in a field and
 * restored on destroy, where any calibration still running is also stopped.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.lib.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CalibrationActivity extends Activity implements View.OnClickListener{
	private final String TAG = "CalibrationActivity";

	private ImageView m_ivCenterMark;

    View m_frmCenterRecording;
    CircularProgressBar m_progressRecord;
 	private Context mContext= null;
 	private boolean m_bCalibrating = false;
 	/**
 	 * Stays -1 until a calibration starts, so onDestroy leaves the volume alone; otherwise it
 	 * holds the music-stream level read just before it was raised.
 	 */
 	int m_nOrgVolume = -1;
 	int[] max_frames = {163840, 163840, 245760, 245760};
	
	// Tone function
	private MediaPlayer mp;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_calibration);

		ActivityTask.INSTANCE.add(this);

		mContext = this;  
         
    	initAudio();
        
        updateLCD();
        
        
        if(!PRJFUNC.DEFAULT_SCREEN)
			scaleView();
    }

    /**
     * Copies tone.wav from the assets into the recording directory only when it is not already
     * there, then prepares a MediaPlayer on that copy. If the copy fails the method returns early
     * and mp stays null, which onCalibrateStart and onCalibrateStop report with a toast.
     */
    private void initAudio() {
    	String strFilePath = SoundEngine.RECORD_DIR + "/tone.wav";
    	File f = new File(strFilePath);
    	if(f.exists() == false) {
	    	try {
				InputStream is = getAssets().open("tone.wav");
				int size = is.available();
				byte buffer[] = new byte[size];
				is.read(buffer);
				is.close();
				
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(buffer);
				fos.close();
				
			} catch (Exception e) {
				return;
			}
    	}
    	
    	mp = new MediaPlayer();
    	try {
			mp.setDataSource(strFilePath);
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    protected void onDestroy() {
    	releaseValues();
    	ActivityTask.INSTANCE.remove(this);
        super.onDestroy();
    }
    
    /**
     * Runs from onDestroy. It stops an unfinished calibration, restores the saved volume and frees
     * the player, so leaving mid-calibration does not leave the stream at maximum.
     */
    private void releaseValues() {
    	if(GlobalValues._soundEngine != null)
    	if(GlobalValues._soundEngine.isCalibrating()) {
    		
    		GlobalValues._soundEngine.CalibrateStop(true);    		
    	}
    	
    	if(m_nOrgVolume >= 0) {
    		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nOrgVolume, 0);
    	}
    	
    	if(mp != null)
    		mp.release();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While calibrating (any key), and for the back key at all times, this returns false
		// without calling super.onKeyDown, so the base class never handles those keys.
		if(m_bCalibrating)
			return false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		
		return super.onKeyDown(keyCode, event);
	}

	private void updateLCD() {
		if(PRJFUNC.mGrp == null)
			PRJFUNC.resetGraphValue(mContext);
		
		TextView _tv = (TextView)findViewById(R.id.tv_order_title);
		PRJFUNC.setTextViewFont(mContext, _tv, "OpenSans-Bold.ttf");
		_tv = (TextView)findViewById(R.id.tv_order_content1);
		PRJFUNC.setTextViewFont(mContext, _tv, "OpenSans-Bold.ttf");
		_tv = (TextView)findViewById(R.id.tv_order_content2);
		PRJFUNC.setTextViewFont(mContext, _tv, "OpenSans-Bold.ttf");
		_tv = (TextView)findViewById(R.id.tv_description);
		PRJFUNC.setTextViewFont(mContext, _tv, "OpenSans-Bold.ttf");
		
		m_ivCenterMark = (ImageView)findViewById(R.id.iv_center_mark);
		m_ivCenterMark.setOnClickListener(this);
		
		ImageView _iv = (ImageView)findViewById(R.id.iv_center_recording_mark);
		_iv.setOnClickListener(this);
		
		m_frmCenterRecording = findViewById(R.id.frm_center_recording);
		m_progressRecord = (CircularProgressBar)findViewById(R.id.progress_recording);
		m_progressRecord.setIndeterminate(false);
		// Progress messages are measured against SoundEngine.CALIBRATE_SAMPLES; larger values are
		// clamped in m_handler.
		m_progressRecord.setMax(SoundEngine.CALIBRATE_SAMPLES);
		m_progressRecord.setValue(0);
	}
	
	private void scaleView() {
		if(PRJFUNC.mGrp == null)
			return;
	}

	private void goBack() {
		finish();
		overridePendingTransition(R.anim.from_bottom, R.anim.hold);
	}
	
	/**
	 * Built on the main thread, so engine callbacks delivered here can update the views. Message
	 * 30002 carries an Integer count: with a max of 1000, a value of 1200 is shown as 1000.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			int value = 0;
			switch(msg.what) {
			case 30002: // calibration progress update
				value = (Integer)msg.obj;
				
				if(value >= m_progressRecord.getMax())
					value = m_progressRecord.getMax();
				
				m_progressRecord.setValue(value);
				break;
			case 30003: // calibration finished
				onCalibrateStop();				
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_center_recording_mark:
			onCalibrateStart();
			break;
		default:
			break;
		}
	}
	
	private void onCalibrateStart() {
		// A second tap while calibrating would save the raised volume as the original one.
		if(m_bCalibrating)
			return;
		m_bCalibrating = true;
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Read before the volume is raised so releaseValues can put it back; the tone then plays
		// at the stream's top index.
		m_nOrgVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int idx = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, idx, 0);
		
		if(mp != null)
			mp.start();
		else
			Toast.makeText(mContext, "Unexpected exception occured!", Toast.LENGTH_SHORT).show();
		
		if(GlobalValues._soundEngine != null)
			GlobalValues._soundEngine.CalibrateStart(m_handler);
		else
			Toast.makeText(mContext, "Unexpected null exception occured!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Saves the engine's peak calibration value as device sensitivity and shows it with three
	 * decimals (0.12345 appears as 0.123) before PRJFUNC.setBabyCryingThreshold runs.
	 */
	private void onCalibrateStop() {
		SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(mContext);
		phoneDb.saveDevSensitivity(GlobalValues._soundEngine.m_fMaxCalibrateVal);
		Toast.makeText(mContext, String.format("%.3f", GlobalValues._soundEngine.m_fMaxCalibrateVal), Toast.LENGTH_SHORT).show();
		PRJFUNC.setBabyCryingThreshold(mContext);

		if(mp != null)
			mp.stop();
		else
			Toast.makeText(mContext, "Unexpected exception occured!", Toast.LENGTH_SHORT).show();
		
		// The volume is not restored here but later in onDestroy, through releaseValues.
		finish();
		m_bCalibrating = false;
	}
}
