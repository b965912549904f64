/*
 * Checks the link to a Pebble watch through the broadcasts PebbleKit sends: which signals start
 * the watch app and what number each sends, that the service stops the alert after a delay, that a
 * button press from the watch dismisses the alert screen, and that the home and settings screens
 * report no connected watch. Counting is done over every broadcast sent so far, so a test clears
 * them before counting afresh.
 */
package com.evvinor.babycrying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.PRJFUNC.Signal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.UUID;

public class PebbleTest extends AppTestBase {
	/**
	 * The app UUID the start broadcasts and the watch's replies are matched against.
	 */
	static final UUID APP = PRJFUNC.NOTIFY_UUIDs[0];

	/**
	 * Counts only start broadcasts addressed to APP, so broadcasts for other apps do not inflate
	 * the count.
	 */
	private int watchStarts() {
		return (int) shadowOf(app).getBroadcastIntents().stream()
				.filter(it -> Constants.INTENT_APP_START.equals(it.getAction()) && APP.equals(it.getSerializableExtra(Constants.APP_UUID))).count();
	}

	@Test
	public void signalsReachTheWatch() throws Exception {
		PRJFUNC.sendSignalToPebble(app, Signal.BABY_CRYING);
		PRJFUNC.sendSignalToPebble(app, Signal.AMBULANCE);
		assertEquals(2, watchStarts());
		PRJFUNC.sendSignalToPebble(app, Signal.STOP);
		PRJFUNC.sendSignalToPebble(app, Signal.NONE);
		assertEquals(2, watchStarts());
		// Four calls give three payloads: 2 and 4 for the two alerts, 101 for STOP, and nothing
		// for NONE, which also starts no app.
		assertEquals("[2, 4, 101]", watchData().toString());

		shadowOf(app).clearBroadcastIntents();
		PRJFUNC.STATION_TYPE = 3;
		// With STATION_TYPE 3, message 20036 carrying BABY_CRYING makes the service send 2 at once
		// and, ten seconds of looper time later, 101 followed by a stop of the watch app.
		startService().m_handler.obtainMessage(20036, Signal.BABY_CRYING).sendToTarget();
		idle();
		assertEquals("[2]", watchData().toString());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("[2, 101]", watchData().toString());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(it -> Constants.INTENT_APP_STOP.equals(it.getAction())));
	}

	@Test
	public void dataFromTheWatchDismissesTheAlert() throws Exception {
		startService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted first so the test can see the watch reply clear it.
		nm.notify(1, new android.app.Notification());
		ActivityController<DoorbellDetectedActivity> c = Robolectric.buildActivity(DoorbellDetectedActivity.class,
				new Intent(app, DoorbellDetectedActivity.class).putExtra("EXTRA_PARAM", 2)).setup();
		DoorbellDetectedActivity alert = c.get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		PebbleDictionary button = new PebbleDictionary();
		button.addUint8(0, (byte) 1);
		// The reply from a random UUID must leave the alert open; only the one from APP dismisses
		// it, stopping the vibration and cancelling every notification.
		for (UUID uuid : new UUID[] { UUID.randomUUID(), APP }) {
			assertFalse(alert.isFinishing());
			app.sendBroadcast(new Intent(Constants.INTENT_APP_RECEIVE).putExtra(Constants.APP_UUID, uuid)
					.putExtra(Constants.TRANSACTION_ID, 1).putExtra(Constants.MSG_DATA, button.toJsonString()));
			idle();
		}
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(0, shadowOf(nm).size());
		assertTrue(alert.isFinishing());
		c.destroy();
		// Destroying the screen unregisters its receiver, so no receiver remains for the watch's
		// replies.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Constants.INTENT_APP_RECEIVE)).isEmpty());
	}

	@Test
	public void homeWatchIconSendsATestAlert() throws Exception {
		startService();
		click(open(HomeActivity.class), R.id.iv_pebble_state);
		TestNotificationsActivity test = open(nextStarted());
		assertEquals("No watch is connected.", ((TextView) test.findViewById(R.id.tv_watch_state)).getText().toString());
		// Sending the test alert starts the watch app once and sends 2, the baby-crying number,
		// even with no watch connected.
		click(test, R.id.tv_send_test);
		idle();
		assertEquals(1, watchStarts());
		assertEquals("[2]", watchData().toString());
	}

	@Test
	public void settingsShowsNoWatchConnected() throws Exception {
		click(open(SettingMainActivity.class), R.id.tv_pebble_watch);
		PebbleWatchActivity a = open(nextStarted());
		assertEquals("No watch is connected.", ((TextView) a.findViewById(R.id.tv_watch_state)).getText().toString());
	}
}
