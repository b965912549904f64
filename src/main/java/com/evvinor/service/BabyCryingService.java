/*
 * Runs in the background to keep sound detection going and to turn detection events into alerts. A
 * tick runs every 10 seconds, the first one 10 seconds after creation. It re-reads the detection
 * setting, creates the sound engine and sets GlobalValues.m_bDetect, then puts the service into
 * the foreground or takes it out. Entering the foreground saves and mutes the music, ring, alarm
 * and system volumes; leaving it restores them. Messages 20032 to 20039 sent to m_handler launch
 * the detection screen, manage notifications, send alerts depending on PRJFUNC.STATION_TYPE, or
 * react to a noisy environment. State is shared through static GlobalValues fields.
 */
package com.evvinor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.PRJFUNC.Signal;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.babycrying.DoorbellDetectedActivity;
import com.evvinor.babycrying.GlobalValues;
import com.evvinor.babycrying.HomeActivity;
import com.evvinor.babycrying.MainApplication;
import com.evvinor.babycrying.R;
import com.evvinor.babycrying.SoundEngine;
import com.evvinor.babycrying._SplashActivity;

public class BabyCryingService extends Service {
	/**
	 * Id for the alerts from notifyAlarm and notifyNoiseAlarm, so a new alert replaces the
	 * previous one and message 20035 cancels it; the foreground notification uses the separate id
	 * 33333.
	 */
	public final static int MyNoti = 30056;
	
