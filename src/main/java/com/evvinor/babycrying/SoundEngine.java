/*
 * Opens the microphone at 8000 Hz and, on its own thread, cuts the input into 512-sample frames.
 * Each frame gets a Hann window and an FFT. While a calibration handler is set, each frame only
 * updates the peak level and reports progress to that handler. Otherwise each frame feeds the
 * equalizer view, and the per-frame cry and loudness flags drive the two frame-count state
 * machines. Those state machines post 20036 or 20039 to the service's handler. The engine starts
 * listening in its constructor and must be stopped with Terminate, which joins the thread and
 * releases the recorder.
 */
package com.evvinor.babycrying;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.PRJFUNC.Signal;

/**
 * Listens to the microphone on its own thread. Each frame's level and spectrum tell crying, a
 * noisy room, the calibration tone's loudness, and the equalizer's bars.
 */
public class SoundEngine {
	public static String RECORD_DIR = "";
	public static final int MAX_RECORD_TIMES = 3;		// recordings that make a sound template
	public static float BABYCRYING_THRESHOLD = 1.0f;

	public static final int SAMPLE_RATE = 8000;
	public static final int FFT_SIZE = 512;				// 64 ms a frame
	/**
	 * 81920 samples are 160 frames of 512, which is about 10.24 s.
	 */
	public static final int CALIBRATE_SAMPLES = 81920;	// the calibration's length, as its progress bar counts
	public static final int EQUALIZER_BANDS = 16;

	static final float CRY_MIN_FREQ = 250f;				// a baby's cry: its pitch and first harmonic
	static final float CRY_MAX_FREQ = 1300f;
	static final float CRY_BAND_SHARE = 0.6f;			// share of the frame's energy in the cry band
	static final int CRY_FRAMES = 8;					// ~0.5 s of crying makes a cry
	static final int CRY_GAP_FRAMES = 4;				// a shorter pause belongs to the same burst
	static final int CRY_END_FRAMES = 47;				// ~3 s without crying ends the cry
	static final int NOISE_FRAMES = 47;					// ~3 s of loud sound that is not crying
	static final int QUIET_FRAMES = 16;					// ~1 s of quiet clears the noise

	public volatile boolean m_bInNoiseEnvironment = false;
	public volatile float m_fMaxCalibrateVal = 0;

	private final AudioRecord m_recorder;
	private final Thread m_thread;
	/**
	 * Written by the caller's thread and read in the listening loop, hence volatile.
	 */
	private volatile boolean m_bRunning = true;
	private volatile Handler m_calibrateHandler = null;
	private int m_nCalibrateSamples = 0;

	/**
	 * These detection counters are touched only on the engine thread.
	 */
	private int m_nCryFrames = 0;
	private int m_nNotCryFrames = 0;
	private boolean m_bCrying = false;
	private int m_nNoiseFrames = 0;
	private int m_nQuietFrames = 0;

	/**
	 * The window and the scratch arrays are reused every frame by the engine thread alone.
	 */
	private final float[] m_window = new float[FFT_SIZE];
	private final float[] m_re = new float[FFT_SIZE];
	private final float[] m_im = new float[FFT_SIZE];
	private final float[] m_mags = new float[FFT_SIZE / 2];

