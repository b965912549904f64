package com.evvinor.babycrying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.getpebble.android.kit.PebbleKit;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.PRJFUNC.Signal;

import org.junit.Test;

import java.time.Duration;
import java.util.UUID;

public class PebbleTest extends AppTestBase {
	static final UUID APP = PRJFUNC.NOTIFY_UUIDs[0];

	private int watchStarts() {
		return (int) shadowOf(app).getBroadcastIntents().stream()
				.filter(it -> PebbleKit.ACTION_START.equals(it.getAction()) && APP.equals(it.getSerializableExtra(PebbleKit.EXTRA_UUID))).count();
	}

	private String watchData() throws Exception {
		return sent(PebbleKit.ACTION_SEND, PebbleKit.EXTRA_DATA).toString();
	}

	@Test
	public void signalsReachTheWatch() throws Exception {
		PRJFUNC.sendSignalToPebble(app, Signal.BABY_CRYING);
		PRJFUNC.sendSignalToPebble(app, Signal.AMBULANCE);
		assertEquals(2, watchStarts());
		PRJFUNC.sendSignalToPebble(app, Signal.STOP);
		PRJFUNC.sendSignalToPebble(app, Signal.NONE);
		assertEquals(2, watchStarts());
		assertEquals("[{\"0\":2}, {\"0\":4}, {\"0\":101}]", watchData());

		shadowOf(app).clearBroadcastIntents();
		PRJFUNC.STATION_TYPE = 3;
		startService().m_handler.obtainMessage(20036, Signal.BABY_CRYING).sendToTarget();
		idle();
		assertEquals("[{\"0\":2}]", watchData());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("[{\"0\":2}, {\"0\":101}]", watchData());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(it -> PebbleKit.ACTION_CLOSE.equals(it.getAction())));
	}

	@Test
	public void dataFromTheWatchDismissesTheAlert() throws Exception {
		startService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, new android.app.Notification());
		DoorbellDetectedActivity alert = open(new Intent(app, DoorbellDetectedActivity.class).putExtra("EXTRA_PARAM", 2));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		app.sendBroadcast(new Intent(PebbleKit.ACTION_RECEIVE).putExtra(PebbleKit.EXTRA_UUID, UUID.randomUUID()));
		idle();
		assertFalse(alert.isFinishing());
		app.sendBroadcast(new Intent(PebbleKit.ACTION_RECEIVE).putExtra(PebbleKit.EXTRA_UUID, APP)
				.putExtra(PebbleKit.EXTRA_DATA, "{\"0\":1}"));
		idle();
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(0, shadowOf(nm).size());
		assertTrue(alert.isFinishing());
	}

	@Test
	public void homeWatchIconSendsATestAlert() throws Exception {
		startService();
		click(open(HomeActivity.class), R.id.iv_pebble_state);
		TestNotificationsActivity test = open(nextStarted());
		assertEquals("No watch is connected.", ((TextView) test.findViewById(R.id.tv_watch_state)).getText().toString());
		click(test, R.id.tv_send_test);
		idle();
		assertEquals(1, watchStarts());
		assertEquals("[{\"0\":2}]", watchData());
	}

	@Test
	public void settingsShowsNoWatchConnected() throws Exception {
		click(open(SettingMainActivity.class), R.id.tv_pebble_watch);
		PebbleWatchActivity a = open(nextStarted());
		assertEquals("No watch is connected.", ((TextView) a.findViewById(R.id.tv_watch_state)).getText().toString());
	}
}