	NotificationManager notiManager;
	/**
	 * True between registerNotificationIcon and unregisterForeground. The guard keeps volumes from
	 * being saved twice: a second save would record the zeros just set, and restoring would then
	 * leave the streams muted.
	 */
	private boolean m_bNotiBackground = false;
	/**
	 * Counts ticks of running(); see the trace there for how it cycles.
	 */
	int times = 0;
	/**
	 * Drives only the tick loop, so onDestroy can drop every pending tick without touching
	 * m_handler.
	 */
	private final Handler m_tickHandler = new Handler();
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Publishes this instance to code that reaches the service through GlobalValues, including
		// the delayed Pebble close in message 20036; onDestroy clears it.
		GlobalValues._myService = this;
		notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		m_tickHandler.postDelayed(new Runnable() {

        	@Override
        	public void run() {
        		running();
        	}

        	}, 10000);
	}
	
	/**
	 * Built with no Looper argument, so it uses the looper of the thread creating the service, the
	 * main thread, and every case runs there. Messages 20032, 20036 and 20037 must carry a Signal
	 * in msg.obj.
	 */
	public Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch ( msg.what ) {
				case 20032:	// sound detected
				{
					// While GlobalValues._bEnabledActivity is set, both the screen launch and the
					// Pebble signal sent by createActivity are skipped.
					if ( !GlobalValues._bEnabledActivity ) {
						createActivity((Signal)msg.obj);
					}
				}
				break;
					
				case 20033:	// register notification
				{
					// Same conditions as onStartCommand: detection is on and an engine exists.
					if(GlobalValues.m_bDetect) {
						if(GlobalValues._soundEngine != null) {
							registerNotificationIcon();
						}
					}
				}
				break;
					
				case 20034:	// unregister notification
				{
					// Leaves the foreground only if it was entered, so the saved volumes are
					// restored only after a matching save.
					if(m_bNotiBackground) {
						unregisterForeground();
					}
				}
				break;
					
				case 20035:	// remove notification
					notiManager.cancel(MyNoti);
				break;
					
				case 20036:	// send push message
				{
					// Type 2 sends every alert: push, Pebble, notification, phone call and SMS.
					// Type 3 sends only the Pebble signal, and type 4 the Pebble signal and
					// notification. Other types send nothing here but still reach the STOP
					// scheduling below.
					if(PRJFUNC.STATION_TYPE == 2 ) {
						PRJFUNC.sendPushMessage((Signal)msg.obj);
						
						//Send alarm to pebble device
						PRJFUNC.sendSignalToPebble(BabyCryingService.this, (Signal)msg.obj);
						
						notifyAlarm((Signal)msg.obj);
						
						callPhone();
						sendSms();
					} else if (PRJFUNC.STATION_TYPE == 3 ) {
						PRJFUNC.sendSignalToPebble(BabyCryingService.this, (Signal)msg.obj);
					} else if(PRJFUNC.STATION_TYPE == 4 ) {
						PRJFUNC.sendSignalToPebble(BabyCryingService.this, (Signal)msg.obj);
						notifyAlarm((Signal)msg.obj);
					}
					
					Signal signal = (Signal)msg.obj;
					// For any signal other than STOP, sends STOP to the Pebble and closes the
					// Pebble app 10 seconds later, through a new Handler on the main-thread
					// looper.
					if ( signal != Signal.STOP) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								PRJFUNC.sendSignalToPebble(BabyCryingService.this, Signal.STOP);
								PRJFUNC.closeAppOnPebble(GlobalValues._myService);
							}
						}, 10000);
					}
					
				}
				break;
					
				case 20037:	// send signal
				{
					PRJFUNC.sendSignalToPebble(BabyCryingService.this, (Signal)msg.obj);
				}
				break;
					
				case 20038:	// station connection state changed
				{
					// The home screen may not exist, so it is refreshed only when
					// PRJFUNC.g_homeActivity is set.
					if(PRJFUNC.g_homeActivity != null) {
						PRJFUNC.g_homeActivity.updateStationConnectedState();
					}
				}
				break;
				case 20039:	// noisy environment
				{
					Toast.makeText(BabyCryingService.this, "Noisy Environment", Toast.LENGTH_SHORT).show();
					// Leaving the foreground also restores the volumes, and running() does not
					// re-enter the foreground while the engine reports m_bInNoiseEnvironment.
					if(m_bNotiBackground) {
						unregisterForeground();
					}
				}
				break;
			}
		}
	};
	
	@SuppressWarnings({ "deprecation" })
	private void registerNotificationIcon() {
		// Runs once per foreground period; later calls do nothing until unregisterForeground
		// clears the flag.
		if( !m_bNotiBackground ) {
			Notification notification = new Notification(R.drawable.ic_launcher, "Detecting Sound", System.currentTimeMillis());
			// Tapping the ongoing notification opens HomeActivity; FLAG_UPDATE_CURRENT refreshes
			// an existing PendingIntent for it.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, "Baby Crying", "BabyCrying is detecting sounds.", contentIntent);
			// Foreground id 33333 differs from MyNoti, so cancelling alerts leaves this
			// notification in place.
			startForeground(33333, notification);
			
			m_bNotiBackground = true;
			
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			
			// Each stream's volume is saved into GlobalValues before it is set to 0, and
			// unregisterForeground writes these values back; flags 0 shows no volume UI.
			GlobalValues.m_nStreamVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			
			GlobalValues.m_nRingBellVol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
			
			GlobalValues.m_nAlarmVol = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
			
			GlobalValues.m_nSystemVol = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// The default onStartCommand calls onStart, so one start runs this check twice; the
		// m_bNotiBackground guard makes the second call do nothing.
		if(GlobalValues.m_bDetect) {
			if(GlobalValues._soundEngine != null) {
				registerNotificationIcon();
			}
		}
		
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent ,int flags,int startId) {
		if(GlobalValues.m_bDetect) {
			if(GlobalValues._soundEngine != null) {
				registerNotificationIcon();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
		
	}
	
	@Override
	public void onDestroy() {
		// Removes the pending tick, so running() cannot fire after destruction and reschedule
		// itself.
		m_tickHandler.removeCallbacksAndMessages(null);
		if(m_bNotiBackground) {
			// Leaves the foreground and restores the muted streams; then the engine is stopped and
			// the global service reference cleared so other code sees the service as gone.
			unregisterForeground();
		}
		if(GlobalValues._soundEngine != null) {
			GlobalValues._soundEngine.Terminate();
			GlobalValues._soundEngine = null;
		}
		GlobalValues._myService = null;
		
		super.onDestroy();
	}
	
	private void callPhone() {
		// Reads the call setting and the number on each alert, so changes take effect at the next
		// detection.
		SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(BabyCryingService.this);

		boolean isPhoneCall = phoneDb.loadIsCallPhone();
		if (isPhoneCall) {

			String phoneNumber = phoneDb.loadPhoneNumber();

			try {   
				// ACTION_CALL dials immediately instead of opening the dialer, and
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+phoneNumber));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
			} catch (ActivityNotFoundException e) {
			    Log.e("helloandroid dialing example", "Call failed", e);
			}
		}
	}

	private void sendSms() {
		SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(BabyCryingService.this);

		boolean isSendSms = phoneDb.loadIsSendSms();
		if (isSendSms) {
			String phoneNumber = phoneDb.loadPhoneNumber();
			try {

				// No sent or delivery intents are passed, so the "SMS Sent!" toast means only that
				// sendTextMessage did not throw.
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(phoneNumber, null, "Baby is Crying!", 
						null, null);
				Toast.makeText(getApplicationContext(), "SMS Sent!",
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"SMS faild, please try again later!",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void unregisterForeground() {
		// Passing true also removes the foreground notification with id 33333.
		stopForeground(true);
		m_bNotiBackground = false;
		
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, GlobalValues.m_nStreamVol, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, GlobalValues.m_nRingBellVol, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, GlobalValues.m_nAlarmVol, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, GlobalValues.m_nSystemVol, 0);
	}
	
	

	private void createActivity(Signal p_signal) {
		Intent intent = new Intent(BabyCryingService.this, DoorbellDetectedActivity.class);				
		// Passes the signal to DoorbellDetectedActivity as the int extra "EXTRA_PARAM" from
		// PRJFUNC.ConvSignalToInt, then mirrors it to the Pebble.
		intent.putExtra("EXTRA_PARAM", PRJFUNC.ConvSignalToInt(p_signal));
		
		if(intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		
		//Send alarm to pebble device
		PRJFUNC.sendSignalToPebble(BabyCryingService.this, p_signal);
	}
	
	//*************************************************
	//notify
	//*************************************************
	private void notifyNoiseAlarm(){
		// Posts an alert with the default sound under MyNoti, replacing any alert already shown
		// with that id; tapping it opens _SplashActivity.
		Notification noti = new Notification(R.drawable.ic_launcher, "Noise Alarm!", System.currentTimeMillis());
		noti.defaults = Notification.DEFAULT_SOUND;
		// This assignment overwrites any earlier flags, and FLAG_AUTO_CANCEL is then OR-ed in, so
		// both flags end up set.
		noti.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL;
		
		String strCommand = "The app can't work in this noisy environment!";
		Intent intent = new Intent(BabyCryingService.this, _SplashActivity.class);
		if(intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingI = PendingIntent.getActivity(BabyCryingService.this, 0, intent, 0);
			
			noti.setLatestEventInfo(BabyCryingService.this, "[Baby Crying]", strCommand, pendingI);
			notiManager.notify(MyNoti, noti);
		}
	}

	
	private void notifyAlarm(Signal p_signal){
		// Same as notifyNoiseAlarm except that the text comes from getCommentWithSignal, so
		// detection alerts and noise alerts replace each other.
		Notification noti = new Notification(R.drawable.ic_launcher, "Sound Detected!", System.currentTimeMillis());
		noti.defaults = Notification.DEFAULT_SOUND;
		noti.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL;
		
		String strCommand = getCommentWithSignal(p_signal);
		Intent intent = new Intent(BabyCryingService.this, _SplashActivity.class);
		if(intent != null){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingI = PendingIntent.getActivity(BabyCryingService.this, 0, intent, 0);
			
			noti.setLatestEventInfo(BabyCryingService.this, "[Baby Crying]", strCommand, pendingI);
			notiManager.notify(MyNoti, noti);
		}
	}
	
	private String getCommentWithSignal(Signal p_signal) {
		// Each listed signal gets its own string resource. BABY_CRYING and any unlisted signal,
		// such as STOP, keep this default. A null signal throws NullPointerException at the
		// switch.
		String strContent = "Baby is crying.";
		
		switch ( p_signal ) {

		    case FIRE_ALARM:	//Fire alarm
		    {
		    	strContent = getResources().getString(R.string.sound_detect_fire);
		    	break;
		    }

		    case DOOR_BELL:		//Doorbell
		    {
		    	strContent = getResources().getString(R.string.sound_detect_doorbell);
		    	break;
		    }

		    case MOBILE_RINGING:	//Mobile ringing
		    {
		    	strContent = getResources().getString(R.string.sound_detect_phonering);
		    	break;
		    }

		    case CAR_HORN:				//Car horn
		    {
		    	strContent = getResources().getString(R.string.sound_detect_carhorn);
		    	break;
		    }

		    case THIEF_ALARM:			//Thief alarm
		    {
		    	strContent = getResources().getString(R.string.sound_detect_thief);
		    	break;
		    }

		    case ALARM_CLOCK:			//Alarm clock
		    {
		    	strContent = getResources().getString(R.string.sound_detect_alarmclock);
		    	break;
		    }

		    case AMBULANCE:				//Ambulance
		    {
		    	strContent = getResources().getString(R.string.sound_detect_ambulance);
		    	break;
		    }

		    case BABY_CRYING:		//Baby crying
		    {
		    	break;
		    }
		}
		
		return strContent;
	}
	
	void running() {
		// Runs every 10 seconds. Starting from 0, times goes 1 to 5; on the sixth tick it reaches
		// 6, the preference check runs and times resets to 0, so the check runs every 60 seconds.
		// checkDetectionMode runs when times is 3 or 0, which is every 30 seconds.
		times++;
		if(times >= 60) {
			times = 0;
		}
		
		if(times % 6 == 0) {
			SharedPreferencesMgr pPhoneDb = ((MainApplication)getApplication()).getSharedPreferencesMgrPoint();
			boolean bDetecting = pPhoneDb.IsDetectionMode();//로드 시작 중지상태
			if(bDetecting) {
				// Station type 1 gets no engine here, though m_bDetect is still set.
				if( PRJFUNC.STATION_TYPE != 1 ) {
					if( GlobalValues._soundEngine == null ) {
						GlobalValues._soundEngine = new SoundEngine();
					}
				}
				
				if(GlobalValues.m_bDetect == false) {
					GlobalValues.m_bDetect = true;
				}
			}
			
			times = 0;
		}
		
		// Brings the foreground into line with the flags each tick. It enters the foreground while
		// detecting with an engine outside a noisy environment, and leaves it once m_bDetect is
		// false.
		if(GlobalValues.m_bDetect) {
			if(GlobalValues._soundEngine != null) {
				if(GlobalValues._soundEngine.m_bInNoiseEnvironment == false) {
					registerNotificationIcon();
				}
			}
		} else {
			if(m_bNotiBackground) {
				unregisterForeground();
			}
		}
		
		if(times % 3 == 0) {
			checkDetectionMode();
		}
		
		// Reschedules itself; onDestroy ends the chain by removing this callback.
		m_tickHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				running();
			}
		}, 10000);
	}
	
	void checkDetectionMode() {
		ConnectivityManager conn_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	// m_bIndoorMode ends true only when the active network is connected Wi-Fi. It is reset
    	// first, so no network, another type or an exception all leave it false.
    	GlobalValues.m_bIndoorMode = false;
    	try{
	    	NetworkInfo network_info = conn_manager.getActiveNetworkInfo();
	    	if(network_info != null && network_info.isConnected() == true){
	    		if(network_info.getType() == ConnectivityManager.TYPE_WIFI){
	    			GlobalValues.m_bIndoorMode = true;
	    		}
	    	}else{
	    		GlobalValues.m_bIndoorMode = false;
	    	}
    	}catch(Exception e){
        	Log.d("HttpRequester", e.getMessage());
    	}
	}
}
