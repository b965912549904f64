/*
 * Builds and stores a detection template. Several recordings are loaded as ProcessData and
 * combined, per frame and frequency bin, into averaged amplitudes kept only where most recordings
 * agree. The template is then trimmed by sound or doorbell type and saved to, or loaded from, a
 * tab-separated text file. Recordings arrive all at once through scanDirectory or one at a time
 * through addProcessData, and resetProcessData starts over. After a build or load,
 * GetPositionOfMax records the frame and bin of the loudest amplitude.
 */
package com.dallavio;

import android.content.Context;
import android.util.Log;

import com.evvinor.babycrying.SoundEngine;
import com.evvinor.info.AmpInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DetectingData  {

	public static int DETECT_IDX = 0;
	
	private final String TAG = "_DetectingData";

	/**
	 * Typed as Object, but every element is the ArrayList<AmpInfo> for one frame, and the casts
	 * below rely on that. isDetectable needs it non-null and non-empty.
	 */
	public ArrayList<Object> m_lstCommonData = null;
	
	public int m_nTotalValidCnt = 0;
	
	/**
	 * Frame index and FFT bin of the loudest amplitude; both stay -1 until GetPositionOfMax finds
	 * an amplitude above zero.
	 */
	public int m_nFrameIdxOfMax = -1;
	public int m_nFreqIdxOfMax = -1;
	/**
	 * Bin range shared by all recordings, set by ExtractDetectingData or read from the template
	 * header.
	 */
	private int m_nMinIdx;
	private int m_nMaxIdx;
	
	private int m_nSoundType = 0;
	private int m_nDoorbellType = 0;
	
	private ArrayList<ProcessData> m_listProcessData = new ArrayList<ProcessData>();
	
	public void setDoorbellType(int p_nSoundType)
	{
		m_nDoorbellType = p_nSoundType;
	}
	
	public int getDoorbellType()
	{
		return m_nDoorbellType;
	}
	
	public void setSoundType(int p_nSoundType)
	{
		m_nSoundType = p_nSoundType;
	}
	
	public int getSoundType()
	{
		return m_nSoundType;
	}
	
	public boolean isDetectable()
	{
		if(m_lstCommonData != null && m_lstCommonData.size() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static String getFilePath(String p_strDir, int p_nIdx)
	{
		String strRecordFileName = SoundEngine.RECORD_DIR+"/"+"Doorbell_rec" +
				String.valueOf(p_nIdx)+".dat";
		return strRecordFileName;
	}
	
	/**
	 * Replaces the recordings with files 0, 1, and so on, stopping at the first that fails;
	 * returns how many loaded.
	 */
	public int scanDirectory(String p_strDir)
	{
		m_listProcessData.clear();
		int idx=0;
		for(idx=0; idx<SoundEngine.MAX_RECORD_TIMES; idx++)
		{
			String strRecordFileName = getFilePath(p_strDir, idx);
			ProcessData processData = new ProcessData();
			if(!processData.processFile(strRecordFileName))
				break;
			m_listProcessData.add(processData);
		}
		
		return idx;
	}

	/**
	 * Appends a recording only while no template exists. Once m_lstCommonData is set, it returns
	 * false until resetProcessData clears it.
	 */
	public boolean addProcessData(String p_strFile)
	{
		boolean bResult = false;
		
		if(m_lstCommonData == null)
		{
			ProcessData processData = new ProcessData();
			
			if(processData.processFile(p_strFile))
			{
				m_listProcessData.add(processData);
				bResult = true;
			}
		}
		
		return bResult;		
	}
	
	public void resetProcessData()
	{
		m_listProcessData.clear();
		m_lstCommonData = null;
	}
	
	public int getRecordedCnt()
	{
		return m_listProcessData.size();
	}
	
	public boolean ExtractDetectingData()
	{
		// All recordings must be present and share the same m_minIdx and m_maxIdx; on a mismatch
		// it returns false and m_lstCommonData stays null. The frame count is the shortest
		// recording's.
		if(m_listProcessData.size() < SoundEngine.MAX_RECORD_TIMES)
			return false;
		m_nTotalValidCnt = 0;
		m_lstCommonData = null;
		
		int nFrameCnt = m_listProcessData.get(0).m_listFreqVals.size();
		m_nMinIdx = m_listProcessData.get(0).m_minIdx; 
		m_nMaxIdx = m_listProcessData.get(0).m_maxIdx; 
		int i = 0;
		
		for(i=1; i<m_listProcessData.size(); i++) 
		{
			if(nFrameCnt > m_listProcessData.get(i).m_listFreqVals.size())
				nFrameCnt = m_listProcessData.get(i).m_listFreqVals.size();
			if(m_nMinIdx != m_listProcessData.get(i).m_minIdx) 
				return false;
			if(m_nMaxIdx != m_listProcessData.get(i).m_maxIdx) 
				return false;
		}
		
		m_lstCommonData = new ArrayList<Object>();
		
    	int nFreqCnt = m_nMaxIdx - m_nMinIdx + 1;
    	for(int nPos = 0; nPos < nFrameCnt; nPos++)
    	{
    		ArrayList<AmpInfo> ampInfos = new ArrayList<AmpInfo>();
    		for(i=0; i<nFreqCnt; i++)
    		{
    			float fSum = 0;
    			int nValidCnt = 0;
    			for(int idx=0; idx<m_listProcessData.size(); idx++)
    			{    				
    				float fVal = m_listProcessData.get(idx).m_listFreqVals.get(nPos)[i];
    				if(fVal > 0)
    				{
    					fSum += fVal;
    					nValidCnt++;
    				}
    			}
    			// A bin is kept only when at least two thirds of the recordings (integer division)
    			// have a positive value there, and it stores the mean of those positive values.
    			// With 5 recordings, 2*5/3 = 3, so bins heard in 3 to 5 of them survive. nValidCnt
    			// > 0 matters only when the threshold rounds to 0.
    			if(nValidCnt > 0 && nValidCnt >= 2*m_listProcessData.size()/3)
    			{
    				fSum = fSum/nValidCnt;
    				AmpInfo ampInfo = new AmpInfo();
    				ampInfo.fAmpVal = fSum;
					ampInfo.nFFtIdx = m_nMinIdx + i;
					ampInfos.add(ampInfo);    				
    			}
    		}
    		m_lstCommonData.add(ampInfos);
    	}
    	
		while(m_lstCommonData.size() > 0)
		{
			ArrayList<AmpInfo> ampInfos = (ArrayList<AmpInfo>) m_lstCommonData.get(0);
			if(ampInfos.size() > 0)
			{
				break;
			}
			else
			{
				m_lstCommonData.remove(0);
			}
		}
		
		// Walking back from the end, frames are removed while they are empty or their index is 45
		// or more. At most 45 frames remain and the last one is non-empty; for example, 60 frames
		// with data throughout end as frames 0 to 44.
		for(i=m_lstCommonData.size()-1; i>=0; i--)
		{
			ArrayList<AmpInfo> ampInfos = (ArrayList<AmpInfo>) m_lstCommonData.get(i);
			if(ampInfos.size() > 0 && i < 45)
			{
				break;
			}
			else
			{
				m_lstCommonData.remove(i);
			}
		}
		
		if(m_lstCommonData.size() == 0)
		{
			m_lstCommonData = null;
			return false;
		}
		
		// Sound type 1 caps the template at 15 frames and types 2 and 3 at 45. Doorbell types 2
		// and 3 cap it at 15 only when the sound type is none of those. Otherwise the 45-frame
		// limit above stands.
		int nMaxFrameCnt = -1;
		if(m_nSoundType == 1)
		{
			nMaxFrameCnt = 15;
		}
		else if(m_nSoundType == 2)
		{
			nMaxFrameCnt = 45;
		}
		else if(m_nSoundType == 3)
		{
			nMaxFrameCnt = 45;
		}		
		else if(m_nDoorbellType == 2 || m_nDoorbellType == 3)
		{
			nMaxFrameCnt = 15;
		}
		
		if(nMaxFrameCnt > 0)
		{
			while(m_lstCommonData.size() > nMaxFrameCnt)
			{
				m_lstCommonData.remove(m_lstCommonData.size()-1);
			}
		}


		for(i=0; i<m_lstCommonData.size(); i++)
		{
			ArrayList<AmpInfo> ampInfos = (ArrayList<AmpInfo>) m_lstCommonData.get(i);
			m_nTotalValidCnt += ampInfos.size();
		}
		
		GetPositionOfMax();		
		return true;
	}
	
	/**
	 * Writes a header line of minIdx, maxIdx, doorbell type and sound type, tab-separated. Then
	 * comes one line per frame: its index followed by tab-separated bin|amplitude pairs. Expects a
	 * template to exist.
	 */
	public void SaveDetectData(String p_strDir, String p_strFile)
	{
		File fileDir = new File(p_strDir);
    	if(!fileDir.exists())
		{
    		fileDir.mkdirs();
		}
		
		File file = new File(p_strDir, p_strFile);
		  
		FileOutputStream fos;  
        
        // Failure to open returns without writing; errors while writing are swallowed as well.
        try {  
            fos = new FileOutputStream(file);  
        } catch (Exception e) {  
    		return;
        }  

        try {
	        String header = "";
	        header += String.valueOf(m_nMinIdx) +"\t";
	        header += String.valueOf(m_nMaxIdx) +"\t";
	        header += String.valueOf(m_nDoorbellType) +"\t";
	        header += String.valueOf(m_nSoundType) +"\n";
	        
	        byte[]data = header.getBytes();  
	        fos.write(data);
	        
	        String strText = null;
	        
	        for(int idx=0; idx<m_lstCommonData.size(); idx++)
	        {
	        	ArrayList<AmpInfo> ampInfos = (ArrayList<AmpInfo>)m_lstCommonData.get(idx);
				strText = String.format("%d", idx);
				for(int idxItem = 0; idxItem<ampInfos.size(); idxItem++)
				{
					strText += "\t" +ampInfos.get(idxItem).nFFtIdx + "|" + ampInfos.get(idxItem).fAmpVal;	  	
				}
		        strText +="\n";             
				data = strText.getBytes();  
				fos.write(data);
	        }
	        
        	fos.flush();    
            fos.close();  
        } catch (Exception e) {  
    		return;
        }  
	}

	/**
	 * Reads a template bundled in the app's assets; errors are logged, not thrown.
	 */
	public void LoadDetectAssetData(Context pContext, String p_strFile)
	{
		try{
			
			InputStream is = pContext.getAssets().open(p_strFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));			
			LoadDetectData(br);
		}catch(Exception e){
			Log.i(TAG, e.getMessage());
		}
	}
	
	public void LoadDetectData(String p_strDir, String p_strFile)
	{
		File filenew = new File(p_strDir, p_strFile);

		try {
	      
			BufferedReader br = new BufferedReader(new FileReader(filenew));
			LoadDetectData(br);
		}catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}		
	}
	
	/**
	 * Parses the SaveDetectData layout. The header's third and fourth fields are optional and
	 * default to 0. The leading frame index on each line is skipped.
	 */
	public void LoadDetectData(BufferedReader br)
	{
		try{
			String line = "";
			m_lstCommonData = null;
			m_nTotalValidCnt = 0;
			m_lstCommonData = new ArrayList<Object>();
			
			// An empty input leaves an empty, non-null list, which isDetectable reports as not
			// detectable.
			if ((line = br.readLine()) != null) {
				String[] strValues = line.split("\t");
				m_nMinIdx = Integer.valueOf(strValues[0]);
				m_nMaxIdx = Integer.valueOf(strValues[1]);
				if(strValues.length > 2){
					m_nDoorbellType = Integer.valueOf(strValues[2]);
				}
				else{
					m_nDoorbellType = 0;
				}
				m_nSoundType = 0;
				if(strValues.length > 3){
					m_nSoundType = Integer.valueOf(strValues[3]);
				}
			
				while ((line = br.readLine()) != null) {
					// fVals is indexed by absolute bin, so every bin in the file must lie between
					// 0 and m_nMaxIdx.
					float[] fVals = new float[m_nMaxIdx+1];
					ArrayList<AmpInfo> ampInfos = new ArrayList<AmpInfo>();
					
					for(int idx=0; idx<fVals.length; idx++){
						fVals[idx] = 0;
					}
					
					int nFFTIdx = 0;
					strValues = line.split("\t");
					for(int idx=1; idx<strValues.length; idx++)
					{
						String[] tmpValue = strValues[idx].split("[|]");
						
						nFFTIdx = Integer.valueOf(tmpValue[0]);
						fVals[nFFTIdx] = Float.valueOf(tmpValue[1]);

						AmpInfo ampInfo = new AmpInfo();
						ampInfo.nFFtIdx = nFFTIdx;
						ampInfo.fAmpVal = fVals[ampInfo.nFFtIdx];
						ampInfos.add(ampInfo);
						
						m_nTotalValidCnt++;
					}
					m_lstCommonData.add(ampInfos);

					// Stops after 45 frames, the same limit that ExtractDetectingData applies.
					if(m_lstCommonData.size() == 45){
						break;
					}
				}
			}

			GetPositionOfMax();			
		}catch(IOException e){
			m_lstCommonData = null;
		}finally{
			try{
				br.close();
			}catch(IOException e){
			}
		}
	}
	
	/**
	 * Scans every frame for the largest amplitude; strict > keeps the first occurrence on ties. If
	 * no amplitude is above 0, the previous m_nFrameIdxOfMax and m_nFreqIdxOfMax are left
	 * unchanged.
	 */
	public void GetPositionOfMax()
	{			
		if(m_lstCommonData == null || m_lstCommonData.size() == 0)
			return;
		
		float fMax = 0;
		for(int i = 0; i<m_lstCommonData.size(); i++)
		{
			ArrayList<AmpInfo> ampInfos = (ArrayList<AmpInfo>) m_lstCommonData.get(i);

			for(int j=0; j<ampInfos.size(); j++){
				AmpInfo ampInfo = ampInfos.get(j);
				if(ampInfo.fAmpVal > fMax){
					fMax = ampInfo.fAmpVal;
					m_nFrameIdxOfMax = i;
					m_nFreqIdxOfMax = ampInfo.nFFtIdx;
				}
			}
		}
	}
	
}
