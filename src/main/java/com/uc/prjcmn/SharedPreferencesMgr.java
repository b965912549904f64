/*
 * Reads and writes the app's settings in one private preferences file, each value under its own
 * fixed key. Some loaders return the value to the caller, while loadScreenInfo and loadUserInfo
 * instead copy it into static fields of PRJFUNC, RS and GlobalValues, so they must run before any
 * code reads those fields. Every saver writes through commit(), so the value is on disk when the
 * call returns.
 */
package com.uc.prjcmn;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.evvinor.babycrying.GlobalValues;

/**
 * The app's stored settings.
 */
public class SharedPreferencesMgr {
	/**
	 * The file every key below lives in; a second instance on the same context sees the same
	 * values.
	 */
	private static final String PREF_NAME = "babycrying";

	private final SharedPreferences m_pref;

	public SharedPreferencesMgr(Context context) {
		m_pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Writes the four screen values in one commit, so loadScreenInfo never finds only some of
	 * them.
	 */
	public void saveScreenInfo(DisplayMetrics dm, int nStatusBarHeight) {
		m_pref.edit().putInt("W_LCD", dm.widthPixels).putInt("H_LCD", dm.heightPixels)
				.putInt("DPI", dm.densityDpi).putInt("H_STATUSBAR", nStatusBarHeight).commit();
	}

	/**
	 * With nothing stored, the defaults 320 x 480 give scales of exactly 1.0; a stored 720 x 1280
	 * gives X_Z 720/320 = 2.25 and Y_Z 1280/480 ≈ 2.667.
	 */
	public void loadScreenInfo() {
		PRJFUNC.W_LCD = m_pref.getInt("W_LCD", 320);
		PRJFUNC.H_LCD = m_pref.getInt("H_LCD", 480);
		PRJFUNC.DPI = m_pref.getInt("DPI", DisplayMetrics.DENSITY_DEFAULT);
		PRJFUNC.H_STATUSBAR = m_pref.getInt("H_STATUSBAR", 0);
		RS.X_Z = PRJFUNC.W_LCD / 320.0f;
		RS.Y_Z = PRJFUNC.H_LCD / 480.0f;
	}

	public int loadStationType() {
		return m_pref.getInt("STATION_TYPE", 0);
	}

	/**
	 * Stores the static PRJFUNC.STATION_TYPE rather than an argument, so that field must be set
	 * before this call.
	 */
	public void saveStationType() {
		m_pref.edit().putInt("STATION_TYPE", PRJFUNC.STATION_TYPE).commit();
	}

	/**
	 * Restores only the name into GlobalValues; the password saveUserInfo writes is not read back
	 * here.
	 */
	public void loadUserInfo() {
		GlobalValues.m_stUserName = m_pref.getString("USER_NAME", "");
	}

	public void saveUserInfo(String strName, String strPassword) {
		m_pref.edit().putString("USER_NAME", strName).putString("USER_PASSWORD", strPassword).commit();
	}

	/**
	 * Returns 0 until a sensitivity has been saved.
	 */
	public float loadDevSensitivity() {
		return m_pref.getFloat("DEV_SENSITIVITY", 0);
	}

	public void saveDevSensitivity(float fSensitivity) {
		m_pref.edit().putFloat("DEV_SENSITIVITY", fSensitivity).commit();
	}

	public String loadBabyName() {
		return m_pref.getString("BABY_NAME", "");
	}

	public void saveBabyName(String strName) {
		m_pref.edit().putString("BABY_NAME", strName).commit();
	}

	public String loadBabyPicture() {
		return m_pref.getString("BABY_PICTURE", "");
	}

	public void saveBabyPicture(String strPath) {
		m_pref.edit().putString("BABY_PICTURE", strPath).commit();
	}

	public String loadPhoneNumber() {
		return m_pref.getString("PHONE_NUMBER", "");
	}

	public boolean loadIsSendSms() {
		return m_pref.getBoolean("SEND_SMS", false);
	}

	public boolean loadIsCallPhone() {
		return m_pref.getBoolean("CALL_PHONE", false);
	}

	/**
	 * The number and both flags go out in one commit, so the three always change together.
	 */
	public void savePhoneInfo(String strPhoneNumber, boolean bSendSms, boolean bCallPhone) {
		m_pref.edit().putString("PHONE_NUMBER", strPhoneNumber).putBoolean("SEND_SMS", bSendSms)
				.putBoolean("CALL_PHONE", bCallPhone).commit();
	}

	public void saveAlarmTime(long lTime) {
		m_pref.edit().putLong("ALARM_TIME", lTime).commit();
	}

	public void saveDetectionMode(boolean bDetect) {
		m_pref.edit().putBoolean("DETECTION_MODE", bDetect).commit();
	}

	public boolean IsDetectionMode() {
		return m_pref.getBoolean("DETECTION_MODE", false);
	}
}
