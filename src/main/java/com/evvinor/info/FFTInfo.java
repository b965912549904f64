/*
 * Plain data holder: a frame position plus its peaks, created empty.
 */
package com.evvinor.info;

import java.util.ArrayList;

/**
 * The peaks of one frame of a recording.
 */
public class FFTInfo {
	public int nFramePos = 0;
	public ArrayList<FreqInfo> freqInfos = new ArrayList<FreqInfo>();
}
