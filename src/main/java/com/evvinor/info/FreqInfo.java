/*
 * Plain data holder with public fields, both zero until set.
 */
package com.evvinor.info;

/**
 * A spectral peak: its frequency in Hz and its amplitude.
 */
public class FreqInfo {
	public float fFreq = 0;
	public float fAmp = 0;
}
