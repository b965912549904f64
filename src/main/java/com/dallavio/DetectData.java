/*
 * Loads the numbered recordings through AnalyzeData. For each frame it keeps only those peaks of
 * the first recording that the other recordings also show, then writes the result to Detect.dat.
 * analyzeData must run first to fill m_listAnalyzeData. makeDetectData does nothing unless that
 * list holds SoundEngine.MAX_RECORD_TIMES results, and on success it calls SaveDetectedData
 * itself.
 */
package com.dallavio;

import com.evvinor.babycrying.SoundEngine;
import com.evvinor.info.FFTInfo;
import com.evvinor.info.FreqInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class DetectData {
	
	/**
	 * One entry per successfully parsed recording, in file order; analyzeData clears and refills
	 * it.
	 */
	private ArrayList<AnalyzeData> m_listAnalyzeData=new ArrayList<AnalyzeData> ();
	ArrayList<FFTInfo> m_fftInfos=new ArrayList<FFTInfo>();
	
	public static String getFilePath(String p_strDir, int p_nIdx)
	{
		String strRecordFileName = SoundEngine.RECORD_DIR+"/"+"Doorbell_rec" +
				String.valueOf(p_nIdx)+".dat";
		return strRecordFileName;
	}
	

	/**
	 * Stops at the first file that fails to parse, so the return value counts the consecutive
	 * readable recordings starting at index 0.
	 */
	public int analyzeData(String p_strDir)
	{
		m_listAnalyzeData.clear();
		int idx=0;
		for(idx=0; idx<SoundEngine.MAX_RECORD_TIMES; idx++)
		{
			String strRecordFileName = getFilePath(p_strDir, idx);
			AnalyzeData analyzeData=new AnalyzeData();
			if(!analyzeData.analyzeFile(strRecordFileName))
				break;
			m_listAnalyzeData.add(analyzeData);
		}	
		return idx;
	}
	

	
	public boolean makeDetectData()
	{
		if(m_listAnalyzeData.size()<SoundEngine.MAX_RECORD_TIMES)
			return false;
		m_fftInfos.clear();
		
	
		AnalyzeData defaultData=m_listAnalyzeData.get(0);
		if(defaultData.m_fftInfos==null || defaultData.m_fftInfos.size()==0)
			return false;

		// Frames are matched by list position k, not by nFramePos, and the loop ends at the
		// shortest recording's frame count.
		for(int k=0;k<defaultData.m_fftInfos.size();k++) {
			
			boolean bEnd=false;
			for(int j=1;j<m_listAnalyzeData.size();j++) {
				if(m_listAnalyzeData.get(j).m_fftInfos.size()<=k) {
					bEnd=true;
					break;
				}
			}
			
			if(bEnd)
				break;
			FFTInfo fftInfo=defaultData.m_fftInfos.get(k);
			FFTInfo fftNewInfo=new FFTInfo();
			fftNewInfo.nFramePos=fftInfo.nFramePos;

			for(int i=0;i<fftInfo.freqInfos.size();i++) {
				FreqInfo freqInfo=fftInfo.freqInfos.get(i);
				int j;
				// A peak survives only if, for every other recording j, recording j-1, j or j+1
				// has a peak at frame k strictly within 15 of it. For j=1 the neighbour j-1 is the
				// first recording itself, which always matches. Reaching size() means no recording
				// failed.
				for(j=1;j<m_listAnalyzeData.size();j++) {
					int m;
					boolean bFound=false;
					// the frequency counts as matched if any neighbouring recording has it
					for(m=-1;m<=1;m++) {
						if(j+m<0)
							continue;
						if(j+m>=m_listAnalyzeData.size())
							break;
						FFTInfo fftOtherInfo=m_listAnalyzeData.get(j+m).m_fftInfos.get(k);
						for(int t=0;t<fftOtherInfo.freqInfos.size();t++) {
							FreqInfo fOtherFreq=fftOtherInfo.freqInfos.get(t);
							if(freqInfo.fFreq>fOtherFreq.fFreq-15f && freqInfo.fFreq<fOtherFreq.fFreq+15f) {
								bFound=true;
								break;
							}
						}
						if(bFound)
							break;
					}
					if(!bFound)
						break;
					
				}
				// The same FreqInfo instance held by the first recording's AnalyzeData is added
				// here, not a copy.
				if(j==m_listAnalyzeData.size()) {
					fftNewInfo.freqInfos.add(freqInfo);					
				}
			}
			m_fftInfos.add(fftNewInfo);
		}
				
		if(m_fftInfos.size()==0)
			return false;
		
		// Leading and then trailing frames with no agreed peaks are removed; empty frames in
		// between stay.
		while(m_fftInfos.size()>0) {
			FFTInfo fftInfo=m_fftInfos.get(0);
			if(fftInfo.freqInfos.size()==0) {
				m_fftInfos.remove(0);
				continue;
			}
			break;
			
		}
		
		
		
		for(int i=m_fftInfos.size()-1;i>=0;i--) {
			FFTInfo fftInfo=m_fftInfos.get(i);
			if(fftInfo.freqInfos.size()==0) {
				m_fftInfos.remove(i);
				continue;
			}
			break;
		}		
		
		// A write failure inside SaveDetectedData is swallowed and does not change the true
		// result.
		SaveDetectedData(SoundEngine.RECORD_DIR, "Detect.dat");
		return true;
	}
		
	public void SaveDetectedData(String p_strDir, String p_strFile)
	{
		File fileDirectory = new File(p_strDir);
    	if(!fileDirectory.exists())
		{
    		fileDirectory.mkdirs();
		}
		
		File file = new File(p_strDir, p_strFile);
		  
		FileOutputStream fos;  
        
        try {  
            fos = new FileOutputStream(file);  
               
        	// Writes the same line layout that AnalyzeData parses: the frame position, then
        	// |frequency|amplitude with two and four decimals.
        	for(int i=0; i<m_fftInfos.size(); i++){
        		FFTInfo fftInfo=m_fftInfos.get(i);
        		String strLine=String.format("%d", fftInfo.nFramePos);
        		for(int j=0;j<fftInfo.freqInfos.size();j++){
        			strLine+=String.format("|%.2f|%.4f", fftInfo.freqInfos.get(j).fFreq,fftInfo.freqInfos.get(j).fAmp);
        		}
        		strLine += "\n";
	  	        byte[]data = strLine.getBytes();  
	  	        fos.write(data);  
        	}
    		
        	fos.flush();    
            fos.close();  
        } catch (Exception e) {  
    		return;
        }  
        
	}

	
}
