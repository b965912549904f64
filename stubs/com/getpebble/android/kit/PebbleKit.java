/*
 * Stand-in for PebbleKit, which talks to a Pebble watch, a device that isn't here. What the app
 * sends to the watch goes out as broadcasts (start, data, close, each with the app's UUID), and a
 * broadcast that comes from the watch for a UUID reaches the receivers registered for that UUID.
 * No watch is attached: isWatchConnected answers false. Only the members the app calls.
 */
package com.getpebble.android.kit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.getpebble.android.kit.util.PebbleDictionary;

import java.util.UUID;

public final class PebbleKit {
	public static final String ACTION_START = "com.getpebble.android.kit.START";
	public static final String ACTION_SEND = "com.getpebble.android.kit.SEND";
	public static final String ACTION_CLOSE = "com.getpebble.android.kit.CLOSE";
	/** What the watch sends to an app on the phone. */
	public static final String ACTION_RECEIVE = "com.getpebble.android.kit.RECEIVE";
	public static final String EXTRA_UUID = "uuid";
	public static final String EXTRA_TRANSACTION_ID = "transaction_id";
	public static final String EXTRA_DATA = "data";

	private static int s_nTransactionId = 0;

	public static boolean isWatchConnected(Context context) {
		return false;
	}

	public static void startAppOnPebble(Context context, UUID uuid) {
		context.sendBroadcast(new Intent(ACTION_START).putExtra(EXTRA_UUID, uuid));
	}

	public static void closeAppOnPebble(Context context, UUID uuid) {
		context.sendBroadcast(new Intent(ACTION_CLOSE).putExtra(EXTRA_UUID, uuid));
	}

	public static void sendDataToPebble(Context context, UUID uuid, PebbleDictionary data) {
		context.sendBroadcast(new Intent(ACTION_SEND).putExtra(EXTRA_UUID, uuid)
				.putExtra(EXTRA_TRANSACTION_ID, ++s_nTransactionId).putExtra(EXTRA_DATA, data.toJsonString()));
	}

	public static BroadcastReceiver registerReceivedDataHandler(Context context, PebbleDataReceiver receiver) {
		context.registerReceiver(receiver, new IntentFilter(ACTION_RECEIVE));
		return receiver;
	}

	public abstract static class PebbleDataReceiver extends BroadcastReceiver {
		private final UUID m_uuid;

		protected PebbleDataReceiver(UUID subscribedUuid) {
			m_uuid = subscribedUuid;
		}

		public abstract void receiveData(Context context, int transactionId, PebbleDictionary data);

		@Override
		public void onReceive(Context context, Intent intent) {
			if(!m_uuid.equals(intent.getSerializableExtra(EXTRA_UUID)))
				return;
			receiveData(context, intent.getIntExtra(EXTRA_TRANSACTION_ID, -1),
					PebbleDictionary.fromJson(intent.getStringExtra(EXTRA_DATA)));
		}
	}
}