	public SoundEngine() {
		for(int i = 0; i < FFT_SIZE; i++)
			m_window[i] = (float)(0.5 - 0.5 * Math.cos(2 * Math.PI * i / (FFT_SIZE - 1)));

		int nBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		m_recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(nBufSize, FFT_SIZE * 8));
		m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				listen();
			}
		}, "SoundEngine");
		// Listening begins as soon as the object exists.
		m_thread.start();
	}

	/**
	 * Stops the thread and releases the microphone.
	 */
	public void Terminate() {
		// The flag is cleared before the join so the read loop exits. The recorder is released
		// only after the thread has stopped touching it.
		m_bRunning = false;
		m_calibrateHandler = null;
		try {
			m_thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		m_recorder.release();
	}

	/**
	 * Measures the loudest level until CALIBRATE_SAMPLES are heard. The handler gets 30002 with
	 * the samples heard so far, then 30003.
	 */
	public void CalibrateStart(Handler p_handler) {
		m_fMaxCalibrateVal = 0;
		m_nCalibrateSamples = 0;
		// The handler is written last because it is volatile: once the engine thread sees it
		// non-null, the two resets above are visible to that thread too.
		m_calibrateHandler = p_handler;
	}

	public boolean isCalibrating() {
		return m_calibrateHandler != null;
	}

	/**
	 * Ends the calibration; a cancelled one sends no 30003.
	 */
	public void CalibrateStop(boolean p_bCancel) {
		Handler handler = m_calibrateHandler;
		m_calibrateHandler = null;
		if(handler != null && !p_bCancel)
			handler.sendEmptyMessage(30003);
	}

	private void listen() {
		// If the microphone did not initialize, the thread ends at once and no frame is ever
		// processed.
		if(m_recorder.getState() != AudioRecord.STATE_INITIALIZED)
			return;
		m_recorder.startRecording();
		short[] frame = new short[FFT_SIZE];
		while(m_bRunning) {
			int nRead = 0;
			while(nRead < FFT_SIZE && m_bRunning) {
				int n = m_recorder.read(frame, nRead, FFT_SIZE - nRead);
				// A zero or error read drops the partial frame; its samples are not carried into
				// the next one.
				if(n <= 0)
					break;
				nRead += n;
			}
			if(nRead == FFT_SIZE)
				processFrame(frame);
		}
		m_recorder.stop();
	}

	private void processFrame(short[] frame) {
		double fSum = 0;
		for(int i = 0; i < FFT_SIZE; i++) {
			fSum += frame[i] * frame[i];
			m_re[i] = frame[i] * m_window[i];
			m_im[i] = 0;
		}
		// RMS / 10: tens for a faint sound, about 2000 for a loud tone
		float fLevel = (float)Math.sqrt(fSum / FFT_SIZE) / 10f;
		fft(m_re, m_im);

		double fTotal = 0, fCryBand = 0;
		// 250 Hz gives bin 16 and 1300 Hz rounds 83.2 to bin 83, so the cry band is bins 16
		// through 83.
		int nCryMin = Math.round(CRY_MIN_FREQ * FFT_SIZE / SAMPLE_RATE);
		int nCryMax = Math.round(CRY_MAX_FREQ * FFT_SIZE / SAMPLE_RATE);
		// Starting at k = 1 leaves the DC bin out of both the total and the magnitudes.
		for(int k = 1; k < m_mags.length; k++) {
			double fPower = m_re[k] * m_re[k] + m_im[k] * m_im[k];
			m_mags[k] = (float)Math.sqrt(fPower);
			fTotal += fPower;
			if(k >= nCryMin && k <= nCryMax)
				fCryBand += fPower;
		}

		Handler calibrateHandler = m_calibrateHandler;
		// A calibrating frame ends here, so it neither updates the equalizer nor counts toward
		// crying or noise.
		if(calibrateHandler != null) {
			if(fLevel > m_fMaxCalibrateVal)
				m_fMaxCalibrateVal = fLevel;
			m_nCalibrateSamples += FFT_SIZE;
			calibrateHandler.obtainMessage(30002, Integer.valueOf(m_nCalibrateSamples)).sendToTarget();
			// Reached after 160 frames; CalibrateStop clears the handler and sends 30003.
			if(m_nCalibrateSamples >= CALIBRATE_SAMPLES)
				CalibrateStop(false);
			return;
		}

		if(GlobalValues._equalizerView != null)
			GlobalValues._equalizerView.setLevels(getBandLevels());

		// Loud means RMS >= 1000 * threshold. For example, a sine of amplitude 1414 has RMS 1000
		// and level 100, and 100 / 100 = 1.0 meets the default threshold.
		boolean bLoud = fLevel / 100f >= BABYCRYING_THRESHOLD;
		// Pure silence has zero total power and gets share 0, so it never counts as crying.
		float fShare = fTotal > 0 ? (float)(fCryBand / fTotal) : 0;
		boolean bCryFrame = bLoud && fShare >= CRY_BAND_SHARE;
		detectCrying(bCryFrame);
		detectNoise(bLoud, bCryFrame);
	}

	private void detectCrying(boolean bCryFrame) {
		if(bCryFrame) {
			m_nCryFrames++;
			m_nNotCryFrames = 0;
			// m_bCrying latches, so a continuous cry posts 20036 only once until CRY_END_FRAMES of
			// non-crying clear it.
			if(m_nCryFrames >= CRY_FRAMES && !m_bCrying) {
				m_bCrying = true;
				PRJFUNC.DETECTED_TYPE = PRJFUNC.ConvSignalToInt(Signal.BABY_CRYING);
				PRJFUNC.DETECTED_NUMBER = 1;
				sendToService(20036, Signal.BABY_CRYING);
			}
		} else {
			m_nNotCryFrames++;
			// Gaps of up to four frames keep the count. For example, 5 cry frames, 3 others and 3
			// more cry frames reach 8 and fire.
			if(m_nNotCryFrames > CRY_GAP_FRAMES)
				m_nCryFrames = 0;
			if(m_nNotCryFrames >= CRY_END_FRAMES)
				m_bCrying = false;
		}
	}

	private void detectNoise(boolean bLoud, boolean bCryFrame) {
		// A loud frame that is crying touches neither counter, so it neither builds nor clears the
		// noise state.
		if(bLoud && !bCryFrame) {
			m_nQuietFrames = 0;
			m_nNoiseFrames++;
			if(m_nNoiseFrames >= NOISE_FRAMES && !m_bInNoiseEnvironment) {
				m_bInNoiseEnvironment = true;
				sendToService(20039, null);
			}
		} else if(!bLoud) {
			m_nQuietFrames++;
			// Quiet frames must be consecutive, because any loud non-cry frame resets the quiet
			// count. Shorter quiet gaps let noise frames keep accumulating.
			if(m_nQuietFrames >= QUIET_FRAMES) {
				m_nNoiseFrames = 0;
				m_bInNoiseEnvironment = false;
			}
		}
	}

	private void sendToService(int what, Object obj) {
		// With no service or handler, the event is dropped and not queued for later.
		if(GlobalValues._myService != null && GlobalValues._myService.m_handler != null) {
			Message msg = GlobalValues._myService.m_handler.obtainMessage(what, obj);
			GlobalValues._myService.m_handler.sendMessage(msg);
		}
	}

	/**
	 * The loudest amplitude in each of EQUALIZER_BANDS equal bands, in sample units.
	 */
	private float[] getBandLevels() {
		float[] levels = new float[EQUALIZER_BANDS];
		// 256 magnitudes / 16 bands gives 16 bins per band, and band = k / 16; bin 40, for
		// instance, falls in band 2 and bin 255 in band 15.
		int nPerBand = m_mags.length / EQUALIZER_BANDS;
		for(int k = 1; k < m_mags.length; k++) {
			float fAmp = m_mags[k] * 4f / FFT_SIZE;		// a Hann-windowed sine of amplitude A peaks at A * N / 4
			int b = k / nPerBand;
			if(fAmp > levels[b])
				levels[b] = fAmp;
		}
		return levels;
	}

	/**
	 * In-place radix-2 FFT.
	 */
	static void fft(float[] re, float[] im) {
		// n must be a power of two and im must be as long as re. The output is unnormalized, so
		// magnitudes scale with n.
		int n = re.length;
		// Reorders both arrays into bit-reversed index order, which the in-place butterflies below
		// require.
		for(int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for(; (j & bit) != 0; bit >>= 1)
				j ^= bit;
			j ^= bit;
			if(i < j) {
				float t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		// Each pass merges transforms of size len / 2 into size len using twiddle factors
		// e^(-2*pi*i*k/len).
		for(int len = 2; len <= n; len <<= 1) {
			double ang = -2 * Math.PI / len;
			for(int i = 0; i < n; i += len) {
				for(int k = 0; k < len / 2; k++) {
					float wr = (float)Math.cos(ang * k), wi = (float)Math.sin(ang * k);
					int a = i + k, b = i + k + len / 2;
					float xr = re[b] * wr - im[b] * wi;
					float xi = re[b] * wi + im[b] * wr;
					re[b] = re[a] - xr; im[b] = im[a] - xi;
					re[a] += xr; im[a] += xi;
				}
			}
		}
	}
}
