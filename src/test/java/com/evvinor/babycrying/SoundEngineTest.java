/*
 * Exercises the sound engine through the screens and the service: the Home detection switch,
 * calibration, the alerts sent on a detected cry for each station type, noisy surroundings, phone
 * calls and the equalizer bars. State is set up through shared statics (GlobalValues._soundEngine,
 * PRJFUNC.STATION_TYPE) and stored preferences. Generated samples are fed in with the base class
 * helpers, and each test then waits for the engine's work on its own threads to show. Because
 * _soundEngine is one static slot, a new engine replaces the previous one, and listen terminates
 * the old engine first.
 */
package com.evvinor.babycrying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.evvinor.equalizer.EqualizerActivity;
import com.evvinor.equalizer.EqualizerView;
import com.evvinor.lib.CircularProgressBar;
import com.evvinor.service.BabyCryingService;
import com.evvinor.service.ServiceReceiver;
import com.parse.PushService;
import com.uc.prjcmn.PRJFUNC;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class SoundEngineTest extends AppTestBase {

	@Test
	public void detectionSwitchRunsTheEngineAndMutesTheStreams() {
		BabyCryingService service = startService();
		PRJFUNC.STATION_TYPE = 2;
		prefs.saveStationType();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume 5 is the level that must come back each time the detection mode unmutes the music
		// stream.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		HomeActivity home = open(HomeActivity.class);

		click(home, R.id.frm_detection_mode);
		assertNotNull(GlobalValues._soundEngine);
		assertTrue(prefs.IsDetectionMode());
		// The first switch-on, with no sensitivity stored, also starts the calibration screen.
		assertEquals(".CalibrationActivity", nextStartedClass());
		// The service acts only once posted work runs: it goes to the foreground and mutes the
		// music stream.
		idle();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		click(home, R.id.frm_detection_mode);
		assertNull(GlobalValues._soundEngine);
		assertFalse(prefs.IsDetectionMode());
		idle();
		assertTrue(shadowOf(service).isForegroundStopped());
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Once a sensitivity is stored, turning detection on starts no calibration screen, but it
		// still mutes the stream.
		prefs.saveDevSensitivity(100);
		click(home, R.id.frm_detection_mode);
		assertNull(nextStarted());
		idle();
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Destroying the service while it is detecting must restore the muted volume.
		service.onDestroy();
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void calibrationStoresTheSensitivity() throws Exception {
		// Every MediaPlayer reports a 1500 ms duration and no preparation delay, so the length of
		// any sound calibration plays is known.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		GlobalValues._soundEngine = new SoundEngine();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		ActivityController<CalibrationActivity> c = Robolectric.buildActivity(CalibrationActivity.class).setup();
		CalibrationActivity a = c.get();
		click(a, R.id.iv_center_recording_mark);
		click(a, R.id.iv_center_recording_mark);
		// The third argument is the length in samples, as with 5 * SAMPLE_RATE below; 90000
		// samples must be enough for calibration to finish.
		feed(tone(2000, 21000, 90000));
		assertTrue(waitFor(a::isFinishing));
		c.destroy();
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A full 360-degree sweep shows the recording ran to its end; the stored sensitivity must
		// lie within 5 of 1485, and the static threshold must still be 5.
		assertEquals(360f, ((CircularProgressBar) a.findViewById(R.id.progress_recording)).getSweepAngle(), 0.01);
		assertEquals(1485f, prefs.loadDevSensitivity(), 5f);
		assertEquals(5f, SoundEngine.BABYCRYING_THRESHOLD, 0);
	}

	private int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	/** A new engine hears these samples; true when the watch got a signal. */
	private boolean listen(short[] sound) throws Exception {
		// Every channel an alert can use is cleared first, so the assertions after each listen
		// call see only this engine's effects.
		if (GlobalValues._soundEngine != null)
			GlobalValues._soundEngine.Terminate();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		shadowOf(app).clearBroadcastIntents();
		shadowOf(app).clearNextStartedActivities();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		GlobalValues._soundEngine = new SoundEngine();
		feed(sound);
		// Failing to reach the heard check fails the test outright, while the watch-data wait only
		// gives the result.
		assertTrue(waitFor(AppTestBase::heard));
		Thread.sleep(100);
		return waitFor(() -> !watchData().isEmpty());
	}

	@Test
	public void cryOnTheBabyStationAlertsEveryone() throws Exception {
		PRJFUNC.STATION_TYPE = 2;
		GlobalValues.m_stUserName = "mum@home.org";
		// The stub PushService relays a push sent on this channel back to the app as a broadcast,
		// so the alert can be read through sent().
		PushService.subscribe(app, "mum-home-org", HomeActivity.class);	// the parents' phone
		// From the assertions, the flags are SMS then call: this setting sends an SMS and places
		// no call.
		prefs.savePhoneInfo("5551234", true, false);
		startService();

		assertTrue(listen(cry(8000)));
		assertEquals("[2]", watchData().toString());
		assertEquals(1, sent(PushTest.PUSH, "com.parse.Data").size());
		assertEquals("alarm", sent(PushTest.PUSH, "com.parse.Data").get(0).getString("type"));
		// One push of type alarm carrying the message "2,1", a single notification, an SMS to the
		// stored number and no started call.
		assertEquals("2,1", sent(PushTest.PUSH, "com.parse.Data").get(0).getString("message"));
		assertEquals(1, notifications());
		assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertNull(nextStarted());

		// Switching to call-only gives an ACTION_CALL intent to tel:5551234 and no SMS.
		prefs.savePhoneInfo("5551234", false, true);
		assertTrue(listen(cry(8000)));
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5551234"), call.getData());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		// 8000 zero samples reach no watch signal, so there is no notification and no push.
		assertFalse(listen(new short[8000]));
		assertEquals(0, notifications());
		assertTrue(sent(PushTest.PUSH, "com.parse.Data").isEmpty());

		// Station 3 signals the watch but posts no notification; station 4 posts one; neither
		// sends a push.
		PRJFUNC.STATION_TYPE = 3;
		assertTrue(listen(cry(8000)));
		assertEquals(0, notifications());
		PRJFUNC.STATION_TYPE = 4;
		assertTrue(listen(cry(8000)));
		assertEquals(1, notifications());
		assertTrue(sent(PushTest.PUSH, "com.parse.Data").isEmpty());
	}

	@Test
	public void loudNoiseIsANoisyEnvironment() throws Exception {
		PRJFUNC.STATION_TYPE = 2;
		BabyCryingService service = startService();
		GlobalValues.m_bDetect = true;
		GlobalValues._soundEngine = new SoundEngine();
		// The message code is sent only so that the service is in the foreground before the noise
		// starts.
		service.m_handler.sendEmptyMessage(20033);
		idle();
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		// 30 seconds of noise puts the engine in noise mode: it shows a toast, leaves the
		// foreground and sends nothing to the watch; the mode must then clear by itself.
		feed(noise(8000, 30 * SoundEngine.SAMPLE_RATE));
		assertTrue(waitFor(() -> GlobalValues._soundEngine.m_bInNoiseEnvironment));
		idle();
		assertEquals("Noisy Environment", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service).isForegroundStopped());
		assertTrue(watchData().isEmpty());
		assertTrue(waitFor(() -> !GlobalValues._soundEngine.m_bInNoiseEnvironment));
	}

	@Test
	public void callStopsTheEngineAndItsEndStartsANewOne() {
		startService();
		SoundEngine first = new SoundEngine();
		GlobalValues._soundEngine = first;
		Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// The same intent is reused; putExtra overwrites EXTRA_STATE, first to off-hook (engine
		// dropped) and then to idle (a new engine instance).
		app.sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		idle();
		assertNull(GlobalValues._soundEngine);
		app.sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		idle();
		assertNotNull(GlobalValues._soundEngine);
		assertNotSame(first, GlobalValues._soundEngine);
		// An outgoing-call intent handed straight to ServiceReceiver leaves the running engine in
		// place.
		new ServiceReceiver().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		assertNotNull(GlobalValues._soundEngine);
	}

	/**
	 * Gives the index of the largest bar; ties keep the lower index, and an empty array gives 0.
	 */
	private static int loudest(float[] bars) {
		int max = 0;
		for (int i = 1; i < bars.length; i++)
			if (bars[i] > bars[max])
				max = i;
		return max;
	}

	@Test
	public void equalizerBarsFollowTheInput() throws Exception {
		GlobalValues._soundEngine = new SoundEngine();
		click(open(SettingMainActivity.class), R.id.tv_equalizer);
		ActivityController<EqualizerActivity> c = Robolectric.buildActivity(EqualizerActivity.class, nextStarted()).setup();
		EqualizerView v = (EqualizerView) c.get().findViewById(R.id.equalizer_view);
		assertSame(v, GlobalValues._equalizerView);

		feed(tone(1000, 16000, 5 * SoundEngine.SAMPLE_RATE));	// 1 kHz: the fifth of 16 bands up to 4 kHz
		// 16 bands over 4 kHz are 250 Hz wide, and 1000 / 250 = 4 is the index of the fifth band.
		assertTrue(waitFor(() -> v.getBarHeights().length == 16 && loudest(v.getBarHeights()) == 4));
		// Band 12, around 3 kHz, must stay quiet for a pure 1 kHz tone.
		assertTrue(v.getBarHeights()[12] < 0.2f);
		// An empty feed must make the bars fall back to zero.
		feed(new short[0]);
		assertTrue(waitFor(() -> v.getBarHeights()[4] == 0));
		// Pausing the equalizer screen clears the view the engine draws into.
		c.pause();
		assertNull(GlobalValues._equalizerView);
	}
}
