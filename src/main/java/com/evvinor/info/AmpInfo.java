/*
 * A plain mutable pair with public fields, both starting at zero.
 */
package com.evvinor.info;

/**
 * The amplitude of one FFT bin.
 */
public class AmpInfo {
	public int nFFtIdx = 0;
	public float fAmpVal = 0;
}
