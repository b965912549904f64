/*
 * Covers the start paths: splash and the connection and station choices on the first start, Home
 * on a later start, when the phone-number screen saves, and what the service's periodic tick
 * restores. The splash and service work is timed, so the tests advance the main looper's clock
 * rather than waiting. laterStart saves a station type and then zeroes the in-memory value, so the
 * screens must read it back from preferences, as they would in a new process.
 */
package com.evvinor.babycrying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvinor.service.BabyCryingService;
import com.uc.prjcmn.PRJFUNC;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartOffersTheChoicesAndStoresTheStation() throws Exception {
		open(_SplashActivity.class);
		// Nothing starts at once; within two seconds of looper time, splash starts
		// BabyCryingService and then the connection choice.
		assertNull(nextStarted());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("com.evvinor.service.BabyCryingService", shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(".SelectConnectionActivity", nextStartedClass());

		// Each pair is a watch frame and the station type it stores: Pebble gives 3 and Gear gives
		// 4. Either choice opens Home and finishes the choice screen.
		int[][] watches = { { R.id.frm_pebble_watch, 3 }, { R.id.frm_android_gear, 4 } };
		for (int[] w : watches) {
			SelectConnectionActivity a = open(SelectConnectionActivity.class);
			click(a, w[0]);
			assertEquals(".HomeActivity", nextStartedClass());
			assertEquals(w[1], prefs.loadStationType());
			assertTrue(a.isFinishing());
		}

		click(open(SelectConnectionActivity.class), R.id.frm_mobile);
		assertEquals(".SelectStationActivity", nextStartedClass());
		// Baby is 2 and parent is 1; both lead to login, and only the in-memory type is checked
		// here.
		int[][] stations = { { R.id.frm_baby_station, 2 }, { R.id.frm_parent_station, 1 } };
		for (int[] s : stations) {
			click(open(SelectStationActivity.class), s[0]);
			assertEquals(s[1], PRJFUNC.STATION_TYPE);
			assertEquals(".LoginActivity", nextStartedClass());
		}
		// The back key on the station screen starts the connection screen again.
		open(SelectStationActivity.class).onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(".SelectConnectionActivity", nextStartedClass());
	}

	/** Home as the launcher opens it in a new process, with this station type stored. */
	private HomeActivity laterStart(int stationType) throws Exception {
		PRJFUNC.STATION_TYPE = stationType;
		prefs.saveStationType();
		PRJFUNC.STATION_TYPE = 0;
		open(_SplashActivity.class);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Opens the activity that splash started, which must be Home.
		return open(nextStarted());
	}

	@Test
	public void laterStartOpensHomeShowingTheStation() throws Exception {
		HomeActivity home = laterStart(1);
		assertEquals(R.drawable.ic_parent_station,
				shadowOf(home.findViewById(R.id.iv_station).getBackground()).getCreatedFromResId());
		// Type 1 shows the parent-station icon and hides the detection switch; type 3 hides the
		// icon but keeps its space (INVISIBLE) and shows the switch.
		assertEquals(View.GONE, home.findViewById(R.id.frm_detection_mode).getVisibility());

		home = laterStart(3);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_station).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.frm_detection_mode).getVisibility());
	}

	@Test
	public void phoneNumberIsStoredOnConfirmOnly() {
		PhoneNumberActivity a = open(PhoneNumberActivity.class);
		((EditText) a.findViewById(R.id.et_phone)).setText("5551234");
		((CheckBox) a.findViewById(R.id.ch_send_sms)).setChecked(true);
		// Confirm stores the number and both checkboxes, then closes the screen.
		click(a, R.id.tv_confirm);
		assertTrue(a.isFinishing());

		a = open(PhoneNumberActivity.class);
		assertEquals("5551234", ((EditText) a.findViewById(R.id.et_phone)).getText().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.ch_send_sms)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.ch_call_phone)).isChecked());

		((EditText) a.findViewById(R.id.et_phone)).setText("999");
		((CheckBox) a.findViewById(R.id.ch_call_phone)).setChecked(true);
		// Back discards the edits, so the number and the call flag stay as confirmed.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("5551234", prefs.loadPhoneNumber());
		assertFalse(prefs.loadIsCallPhone());
	}

	@Test
	public void serviceTickRestoresDetectionAndIndoorMode() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On Wi-Fi, a tick within 61 seconds restores detection from the stored mode, creates an
		// engine and sets indoor mode.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		prefs.saveDetectionMode(true);
		PRJFUNC.STATION_TYPE = 2;
		BabyCryingService service = startService();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(GlobalValues.m_bDetect);
		assertNotNull(GlobalValues._soundEngine);
		assertTrue(GlobalValues.m_bIndoorMode);

		// After switching to mobile data, a later tick clears indoor mode.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(GlobalValues.m_bIndoorMode);

		// After onDestroy, no tick restores an engine.
		service.onDestroy();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertNull(GlobalValues._soundEngine);
	}

	@Test
	public void parentStationGetsNoEngine() {
		// For a parent station, the tick restores the detection flag but creates no engine.
		prefs.saveDetectionMode(true);
		PRJFUNC.STATION_TYPE = 1;
		startService();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(GlobalValues.m_bDetect);
		assertNull(GlobalValues._soundEngine);
	}
}
