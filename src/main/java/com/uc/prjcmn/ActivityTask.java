/*
 * A single shared list, held by the one enum constant, that activities join and leave through add
 * and remove.
 */
package com.uc.prjcmn;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the activities that are open.
 */
public enum ActivityTask {
	INSTANCE;

	private final ArrayList<Activity> m_activities = new ArrayList<Activity>();

	public void add(Activity activity) {
		m_activities.add(activity);
	}

	public void remove(Activity activity) {
		m_activities.remove(activity);
	}
}
