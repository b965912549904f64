/*
 * Stand-in for Parse's push service (see ParseException): it keeps, in this process, the contexts
 * subscribed to each channel, which ParsePush delivers to.
 */
package com.parse;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushService {
	private static final Map<String, List<Context>> CHANNELS = new HashMap<String, List<Context>>();

	/**
	 * cls is ignored, while in Parse it names the activity opened when a push notification is
	 * tapped.
	 */
	public static void subscribe(Context context, String channel, Class<?> cls) {
		synchronized (CHANNELS) {
			List<Context> contexts = CHANNELS.get(channel);
			if(contexts == null) {
				contexts = new ArrayList<Context>();
				CHANNELS.put(channel, contexts);
			}
			if(!contexts.contains(context))
				contexts.add(context);
		}
	}

	static List<Context> getSubscribers(String channel) {
		synchronized (CHANNELS) {
			List<Context> contexts = CHANNELS.get(channel);
			return contexts == null ? new ArrayList<Context>() : new ArrayList<Context>(contexts);
		}
	}
}
