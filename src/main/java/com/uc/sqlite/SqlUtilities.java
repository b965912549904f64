/*
 * Keeps one text template per signal in a SQLite table and rebuilds a DetectingData from it on
 * request. getDetectData turns the signal into its stored number with PRJFUNC.ConvSignalToInt,
 * reads the first matching row and hands its text to DetectingData.LoadDetectData through a
 * reader, the same path a template file takes.
 */
package com.uc.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallavio.DetectingData;
import com.uc.prjcmn.PRJFUNC;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * The sound templates, one a signal, stored in the text form DetectingData saves and loads.
 */
public class SqlUtilities extends SQLiteOpenHelper {
	public static final String DB_NAME = "babycrying.db";
	public static final String TABLE_DETECT_DATA = "detect_data";

	public SqlUtilities(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The signal number is the primary key, so a signal can hold at most one template.
		db.execSQL("CREATE TABLE " + TABLE_DETECT_DATA + " (signal INTEGER PRIMARY KEY, data TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns null when no template is stored for the signal.
	 */
	public DetectingData getDetectData(PRJFUNC.Signal signal) {
		// The signal number is passed as a bound argument, not joined into the SQL text.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM " + TABLE_DETECT_DATA + " WHERE signal = ?",
				new String[] { String.valueOf(PRJFUNC.ConvSignalToInt(signal)) });
		// The finally closes the cursor on both return paths, including the empty result.
		try {
			if(!cursor.moveToFirst())
				return null;
			DetectingData detectData = new DetectingData();
			detectData.LoadDetectData(new BufferedReader(new StringReader(cursor.getString(0))));
			return detectData;
		} finally {
			cursor.close();
		}
	}
}
