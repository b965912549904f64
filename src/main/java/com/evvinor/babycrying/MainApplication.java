/*
 * Runs once per process before any screen opens. It picks the storage root, with APP_PATH ending
 * in a separator, creates the record folder, and lazily builds one shared preferences manager.
 */
package com.evvinor.babycrying;

import android.app.Application;

import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

import java.io.File;

public class MainApplication extends Application {
	private SharedPreferencesMgr m_phoneDb = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// APP_PATH ends with a separator, because its users append file names to it.
		File dir = PRJFUNC.m_bUseSD ? getExternalFilesDir(null) : null;
		// Falls back to internal storage when SD use is off or external storage is unavailable.
		if(dir == null)
			dir = getFilesDir();
		PRJFUNC.APP_PATH = dir.getAbsolutePath() + File.separator;
		SoundEngine.RECORD_DIR = PRJFUNC.APP_PATH + "record";
		// Created ahead of time so recordings can be written under it; the call is harmless if the
		// folder already exists.
		new File(SoundEngine.RECORD_DIR).mkdirs();

		PRJFUNC.setBabyCryingThreshold(this);
	}

	/**
	 * Built on first call and reused afterwards.
	 */
	public SharedPreferencesMgr getSharedPreferencesMgrPoint() {
		if(m_phoneDb == null)
			m_phoneDb = new SharedPreferencesMgr(this);
		return m_phoneDb;
	}
}
