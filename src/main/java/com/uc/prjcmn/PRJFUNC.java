/*
 * Static helpers shared by the app's screens and its sound-detection code. They set up screen
 * layout scaling and fonts, map detected sounds between the Signal enum and integer codes, and
 * send those codes to a paired Pebble watch and to Parse push channels named after the user's
 * email. They also run one shared progress dialog and import a camera or gallery image into a
 * square-cropped JPEG. The image step depends on shared static state: doTakeCamera records
 * m_uriCameraPath, and getImageFromPhone reads it back when the result intent carries no data URI.
 * setBabyCryingThreshold turns the stored device sensitivity into the detection threshold that
 * SoundEngine reads.
 */
package com.uc.prjcmn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallavio.DetectingData;
import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.parse.ParsePush;
import com.uc.popup.DlgYesNo;
import com.uc.sqlite.SqlUtilities;
import com.evvinor.babycrying.GlobalValues;
import com.evvinor.babycrying.HomeActivity;
import com.evvinor.babycrying.R;
import com.evvinor.babycrying.SoundEngine;
import com.evvinor.lib.LayoutLib;
import com.evvinor.lib.MYSLIB;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class PRJFUNC {
	public static String TAG = "_PRJFUNC";
	
	public static boolean DEFAULT_SCREEN = true;
	/**
	 * Together with DETECTED_TYPE, this is sent by sendPushMessage as the text "type,number",
	 * which is "1,1" with these initial values.
	 */
	public static int DETECTED_NUMBER = 1;
	public static int DETECTED_TYPE = 1;
	/**
	 * Rebuilt by resetGraphValue whenever the screen metrics need to be applied again.
	 */
	public static LayoutLib mGrp = null;
	public static int W_LCD = 0;
	public static int H_LCD = 0;
	public static int H_STATUSBAR = 0;
	public static int DPI = 0;
	public static boolean m_bUseSD = true;
	public static String APP_PATH = "";
	public static String DETECT_TEMP_PATH	= "TempData";
	
	/**
	 * sendPushLoginMessage sends this value as the login message text.
	 */
	static public int STATION_TYPE = 0; // 0 : Detect Station, 1: Play Station
	public static boolean STATION_CONNECTED = false; // status of Detect and Play Agent
	
	/**
	 * Discards any previous LayoutLib and builds a new one after
	 * SharedPreferencesMgr.loadScreenInfo has run. It uses a fixed base width of 320, the current
	 * static DPI, RS.X_Z/RS.Y_Z and the display density.
	 */
	public static void resetGraphValue(Context context) {
		if(mGrp != null){
			mGrp = null;
		}
		
		DisplayMetrics mDM = context.getResources().getDisplayMetrics();
		
		SharedPreferencesMgr pPhoneDb = new SharedPreferencesMgr(context);
		pPhoneDb.loadScreenInfo();
		mGrp = new LayoutLib(320, DPI, RS.X_Z, RS.Y_Z, mDM.density);
	}
	
	/**
	 * Lazily created caches, so each asset font is loaded from the APK at most once per process;
	 * OpenSans-Light.ttf is cached in the field without a weight suffix.
	 */
	private static Typeface mFace_FONT_OpenSans = null;
	private static Typeface mFace_FONT_OpenSansBold = null;
	/**
	 * Only "OpenSans-Bold.ttf" and "OpenSans-Light.ttf" are recognised; any other name returns
	 * null, and a null font throws on equals.
	 */
	public static Typeface getFont(Context context, String font){
		Typeface typeFont = null;
		if(font.equals("OpenSans-Bold.ttf")){
			if(mFace_FONT_OpenSansBold == null){
				mFace_FONT_OpenSansBold =	Typeface.createFromAsset(context.getAssets(), font);
			}
			typeFont = mFace_FONT_OpenSansBold;
		}else if(font.equals("OpenSans-Light.ttf")){
			if(mFace_FONT_OpenSans == null){
				mFace_FONT_OpenSans = Typeface.createFromAsset(context.getAssets(), font);
			}
			typeFont = mFace_FONT_OpenSans;
		}
		return typeFont;
	}
	
	/**
	 * A null view, a null context or an unrecognised font name leaves the view's typeface
	 * unchanged.
	 */
	public static void setTextViewFont(Context context, TextView tv, String font){
		if(tv != null && context != null){
			Typeface typeFont = getFont(context, font);
			if(typeFont != null) tv.setTypeface(typeFont);
		}
	}
	
	public static void setTextViewFont(Context context, CheckBox chkBox, String font){
		if(chkBox != null && context != null){
			Typeface typeFont = getFont(context, font);
			if(typeFont != null) chkBox.setTypeface(typeFont);
		}
	}

	/**
	 * Array index equals the code from ConvSignalToInt, for example "BabyCrying" at index 2 for
	 * BABY_CRYING and "SmokeAlarm" at 11 for SMOKE.
	 */
	public final static String[] SIGNAL_NAMES = {"Fire", "Doorbell", "BabyCrying", 
	    "Mobile", "CarHorns", "Thief", "AlarmClock", "DishWasher", "WashingMachine", "MicroWave", "Police", "SmokeAlarm", "InterCom"};

	public enum GET_DATA_MODE{
		FROM_ASSETS,
		FROM_DB
	}
	
	/**
	 * Integer codes are set by the explicit tables in ConvSignalToInt and ConvIntToSignal, not by
	 * ordinal; STOP maps to 101 rather than 15.
	 */
	public enum Signal {
		NONE,
		FIRE_ALARM,
		DOOR_BELL,
		BABY_CRYING,
		MOBILE_RINGING,
		CAR_HORN,
		THIEF_ALARM,
		ALARM_CLOCK,
		DISH_WASHER,
		WASHING_MACHINE,
		MICRO_WAVE, 
		AMBULANCE,	// same as CAR_HORN
		SMOKE,		// same as FIRE_ALARM
		INTER_COM,	// same as DOOR_BELL
		SIGNAL_COUNT,
		STOP,
    }
    
    public static final GET_DATA_MODE _getDataMode = GET_DATA_MODE.FROM_ASSETS;

    public static HomeActivity g_homeActivity = null;
    
    public static int m_curRecordingSoundType = 0;
	public static int m_curRecordingDoorbellType = 0;
	public static Uri	m_uriCameraPath = null;

    private static Dialog m_dlgProgress = null;
    private static Context	m_dlgProgressContext	= null;
    
    public static final UUID[] NOTIFY_UUIDs = {
        UUID.fromString("1418c10e-d59e-44b7-ae06-c9687d77b0b5")
    };
    
    /**
     * Walks an explicit chain of comparisons, so NONE or a null argument falls through and returns
     * -1; SIGNAL_COUNT gives 13 and STOP gives 101.
     */
    public static int ConvSignalToInt(Signal p_signal){
		int ret = -1;
		if(p_signal == Signal.FIRE_ALARM)	//"Fire", 
			ret = 0;
		else if(p_signal == Signal.DOOR_BELL)	//"Doorbell", 
			ret = 1;
		else if(p_signal == Signal.BABY_CRYING)	//"BabyCrying", 
			ret = 2;
		else if(p_signal == Signal.MOBILE_RINGING)	//"Mobile", 
			ret = 3;
		else if(p_signal == Signal.CAR_HORN)	//"CarHorns", 
			ret = 4;
		else if(p_signal == Signal.THIEF_ALARM)	//"Thief", 
			ret = 5;
		else if(p_signal == Signal.ALARM_CLOCK)	//"AlarmClock", 
			ret = 6;
		else if(p_signal == Signal.DISH_WASHER)	//"DishWasher", 
			ret = 7;
		else if(p_signal == Signal.WASHING_MACHINE)	//"WashingMachine", 
			ret = 8;
		else if(p_signal == Signal.MICRO_WAVE)	//"MicroWave", 
			ret = 9;
		else if(p_signal == Signal.AMBULANCE)		// CAR_HORN
			ret = 10;
		//"SmokeAlarm",		FIRE_ALARM
		else if(p_signal == Signal.SMOKE)			// FIRE_ALARM
			ret = 11;                                                 
		//"InterCom"		DOOR_BELL
		else if(p_signal == Signal.INTER_COM)		// DOOR_BELL
			ret = 12;                                                 
		else if(p_signal == Signal.SIGNAL_COUNT)	// SIGNAL_COUNT
			ret = 13;       
		else if(p_signal == Signal.STOP)	// Stop
			ret = 101;       
		
		return ret;
	}

	/**
	 * Inverse of ConvSignalToInt for 0 to 12 and 101. Every other number, including 13, returns
	 * NONE, so SIGNAL_COUNT does not survive a round trip.
	 */
	public static Signal ConvIntToSignal(int p_number){
		Signal ret = Signal.NONE;
		if(p_number == 0)	//"Fire", 
			ret = Signal.FIRE_ALARM;
		else if(p_number == 1)	//"Doorbell", 
			ret = Signal.DOOR_BELL;
		else if(p_number == 2)	//"BabyCrying", 
			ret = Signal.BABY_CRYING;
		else if(p_number == 3)	//"Mobile", 
			ret = Signal.MOBILE_RINGING;
		else if(p_number == 4)	//"CarHorns", 
			ret = Signal.CAR_HORN;
		else if(p_number == 5)	//"Thief", 
			ret = Signal.THIEF_ALARM;
		else if(p_number == 6)	//"AlarmClock", 
			ret = Signal.ALARM_CLOCK;
		else if(p_number == 7)	//"DishWasher", 
			ret = Signal.DISH_WASHER;
		else if(p_number == 8)	//"WashingMachine", 
			ret = Signal.WASHING_MACHINE;
		else if(p_number == 9)	//"MicroWave", 
			ret = Signal.MICRO_WAVE;
		else if(p_number == 10)		// CAR_HORN
			ret = Signal.AMBULANCE;
		//"SmokeAlarm",		FIRE_ALARM
		else if(p_number == 11)			// FIRE_ALARM
			ret = Signal.SMOKE;                                                 
		//"InterCom"		DOOR_BELL
		else if(p_number == 12)		// DOOR_BELL
			ret = Signal.INTER_COM;                                                 
		else if(p_number == 101)	// Stop
			ret = Signal.STOP;       
		
		return ret;
	}

	static public void testPebbleConnected(Context context){
		// The result is stored globally in GlobalValues.m_bPebbleWatch instead of being returned.
		GlobalValues.m_bPebbleWatch = PebbleKit.isWatchConnected(context);
	}

	static public void closeAppOnPebble(Context context){
		if(NOTIFY_UUIDs != null){
			for(int i = 0; i < NOTIFY_UUIDs.length; i++)
				PebbleKit.closeAppOnPebble(context, NOTIFY_UUIDs[i]);
		}
	}

	public static  void sendPushMessage(PRJFUNC.Signal signal){
		try{
			// With DETECTED_TYPE 1 and DETECTED_NUMBER 1 this builds "1,1", placed in the JSON
			// "message" field.
			String strMessage = PRJFUNC.DETECTED_TYPE + "," + PRJFUNC.DETECTED_NUMBER;
			JSONObject data1 = new JSONObject("{\"action\": \"android.intent.action.PUSH_STATE\", \"type\":\"alarm\", \"message\": \""+strMessage+"\"}");
			
			ParsePush push = new ParsePush();
			// The channel is the user's email with dots and at-signs replaced, so every device
			// logged in with the same account receives the push.
			push.setChannel(convertEmailToChannelStr(GlobalValues.m_stUserName));
			push.setData(data1);
			push.sendInBackground();
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	public static  void sendPushLoginMessage(boolean bResponse){
		try{
			String strMessage = PRJFUNC.STATION_TYPE +"";
			JSONObject data1 = null;
			// false sends a "login_request" and true a "login_response"; both carry STATION_TYPE,
			// for example "0" for a detect station.
			if(bResponse ==  false){
				data1 =	new JSONObject("{\"action\": \"android.intent.action.PUSH_STATE\", \"type\":\"login_request\", \"message\": \""+strMessage+"\"}");
			}else{
				data1 =	new JSONObject("{\"action\": \"android.intent.action.PUSH_STATE\", \"type\":\"login_response\", \"message\": \""+strMessage+"\"}");
			}
			
			ParsePush push = new ParsePush();
			push.setChannel(convertEmailToChannelStr(GlobalValues.m_stUserName));
			push.setData(data1);
			push.sendInBackground();
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	
	/**
	 * Runs once for each watch app UUID. For any signal other than STOP it first launches the
	 * watch app and blocks the calling thread for 1800 ms, then sends the code in a dictionary
	 * under key 0.
	 */
	static public void sendSignalToPebble(final Context context, Signal signal){
    	if(PRJFUNC.Signal.NONE == signal)
    		return;
    			
    	Log.d(TAG, "onSignalDetected: " + signal);
    	
    	for(int times = 0; times < NOTIFY_UUIDs.length; times++)
    	{
    		if(signal != Signal.STOP){
        	    PebbleKit.startAppOnPebble(context, NOTIFY_UUIDs[times]);
        		try {
					Thread.sleep(1800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
    		
	        // Alias signals are folded onto their base sound before encoding, so AMBULANCE is sent
	        // as 4, SMOKE as 0 and INTER_COM as 1. The reassigned value carries over into later
	        // loop passes.
	        if(signal == Signal.AMBULANCE)
	        	signal = Signal.CAR_HORN;                                                 
	        //"SmokeAlarm",		FIRE_ALARM
	        else if(signal == Signal.SMOKE)			// FIRE_ALARM
	        	signal = Signal.FIRE_ALARM;                                                 
	        //"InterCom"		DOOR_BELL
	        else if(signal == Signal.INTER_COM)		// DOOR_BELL
	        	signal = Signal.DOOR_BELL;                                                 
    		
	        int buttonID = PRJFUNC.ConvSignalToInt(signal);
	        
	        // NONE has already returned above, so only a code without a mapping stops the loop
	        // here.
	        if(buttonID < 0)
	        	return;
	    	PebbleDictionary data = new PebbleDictionary();
	    	
	        // Codes fit in an unsigned byte, including STOP's 101.
	        data.addUint8(0, (byte)buttonID);
	        PebbleKit.sendDataToPebble(context.getApplicationContext(), NOTIFY_UUIDs[times], data);
    	}
	}
	
	/**
	 * Queries detect data for each integer code from 0 up to SIGNAL_NAMES.length, converting each
	 * back to a Signal first. Any exception, including one from opening the database, is ignored.
	 */
	static public void releaseDetectDataFromDb(Context pContext){
    	try{
    		SqlUtilities	sqlUtilities = new SqlUtilities(pContext);
    		for(int i = 0; i <= SIGNAL_NAMES.length; i++)
    			sqlUtilities.getDetectData(PRJFUNC.ConvIntToSignal(i));
    		sqlUtilities.close();
    	}catch(Exception e){}
    }
	
	public static boolean isPastLimitDate(){
		// Always returns false, so no caller is ever blocked by a date limit.
		return false;
	}
	
	/**
	 * The choice comes back to prev's onActivityResult with dlgId as the request code; the cancel
	 * button label is always "Cancel".
	 */
	public static void showMessagePopup(Activity prev, int dlgId, int iconres, String title, String message, String btnText)
	{
			Intent intent = new Intent(prev, DlgYesNo.class);
			intent.putExtra("ICON_RES", iconres);
			intent.putExtra("TITLE", title);
			intent.putExtra("MESSAGE", message);
			intent.putExtra("OK", btnText);
			intent.putExtra("CANCEL", "Cancel");
			prev.startActivityForResult(intent, dlgId);
	}
	
	public static String convertEmailToChannelStr(String strEmail){
		
		String strChannel = strEmail;
		  if (strChannel != null && !strChannel.isEmpty()) {
			  strChannel = strChannel.replace('.', '-').replace('@', '-');
		  }
		  return strChannel;
	}
	
	public static String getRecordDir(int p_nRecSoundType){
		// For example type 2 gives SoundEngine.RECORD_DIR + "/2".
		return SoundEngine.RECORD_DIR + "/" + p_nRecSoundType;
	}
	
	public static ArrayList<DetectingData> getRecordingDataList(int p_nRecSoundType){
		// Returns null until the global doorbell data array exists; an index outside that array
		// throws.
		if(GlobalValues._doorbellDetectData == null)
			return null;
		return GlobalValues._doorbellDetectData[p_nRecSoundType];
	}
	
	public static String getRecordingTitle(int p_nRecSndType, Context context){
		String strTitle = "";
		// Types 0 to 3 map to the doorbell, intercom, line phone and smoke titles; any other type
		// returns the initial empty title.
		switch(p_nRecSndType){
		case 0:
			strTitle = context.getString(R.string.record_prev_title_doorbell);
			break;
		case 1:
			strTitle = context.getString(R.string.record_prev_title_intercom);
			break;
		case 2:
			strTitle = context.getString(R.string.record_prev_title_linephone);
			break;
		case 3:
			strTitle = context.getString(R.string.record_prev_title_smoke);
			break;
		}
		return strTitle;
	}

	// =============================================================
	// Display the progress it before executing the thread
	// =============================================================
	public static void showProgress(Context context, String strMsg) {
		// Only one dialog exists at a time, so a second call while one is showing is ignored,
		// message included.
		if (m_dlgProgress == null) {
			if (strMsg == null) {
				strMsg = "";
			}
			closeProgress(null);
			try {
				// Remembers the owning context so that closeProgress(context) from another screen
				// cannot dismiss this dialog.
				m_dlgProgressContext = context;
				// Indeterminate and not cancelable, so only closeProgress removes it.
				m_dlgProgress =  ProgressDialog.show(context, null, strMsg, true, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// =============================================================
	// Close the progress when the executing the thread is completed
	// =============================================================
	public static void closeProgress() {
		closeProgress(null);
	}

	public static void closeProgress(Context p_context) {
		if (m_dlgProgress != null) {
			// A null context dismisses whatever dialog is showing; a non-null one dismisses it
			// only if it is the context that opened it.
			if (p_context == null || m_dlgProgressContext == p_context) {
				m_dlgProgressContext = null;
				m_dlgProgress.dismiss();
				m_dlgProgress = null;
			}
		}
	}
	
	// ==============================================
	// Taking the photo by camera
	// ==============================================
	public static void doTakeCamera(Activity act) {
		Intent it = new Intent();
		String	strCameraPath = APP_PATH + "take_camera.jpg";
		File file = new File(strCameraPath);
		// Kept in a static field because getImageFromPhone falls back to this path when the camera
		// result intent has no data URI.
		m_uriCameraPath = Uri.fromFile(file);
		file.setWritable(true, false);
		
		it.putExtra( MediaStore.EXTRA_OUTPUT, m_uriCameraPath);
		
		it.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra("return-data", true);
		// Request code 252 is the value getImageFromPhone checks to apply camera-only cleanup and
		// cropping.
		act.startActivityForResult(it, 252);
	}
	
	// ================================
	// Resolve the file path of a media URI
	// ================================
	public static String getRealPathFromMediaURI(Activity activity, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Reads the DATA column of the first row; a null cursor or missing column throws, and
		// getImageFromPhone catches that.
		Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	public static Bitmap getBitmapFromPath(String path){

	    Bitmap bm = null;
	    
	    int bmWidth = MYSLIB.getBitmapOfWidth(path);
		int bmHeight = MYSLIB.getBitmapOfHeight(path);
		
		// 리사이즈된 비트맵을 얻는다.
		BitmapFactory.Options bmoption = new BitmapFactory.Options();
		
		// Picks a subsampling factor from the image's size. 3000x4000 gives 3, 1440x2000 gives 2
		// because the width reaches 1440, and 1080x1920 gives 1.
		if(bmWidth >= 2160 || bmHeight >= 3840)
			bmoption.inSampleSize = 3;
		else if(bmWidth >= 1440 || bmHeight >= 2560)
			bmoption.inSampleSize = 2;
		else
			bmoption.inSampleSize = 1;

		bm = MYSLIB.getBitmapFromFile(path, bmoption);
		
		return bm;
	}

	/**
	 * Reports through p_handler in every case. Success sends success_handler_code with the saved
	 * file path; failure sends what 103 with an error text. The return value mirrors success.
	 */
	public static boolean getImageFromPhone(Activity act, Intent p_intent, Handler p_handler, int requestCode, int success_handler_code) {
		boolean bRet = false;
		Message msg = new Message();
		msg.obj = "unexpected error!";
		msg.what = 103;
		
		String path = "";
		try {  
		    Uri imgUri = null;
		    if(p_intent != null)
		    	imgUri = p_intent.getData();
		    // With no data URI the photo is assumed to be at the path set by doTakeCamera; if that
		    // was never called, the null URI throws and is reported as an error.
		    if(imgUri == null) {
		    	path = m_uriCameraPath.getPath();
		    } else {
		    	try{
		    		path = getRealPathFromMediaURI(act, imgUri);
		    	} catch(Exception e) {
		    		e.printStackTrace();
		    	}
		    	// If the media lookup threw, path still has its initial value and the URI's own
		    	// path is used instead.
		    	if("".equals(path))
		    		path = imgUri.getPath();
		    }
		    
		    Bitmap bm = getBitmapFromPath(path);
		    
		    // Falls back to the "data" extra of the result intent when the file cannot be decoded.
		    if( bm == null && p_intent != null) {
		    	Bundle extras = p_intent.getExtras();
		    	bm = (Bitmap) extras.get("data");
		    }
		    if (bm != null) {
		    	if(requestCode == 252)	{
		    		// remove the captured photo from the media store
			    	if (imgUri != null) {
			    		try {
			    			MYSLIB.DeleteMediaStore(act, imgUri);
				    	}catch (Exception e) {
				    	}
		    		}
		    		// Removes the camera's file so that only the cropped copy saved below remains.
		    		MYSLIB.DeleteFile(path);
	
					// delay for delete
					try {
						Thread.sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// size adjustment to square size
					int nWidth = bm.getWidth();
					int nHeight = bm.getHeight();
					// Center-crops to a square on the shorter side, for example 4000x3000 becomes
					// 3000x3000 starting at x = 500.
					if( bm.getWidth() > bm.getHeight() ) {
						bm = Bitmap.createBitmap(bm, (nWidth - nHeight) / 2, 0, nHeight, nHeight);
					}else {
						bm = Bitmap.createBitmap(bm, 0, (nHeight - nWidth) / 2, nWidth, nWidth);
					}	    		
		    	}
		    	// Save as img_work_1.jpg in APP_PATH
		    	path = APP_PATH + "img_work" + "_1.jpg";
		    	// Any earlier working image at the same fixed path is deleted first, so each
		    	// import replaces the previous one.
		    	MYSLIB.DeleteFile(path);
		    	
		    	// delay for delete
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (MYSLIB.SaveBitmapToFileCache(bm, path, false) == true) {
					msg.obj = path;
		    		msg.what = success_handler_code;
		    		bRet = true;
				}else {
		    		msg.obj = "Failed to save file : " + path;
				}
		    } else {
		    	msg.obj = "이미지를 불러오지 못했습니다.";
		    }   
		} catch (Exception e) {
			msg.obj = e.getMessage();
			e.printStackTrace();
		} finally{
			// Sent from finally so the handler hears back even when an exception was caught.
			p_handler.sendMessage(msg);
		}
		
		return bRet;
	}
	
	/********************************************************************************
	 *	Sets the baby crying threshold from the stored device sensitivity.			*
	 ********************************************************************************/
	public static boolean setBabyCryingThreshold(Context p_context){
		SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(p_context);
		float fDevSensitivity = phoneDb.loadDevSensitivity();
		// A missing or non-positive sensitivity returns false and leaves the current threshold as
		// it was.
		if(fDevSensitivity <= 0)
			return false;
		
		// Checked from highest to lowest, so the first band that matches wins. 1500 gives 5, 60
		// gives 0.7 and 100 gives 1, while 20 falls to the last branch and gives 6.
		if(fDevSensitivity > 1800){
			SoundEngine.BABYCRYING_THRESHOLD = 8;
		}else if(fDevSensitivity > 1400){
			SoundEngine.BABYCRYING_THRESHOLD = 5;
		}else if(fDevSensitivity > 70){
			SoundEngine.BABYCRYING_THRESHOLD = 1;
		}else if(fDevSensitivity > 50){	
			SoundEngine.BABYCRYING_THRESHOLD = 0.7f;
		}else if(fDevSensitivity > 35){	
			SoundEngine.BABYCRYING_THRESHOLD = 0.5f;
		}else{
			SoundEngine.BABYCRYING_THRESHOLD = 6;
		}
		
		return true;
	}
}
