/*
 * Parses a recording file of per-frame frequency and amplitude peaks, picks up to three dominant
 * frequencies across all frames, trims the frame list, and finds the frame with the largest total
 * amplitude. analyzeFile(String) does all of this in one pass and fills the public fields
 * m_fftInfos, m_mainFreqs, mainFreqCnt and m_nMaxFFTIdx, which callers read after it returns true.
 * Each input line is a frame position followed by '|'-separated frequency and amplitude pairs.
 * Peaks within 15 of each other count as the same frequency, through getIndexFromFreqs.
 */
package com.dallavio;

import com.evvinor.info.FFTInfo;
import com.evvinor.info.FreqInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class AnalyzeData {
	/**
	 * Only the length is used: it sets how many leading peaks per frame are considered and how
	 * many main frequencies are kept (three). The weight values themselves are never read here.
	 */
	final float[]ORDER_WEIGHTS={1.f, 0.8f, 0.6f};
	public FreqInfo []m_mainFreqs;
	public ArrayList<FFTInfo> m_fftInfos;
	/**
	 * Index into the trimmed m_fftInfos of the frame whose remaining amplitudes sum highest; it
	 * stays 0 if no frame sums above zero.
	 */
	public int m_nMaxFFTIdx;
	/**
	 * Number of leading m_mainFreqs entries that hold a real frequency. The first entry always
	 * counts, and counting stops at the first later entry whose frequency is below 1.
	 */
	public int mainFreqCnt=0;
	public boolean analyzeFile(String strDir, String strFile)
	{

		String strPath=strDir+"/"+strFile;
		
		return analyzeFile(strPath);
		
	}
	public boolean analyzeFile(String strPath)
	{
		File filenew = new File(strPath);
		float fMaxAmp=0f;		

		// m_fftInfos is replaced only once the file opens, so an unreadable file leaves the
		// previous list in place and returns false.
		try (BufferedReader br = new BufferedReader(new FileReader(filenew))) {
			m_fftInfos=new ArrayList<FFTInfo>();
			String line;  
	        
	        while ((line = br.readLine()) != null) {  
	        	
	        	String []strValues=line.split("[|]");

	        	FFTInfo fftInfo=new FFTInfo();
	        	fftInfo.nFramePos=Integer.parseInt(strValues[0]);
	        	if(strValues.length>1) {
	        		// Pairs start at index 1. For "100|440.0|0.5|880.0|0.2" (5 fields) the loop
	        		// runs 5/2=2 times and reads (440, 0.5) and (880, 0.2).
	        		for(int i=0;i<strValues.length/2;i++) {
	        			FreqInfo freqInfo=new FreqInfo();
	        			freqInfo.fFreq=Float.parseFloat(strValues[i*2+1]);
	        			freqInfo.fAmp=Float.parseFloat(strValues[i*2+2]);
	        			fftInfo.freqInfos.add(freqInfo);
	        			// fMaxAmp tracks the loudest peak in the whole file; it later sets the
	        			// noise threshold.
	        			if(fMaxAmp<freqInfo.fAmp)
	        				fMaxAmp=freqInfo.fAmp;
	        		}	        			

	        	}
	        	m_fftInfos.add(fftInfo);
	        }
		      } catch (IOException e) {
		    	 
		    	  return false;
		      }
		if(m_fftInfos.size()==0)
			return false;
		// Collects candidate frequencies from the first three peaks of every frame. A peak within
		// 15 of an existing candidate merges into it instead of adding a new one.
		ArrayList <FreqInfo> freqs=new ArrayList<FreqInfo>();
		for(int i=0;i<m_fftInfos.size();i++) {
			FFTInfo fftInfo=m_fftInfos.get(i);
			if(fftInfo.freqInfos==null)
				continue;
			for(int j=0;j<ORDER_WEIGHTS.length;j++) {
				if(j>=fftInfo.freqInfos.size())
					break;
				int idx=getIndexFromFreqs(freqs, fftInfo.freqInfos.get(j).fFreq);
				if(idx<0) {
					FreqInfo freqInfo=new FreqInfo();
					freqInfo.fFreq=fftInfo.freqInfos.get(j).fFreq;
					freqInfo.fAmp=fftInfo.freqInfos.get(j).fAmp;
					freqs.add(freqInfo);
					idx=freqs.size()-1;
				}
				else {
					// On a merge the candidate takes the louder peak's frequency too, so later
					// matches are measured against that new value.
					if(freqs.get(idx).fAmp<fftInfo.freqInfos.get(j).fAmp) {
						freqs.get(idx).fAmp=fftInfo.freqInfos.get(j).fAmp;
						freqs.get(idx).fFreq=fftInfo.freqInfos.get(j).fFreq;
					}
				}
			}
		}
		if(freqs.size()==0)
			return false;	
		
		m_mainFreqs=new FreqInfo[ORDER_WEIGHTS.length];
		for(int i=0;i<m_mainFreqs.length;i++) {
			m_mainFreqs[i]=new FreqInfo();
		}
		// Inserts into a three-slot list sorted by descending amplitude: a louder candidate shifts
		// the lower slots down one and the last entry drops out. The comparison is strict, so an
		// equal amplitude lands after the existing entry.
		for(int i=0;i<freqs.size();i++) {
			for(int j=0;j<m_mainFreqs.length;j++) {
				if(freqs.get(i).fAmp>m_mainFreqs[j].fAmp) {
					int k=m_mainFreqs.length-1;
					for(;k>j;k--){
						m_mainFreqs[k].fAmp=m_mainFreqs[k-1].fAmp;
						m_mainFreqs[k].fFreq=m_mainFreqs[k-1].fFreq;
					}
					m_mainFreqs[j].fAmp=freqs.get(i).fAmp;
					m_mainFreqs[j].fFreq=freqs.get(i).fFreq;
					break;
				}
			}
		}
		
		mainFreqCnt=m_mainFreqs.length;
		for(int i=1;i<m_mainFreqs.length;i++) {
			if(m_mainFreqs[i].fFreq<1f) {
				mainFreqCnt=i;
				break;
			}
		}
		
		// Peaks below 5% of the file's loudest amplitude are deleted from every frame; j--
		// re-checks the element that slid into the removed slot.
		float fThreshold=fMaxAmp/20f;
		for(int i=0;i<m_fftInfos.size();i++) {
			FFTInfo fftInfo=m_fftInfos.get(i);
			for(int j=0;j<fftInfo.freqInfos.size();j++) {
				if(fftInfo.freqInfos.get(j).fAmp<fThreshold) {
					fftInfo.freqInfos.remove(j);
					j--;
				}
			}
		}
		
		// Drops leading frames until one contains exactly the top main frequency; if no frame
		// does, the list ends up empty.
		while(m_fftInfos.size()>0) {
			FFTInfo fftInfo=m_fftInfos.get(0);
			if(fftInfo.freqInfos.size()==0) {
				m_fftInfos.remove(0);
				continue;
			}
			boolean bFound=false;
			for(int j=0;j<fftInfo.freqInfos.size();j++){
				if(fftInfo.freqInfos.get(j).fFreq==m_mainFreqs[0].fFreq) {
					bFound=true;
					break;
				}
			}
			if(bFound)
				break;
			m_fftInfos.remove(0);
			
		}
		
		
		// Trims trailing frames left empty by the threshold, stopping at the last non-empty frame.
		for(int i=m_fftInfos.size()-1;i>=0;i--) {
			FFTInfo fftInfo=m_fftInfos.get(i);
			if(fftInfo.freqInfos.size()==0) {
				m_fftInfos.remove(i);
				continue;
			}
			break;
		}
		
		
		// A frame's weight is the plain sum of its surviving amplitudes; because the comparison is
		// strict, ties keep the earlier frame.
		float fMaxWeightSum=0f;
		m_nMaxFFTIdx=0;
		for(int i=0;i<m_fftInfos.size();i++) {
			FFTInfo fftInfo=m_fftInfos.get(i);
			if(fftInfo.freqInfos==null)
				continue;
			
			float fWeightSum=0f;
			for(int k=0;k<fftInfo.freqInfos.size();k++) {
				fWeightSum+=fftInfo.freqInfos.get(k).fAmp;				
			}
			if(fWeightSum>fMaxWeightSum) {
				fMaxWeightSum=fWeightSum;
				m_nMaxFFTIdx=i;	
			}
			
		}
		
		
		// Returns true even if trimming emptied m_fftInfos, in which case m_nMaxFFTIdx is 0.
		return true;
		
		
		
	}

	/**
	 * Linear search that returns the first candidate strictly within 15 of findFreq, or -1. For
	 * 440, any candidate above 425 and below 455 matches.
	 */
	int getIndexFromFreqs(ArrayList <FreqInfo> freqs, float findFreq)
	{
		if(freqs==null)
			return -1;
		for(int i=0;i<freqs.size();i++) {
			if(freqs.get(i).fFreq>findFreq-15f && freqs.get(i).fFreq<findFreq+15f)
				return i;
		}		
		return -1;
	}
	
	
	
}
