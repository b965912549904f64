/*
 * Checks the Parse push features: logging in signs up and stores the station, two stations pair by
 * exchanging login messages, and an alarm push opens the alert screen on the parents' phone.
 * Pushes are seen as broadcasts with the PUSH action whose "com.parse.Data" extra holds the JSON
 * payload; alertTitle instead hands such an intent straight to PushReceiver. STATION_TYPE decides
 * which side a step plays, so the tests switch it between calls.
 */
package com.evvinor.babycrying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinor.lib.MYSLIB;
import com.evvinor.service.PushReceiver;
import com.parse.ParseUser;
import com.parse.PushService;
import com.uc.prjcmn.PRJFUNC;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushTest extends AppTestBase {
	static final String PUSH = "android.intent.action.PUSH_STATE";

	/**
	 * Fills both e-mail fields and presses log in; returns the message of the alert dialog still
	 * showing, or null when none shows.
	 */
	private String loginWith(LoginActivity a, String email, String confirm) {
		((EditText) a.findViewById(R.id.et_username)).setText(email);
		((EditText) a.findViewById(R.id.et_username_confirm)).setText(confirm);
		click(a, R.id.tv_login);
		idle();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		return dlg == null || !dlg.isShowing() ? null : shadowOf(dlg).getMessage().toString();
	}

	@Test
	public void logInSignsUpAndStoresTheStation() {
		PRJFUNC.STATION_TYPE = 2;
		LoginActivity a = open(LoginActivity.class);
		assertEquals("Please input your E-mail", loginWith(a, "", ""));
		// Two addresses that differ only in their ending still fail the check.
		assertEquals("Please input same E-mail to verify", loginWith(a, "mum@home.org", "mum@home.com"));
		// The earlier dialog is dismissed so the next call's null means no new dialog, not a stale
		// one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertNull(loginWith(a, "mum@home.org", "mum@home.org"));
		// A successful login starts HomeActivity, finishes the login screen and saves the station
		// type and user name.
		assertEquals(".HomeActivity", nextStartedClass());
		assertTrue(a.isFinishing());
		assertEquals(2, prefs.loadStationType());
		GlobalValues.m_stUserName = "";
		prefs.loadUserInfo();
		assertEquals("mum@home.org", GlobalValues.m_stUserName);

		ParseUser other = new ParseUser();
		other.setUsername("dad@home.org");
		other.setPassword("secret");
		// The other account is registered first, so the same e-mail is then refused with the
		// server's message and the screen stays open.
		other.signUpInBackground(e -> assertNull(e));
		a = open(LoginActivity.class);
		assertEquals("username dad@home.org already taken", loginWith(a, "dad@home.org", "dad@home.org"));
		assertFalse(a.isFinishing());

		// Back from the login screen returns to station selection.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(".SelectStationActivity", nextStartedClass());
	}

	@Test
	public void stationsPairThroughTheirChannel() throws Exception {
		startService();
		prefs.saveUserInfo("mum@home.org", "pw");
		PRJFUNC.STATION_TYPE = 1;
		prefs.saveStationType();
		HomeActivity home = open(HomeActivity.class);
		idle();
		// Opening home as station 1 sends a login_request push at once, and that request alone
		// does not connect.
		assertEquals("login_request", sent(PUSH, "com.parse.Data").get(0).getString("type"));
		assertFalse(PRJFUNC.STATION_CONNECTED);	// its own request

		// Switching to station 2 for one call makes the app send the other station's request; back
		// on station 1 it receives that request.
		PRJFUNC.STATION_TYPE = 2;	// the baby station's request
		PRJFUNC.sendPushLoginMessage(false);
		PRJFUNC.STATION_TYPE = 1;
		idle();
		assertTrue(PRJFUNC.STATION_CONNECTED);
		assertTrue(home.findViewById(R.id.iv_connect_state).isSelected());
		// The third push is station 1's answer, sent after the two requests: type login_response,
		// message "1".
		JSONObject answer = sent(PUSH, "com.parse.Data").get(2);
		assertEquals("login_response", answer.getString("type"));
		assertEquals("1", answer.getString("message"));
	}

	/**
	 * A push intent of the PUSH action on channel "c" whose JSON payload is an alarm with the
	 * given message.
	 */
	private Intent alarm(String message) throws Exception {
		JSONObject data = new JSONObject().put("type", "alarm").put("message", message);
		return new Intent(PUSH).putExtra("com.parse.Channel", "c").putExtra("com.parse.Data", data.toString());
	}

	private String alertTitle(String message) throws Exception {
		new PushReceiver().onReceive(app, alarm(message));
		// The receiver sets PRJFUNC.DETECTED_TYPE, which the alert screen is then opened with.
		Intent it = new Intent(app, DoorbellDetectedActivity.class).putExtra("EXTRA_PARAM", PRJFUNC.DETECTED_TYPE);
		return ((TextView) open(it).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void parentsPhoneShowsTheAlarm() throws Exception {
		PRJFUNC.STATION_TYPE = 1;
		startService();
		prefs.saveBabyName("Mia");
		String photo = PRJFUNC.APP_PATH + "baby.png";
		MYSLIB.SaveBitmapToFileCache(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), photo, true);
		prefs.saveBabyPicture(photo);
		// The push for this user name must reach this channel and start the alert.
		PushService.subscribe(app, "mum-home-org", HomeActivity.class);
		GlobalValues.m_stUserName = "mum@home.org";
		PRJFUNC.DETECTED_TYPE = 2;
		PRJFUNC.DETECTED_NUMBER = 1;
		PRJFUNC.sendPushMessage(PRJFUNC.Signal.BABY_CRYING);
		idle();
		Intent it = nextStarted();
		// The started alert carries DETECTED_TYPE 2, the crying baby.
		assertEquals(2, it.getIntExtra("EXTRA_PARAM", -1));
		DoorbellDetectedActivity alert = open(it);
		assertEquals("Mia is crying.", ((TextView) alert.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(((ImageView) alert.findViewById(R.id.iv_center)).getDrawable() instanceof BitmapDrawable);
		// 200 ms of looper time lets the alert's vibration start before it is checked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Confirm stops the vibration, finishes the alert and cancels all notifications.
		click(alert, R.id.tv_confirm);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertTrue(alert.isFinishing());
		assertEquals(0, shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		prefs.saveBabyName("");
		prefs.saveBabyPicture("");
		// With no stored name the title falls back to "Baby"; each title follows from the
		// message's two comma-separated numbers, and a message without a comma gives "Doorbell 0".
		assertEquals("Baby is crying.", alertTitle("2,1"));
		assertEquals("Doorbell 3", alertTitle("1,3"));
		assertEquals("Fire alarm 00110", alertTitle("0,6"));
		assertEquals("Smoke alarm 2", alertTitle("0,33"));
		assertEquals("Doorbell 0", alertTitle("2;1"));

		PRJFUNC.STATION_TYPE = 2;
		// On station 2 an alarm push opens nothing.
		new PushReceiver().onReceive(app, alarm("2,1"));
		idle();
		assertNull(nextStarted());
	}
}
