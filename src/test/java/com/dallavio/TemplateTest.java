/*
 * Checks how DetectingData and DetectData build a sound template from the recordings SoundEngine
 * keeps in its record directory. Each test writes the three recordings, each line one frame of
 * pipe-separated fields, optionally behind a lead of frames found in no other recording, then
 * checks that only bins or frequencies shared by most recordings survive. The first test also
 * round-trips the template through a file and through SqlUtilities.
 */
package com.dallavio;

import static org.junit.Assert.*;

import android.content.ContentValues;

import com.evvinor.babycrying.AppTestBase;
import com.evvinor.babycrying.SoundEngine;
import com.evvinor.info.AmpInfo;
import com.uc.prjcmn.PRJFUNC.Signal;
import com.uc.sqlite.SqlUtilities;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;

public class TemplateTest extends AppTestBase {
	/** Three recordings: 500 Hz in all, 1000 Hz in two, 2000 Hz in one; 300 Hz loudest in the first. */
	static final String[][] RECORDINGS = {
			{ "0|500|10|1000|4|2000|2", "1|500|12|300|30" },
			{ "0|500|20|1000|6", "1|500|8" },
			{ "0|500|30", "1|505|9" } };

	/** The lead goes before each recording's frames, with %1$d as a frequency of that recording's own. */
	private static void record(String lead) throws Exception {
		for (int n = 0; n < RECORDINGS.length; n++)
			try (FileWriter w = new FileWriter(DetectingData.getFilePath(SoundEngine.RECORD_DIR, n))) {
				// Each recording n gets its own lead frequency 3000 + 200n, that is 3000, 3200 and
				// 3400 Hz; with an empty lead the unused argument is ignored by String.format.
				w.write(String.format(lead, 3000 + 200 * n) + String.join("\n", RECORDINGS[n]) + "\n");
			}
	}

	/** Four frames before the sound, each at a frequency no other recording has. */
	private static String lead(int amp) {
		// Four identical lines, each frame 0 at the recording's own frequency with the given
		// amplitude.
		return ("0|%1$d|" + amp + "\n").repeat(4);
	}

	@SuppressWarnings("unchecked")
	private static String frames(DetectingData d) {
		StringBuilder sb = new StringBuilder();
		// Each frame is an ArrayList of AmpInfo, written as "bin=amp " entries with "|" closing
		// the frame, so two templates compare as strings.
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
		record("");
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
		// The table starts empty, so the lookup returns null before the row is inserted.
		assertNull(db.getDetectData(Signal.DOOR_BELL));
		ContentValues row = new ContentValues();
		// Signal number 1 is the one getDetectData looks up for DOOR_BELL, as the assertion after
		// the insert shows.
		row.put("signal", 1);
		row.put("data", new String(Files.readAllBytes(new File(SoundEngine.RECORD_DIR, "template.dat").toPath())));
		db.getWritableDatabase().insert(SqlUtilities.TABLE_DETECT_DATA, null, row);
		assertEquals(frames(d), frames(db.getDetectData(Signal.DOOR_BELL)));
		db.close();

		record(lead(1));	// leading frames with no shared bin are all dropped
		assertEquals(3, d.scanDirectory(SoundEngine.RECORD_DIR));
		assertTrue(d.ExtractDetectingData());
		assertEquals("32=20.0 64=5.0 |32=9.666667 |", frames(d));

		new File(DetectingData.getFilePath(SoundEngine.RECORD_DIR, 2)).delete();
		assertEquals(2, d.scanDirectory(SoundEngine.RECORD_DIR));
		// With only two recordings left, fewer than MAX_RECORD_TIMES, no template can be
		// extracted.
		assertFalse(d.ExtractDetectingData());
	}

	@Test
	public void detectDataKeepsTheSharedFrequencies() throws Exception {
		DetectData d = new DetectData();
		// the first recording starts at its frame that holds its loudest, 300 Hz; a quiet lead falls
		// below each recording's threshold, a loud one is each recording's own and shared by none
		String[][] cases = { { "", "[1|500.00|12.0000]" }, { lead(1), "[1|500.00|12.0000]" },
				{ lead(100), "[0|500.00|10.0000, 1|500.00|12.0000]" } };
		for (String[] c : cases) {
			record(c[0]);
			assertEquals(3, d.analyzeData(SoundEngine.RECORD_DIR));
			assertTrue(d.makeDetectData());
			// makeDetectData writes Detect.dat; each line is frame, frequency and amplitude, read
			// back as a list to compare.
			assertEquals(c[1], Files.readAllLines(new File(SoundEngine.RECORD_DIR, "Detect.dat").toPath()).toString());
		}
		record("");

		AnalyzeData a = new AnalyzeData();
		assertTrue(a.analyzeFile(DetectingData.getFilePath(SoundEngine.RECORD_DIR, 0)));
		assertEquals(3, a.mainFreqCnt);
		float[] freqs = { a.m_mainFreqs[0].fFreq, a.m_mainFreqs[1].fFreq, a.m_mainFreqs[2].fFreq };
		// The main frequencies of recording 0 come out in ascending order, and the 2000 Hz entry
		// is not among them.
		assertArrayEquals(new float[] { 300, 500, 1000 }, freqs, 0);
	}
}
