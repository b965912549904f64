/*
 * Reads a text recording of spectral peaks into one amplitude array per line, indexed by FFT bin
 * inside a fixed band. freqToIdx maps Hz to bins on the same grid that SoundEngine uses, so
 * recorded files and live frames line up. processFile fills m_listFreqVals, replacing whatever it
 * held before.
 */
package com.dallavio;

import com.evvinor.babycrying.SoundEngine;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * One recording as FFT bins: a float[] a frame over the bins m_minIdx..m_maxIdx. The band is
 * fixed, so every recording shares it.
 */
public class ProcessData {
	public static final float MIN_FREQ = 200f;
	public static final float MAX_FREQ = 3800f;

	/**
	 * One bin is 8000 / 512 = 15.625 Hz, so 200 Hz rounds 12.8 up to bin 13 and 3800 Hz rounds
	 * 243.2 down to bin 243, which gives 231 values a frame.
	 */
	public int m_minIdx = freqToIdx(MIN_FREQ);
	public int m_maxIdx = freqToIdx(MAX_FREQ);
	public ArrayList<float[]> m_listFreqVals = new ArrayList<float[]>();

	static int freqToIdx(float fFreq) {
		return Math.round(fFreq * SoundEngine.FFT_SIZE / SoundEngine.SAMPLE_RATE);
	}

	/**
	 * Reads the frame|freq|amp|freq|amp... lines of a recording. Each peak goes to its bin, the
	 * louder one where two share a bin; peaks outside the band are left out.
	 */
	public boolean processFile(String p_strPath) {
		// Cleared first, so after a failure the list holds only the lines parsed before it.
		m_listFreqVals.clear();
		try (BufferedReader br = new BufferedReader(new FileReader(p_strPath))) {
			String line;
			while((line = br.readLine()) != null) {
				String[] strValues = line.split("[|]");
				float[] fVals = new float[m_maxIdx - m_minIdx + 1];
				// Field 0 is the frame number and is skipped, and a trailing frequency with no
				// amplitude after it is ignored.
				for(int i = 1; i + 1 < strValues.length; i += 2) {
					int nIdx = freqToIdx(Float.parseFloat(strValues[i])) - m_minIdx;
					float fAmp = Float.parseFloat(strValues[i + 1]);
					if(nIdx >= 0 && nIdx < fVals.length && fAmp > fVals[nIdx])
						fVals[nIdx] = fAmp;
				}
				m_listFreqVals.add(fVals);
			}
		} catch (Exception e) {
			// A missing file or an unparsable number ends the read here.
			return false;
		}
		// An empty file also yields false.
		return m_listFreqVals.size() > 0;
	}
}
