/*
 * Base class for the Robolectric tests: before each test it resets the app's static state and
 * installs an audio source that plays back samples the test chooses, and after each test it stops
 * the sound engine and removes that source. The samples and the read position are shared between
 * the test thread, which calls feed, and the recording thread, which reads them; both take the
 * AppTestBase class lock. The remaining helpers open activities, drive the main looper and pull
 * the intents and broadcasts the app sent.
 */
package com.evvinor.babycrying;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evvinor.service.BabyCryingService;
import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.parse.ParseUser;
import com.parse.PushService;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up: the app's static state reset, the microphone fed from samples the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected SharedPreferencesMgr prefs;
	/**
	 * Guarded by the AppTestBase class lock, which the static synchronized methods and the
	 * reader's synchronized block both take.
	 */
	private static short[] samples = new short[0];
	private static int pos = 0;

	@Before
	public void resetApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = new SharedPreferencesMgr(app);
		// Static fields outlive a single test, so each test starts from these values rather than
		// whatever the previous test left.
		GlobalValues._bEnabledActivity = GlobalValues.m_bDetect = GlobalValues.m_bPebbleWatch = false;
		GlobalValues._myService = null;
		GlobalValues._equalizerView = null;
		GlobalValues.m_stUserName = "";
		PRJFUNC.STATION_TYPE = 0;
		PRJFUNC.STATION_CONNECTED = false;
		PRJFUNC.g_homeActivity = null;
		// A threshold of 1 sets SoundEngine.BABYCRYING_THRESHOLD to the same value at the start of
		// every test.
		SoundEngine.BABYCRYING_THRESHOLD = 1;
		// Empties every static Map these classes declare, so state registered in an earlier test
		// cannot leak into this one.
		for (Class<?> c : new Class<?>[] { ParseUser.class, PushService.class }) // the stand-ins' server state
			for (Field f : c.getDeclaredFields())
				if (Map.class.isAssignableFrom(f.getType())) {
					f.setAccessible(true);
					((Map<?, ?>) f.get(null)).clear();
				}
		feed(new short[0]);
		// Every AudioRecord read gets this source: it sleeps 1 ms so the reading loop does not
		// spin, fills the whole request and always reports size samples read.
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int off, int size, boolean blocking) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					// An interrupted read returns 0 samples, letting the recording thread stop.
					return 0;
				}
				synchronized (AppTestBase.class) {
					for (int i = 0; i < size; i++)
						data[off + i] = pos < samples.length ? samples[pos++] : 0;
				}
				return size;
			}
		});
	}

	@After
	public void stopEngine() {
		if (GlobalValues._soundEngine != null)
			GlobalValues._soundEngine.Terminate();
		GlobalValues._soundEngine = null;
		PRJFUNC.closeProgress();
		ShadowAudioRecord.clearSource();
	}

	/** The microphone hears these samples, then silence. */
	static synchronized void feed(short[] s) {
		// pos is reset under the lock together with samples, so the reader never indexes a new
		// array with an old position.
		pos = 0;
		samples = s;
	}

	/** Whether the microphone has handed out all the samples fed. */
	static synchronized boolean heard() {
		return pos >= samples.length;
	}

	/**
	 * Sample i is amp·sin(2π·freq·i / SAMPLE_RATE); amp must stay within the short range or the
	 * cast wraps.
	 */
	static short[] tone(double freq, double amp, int n) {
		short[] s = new short[n];
		for (int i = 0; i < n; i++)
			s[i] = (short) (amp * Math.sin(2 * Math.PI * freq * i / SoundEngine.SAMPLE_RATE));
		return s;
	}

	/** A cry: a 450 Hz pitch with its harmonics. */
	static short[] cry(int n) {
		// Peak amplitudes 8000 + 4000 + 2000 = 14000 stay below 32767, so the sums fit in a short.
		short[] a = tone(450, 8000, n), b = tone(900, 4000, n), c = tone(1350, 2000, n);
		for (int i = 0; i < n; i++)
			a[i] += b[i] + c[i];
		return a;
	}

	static short[] noise(double amp, int n) {
		// A fixed seed makes every call with the same arguments return the same samples.
		Random r = new Random(1);
		short[] s = new short[n];
		for (int i = 0; i < n; i++)
			s[i] = (short) (amp * (2 * r.nextDouble() - 1));
		return s;
	}

	/**
	 * Runs pending main-thread tasks before each check, up to 1000 tries 10 ms apart (about ten
	 * seconds), and returns false if the condition never held.
	 */
	static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	BabyCryingService startService() {
		return Robolectric.buildService(BabyCryingService.class).create().get();
	}

	static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The activity class comes from the intent's component, so the intent must name its target
		// explicitly.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	String nextStartedClass() {
		Intent it = nextStarted();
		// Returns null when no activity was started or the intent has no component; otherwise a
		// short name such as ".HomeActivity".
		return it == null || it.getComponent() == null ? null : it.getComponent().getShortClassName();
	}

	/** The data of the broadcasts sent with this action: the push data. */
	List<JSONObject> sent(String action, String extra) {
		List<JSONObject> list = new ArrayList<>();
		for (Intent it : shadowOf(app).getBroadcastIntents())
			if (action.equals(it.getAction()) && it.getStringExtra(extra) != null)
				try {
					list.add(new JSONObject(it.getStringExtra(extra)));
				} catch (org.json.JSONException e) {
					throw new AssertionError(e);
				}
		return list;
	}

	/** Key 0 of each dictionary the app sent to the watch, as PebbleKit's broadcasts carry it. */
	List<Long> watchData() {
		List<Long> list = new ArrayList<>();
		for (Intent it : shadowOf(app).getBroadcastIntents())
			if (Constants.INTENT_APP_SEND.equals(it.getAction()))
				try {
					// The value is read as unsigned, so a payload above the signed range still
					// compares as a plain positive number.
					list.add(PebbleDictionary.fromJson(it.getStringExtra(Constants.MSG_DATA)).getUnsignedIntegerAsLong(0));
				} catch (org.json.JSONException e) {
					throw new AssertionError(e);
				}
		return list;
	}
}
