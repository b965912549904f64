package com.dallavio;

import static org.junit.Assert.*;

import android.content.ContentValues;

import com.evvinor.babycrying.AppTestBase;
import com.evvinor.babycrying.SoundEngine;
import com.evvinor.info.AmpInfo;
import com.uc.prjcmn.PRJFUNC.Signal;
import com.uc.sqlite.SqlUtilities;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class TemplateTest extends AppTestBase {
	/** Three recordings: 500 Hz in all, 1000 Hz in two, 2000 Hz in one; 300 Hz loudest in the first. */
	static final String[][] RECORDINGS = {
			{ "0|500|10|1000|4|2000|2", "1|500|12|300|30" },
			{ "0|500|20|1000|6", "1|500|8" },
			{ "0|500|30", "1|505|9" } };

	private static void record() throws Exception {
		for (int n = 0; n < RECORDINGS.length; n++)
			try (FileWriter w = new FileWriter(DetectingData.getFilePath(SoundEngine.RECORD_DIR, n))) {
				w.write(String.join("\n", RECORDINGS[n]) + "\n");
			}
	}

	@SuppressWarnings("unchecked")
	private static String frames(DetectingData d) {
		StringBuilder sb = new StringBuilder();
		for (Object frame : d.m_lstCommonData) {
			for (AmpInfo a : (ArrayList<AmpInfo>) frame)
				sb.append(a.nFFtIdx).append('=').append(a.fAmpVal).append(' ');
			sb.append('|');
		}
		return sb.toString();
	}

	@Test
	public void detectingDataKeepsTheBinsMostRecordingsShare() throws Exception {
		assertEquals(3, SoundEngine.MAX_RECORD_TIMES);
		record();
		DetectingData d = new DetectingData();
		assertEquals(3, d.scanDirectory(SoundEngine.RECORD_DIR));
		assertTrue(d.ExtractDetectingData());
		// 500 and 505 Hz are bin 32, 1000 Hz bin 64; 2000 Hz and 300 Hz are in one recording only
		assertEquals("32=20.0 64=5.0 |32=9.666667 |", frames(d));

		d.SaveDetectData(SoundEngine.RECORD_DIR, "template.dat");
		DetectingData loaded = new DetectingData();
		loaded.LoadDetectData(SoundEngine.RECORD_DIR, "template.dat");
		assertEquals(frames(d), frames(loaded));

		SqlUtilities db = new SqlUtilities(app);
		assertNull(db.getDetectData(Signal.DOOR_BELL));
		ContentValues row = new ContentValues();
		row.put("signal", 1);
		row.put("data", new String(java.nio.file.Files.readAllBytes(new File(SoundEngine.RECORD_DIR, "template.dat").toPath())));
		db.getWritableDatabase().insert(SqlUtilities.TABLE_DETECT_DATA, null, row);
		assertEquals(frames(d), frames(db.getDetectData(Signal.DOOR_BELL)));
		db.close();

		new File(DetectingData.getFilePath(SoundEngine.RECORD_DIR, 2)).delete();
		assertEquals(2, d.scanDirectory(SoundEngine.RECORD_DIR));
		assertFalse(d.ExtractDetectingData());
	}

	@Test
	public void detectDataKeepsTheSharedFrequencies() throws Exception {
		record();
		DetectData d = new DetectData();
		assertEquals(3, d.analyzeData(SoundEngine.RECORD_DIR));
		assertTrue(d.makeDetectData());
		try (BufferedReader r = new BufferedReader(new FileReader(new File(SoundEngine.RECORD_DIR, "Detect.dat")))) {
			// the first recording starts at its frame that holds its loudest, 300 Hz
			assertEquals("1|500.00|12.0000", r.readLine());
			assertNull(r.readLine());
		}

		AnalyzeData a = new AnalyzeData();
		assertTrue(a.analyzeFile(DetectingData.getFilePath(SoundEngine.RECORD_DIR, 0)));
		assertEquals(3, a.mainFreqCnt);
		float[] freqs = { a.m_mainFreqs[0].fFreq, a.m_mainFreqs[1].fFreq, a.m_mainFreqs[2].fFreq };
		assertArrayEquals(new float[] { 300, 500, 1000 }, freqs, 0);
	}
}
