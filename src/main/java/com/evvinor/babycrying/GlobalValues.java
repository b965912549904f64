/*
 * Static fields that the activities, the service and SoundEngine's own thread read and write
 * directly. Nothing here guards them, so each caller decides when it sets or clears a field, and
 * readers must allow for null.
 */
package com.evvinor.babycrying;

import com.dallavio.DetectingData;
import com.evvinor.equalizer.EqualizerView;
import com.evvinor.service.BabyCryingService;

import java.util.ArrayList;

/**
 * State shared by the screens, the service and the sound engine.
 */
public class GlobalValues {
	public static boolean _bEnabledActivity = false;		// an alert screen is shown
	public static boolean _bExistHomeActivity = false;
	public static ArrayList<DetectingData>[] _doorbellDetectData = null;
	/**
	 * EqualizerActivity sets this while it is in front and clears it on pause; SoundEngine pushes
	 * band levels only while it is non-null.
	 */
	public static EqualizerView _equalizerView = null;
	/**
	 * SoundEngine and TestNotificationsActivity post to its m_handler only when both this and the
	 * handler are non-null.
	 */
	public static BabyCryingService _myService = null;
	public static SoundEngine _soundEngine = null;

	public static boolean m_bCameraFlash = true;
	/**
	 * Read by every screen's updateLCD to select the detecting-state icon.
	 */
	public static boolean m_bDetect = false;
	public static boolean m_bDetectionPhone = false;
	public static boolean m_bIndoorMode = false;
	public static boolean m_bPebbleWatch = false;
	public static boolean m_bVibrate = true;

	// stream volumes saved while detecting mutes them
	public static int m_nAlarmVol = 0;
	public static int m_nRingBellVol = 0;
	public static int m_nStreamVol = 0;
	public static int m_nSystemVol = 0;

	public static String m_stUserName = "";
}
