/*
 * Stand-in for Parse's analytics service (see ParseException): there is no server to count app
 * opens, so it only logs them.
 */
package com.parse;

import android.content.Intent;
import android.util.Log;

public class ParseAnalytics {
	public static void trackAppOpened(Intent intent) {
		Log.i("ParseAnalytics", "app opened: " + intent);
	}
}
