package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/** Registers receivers the way Android 13 and later require: for this app's and the system's broadcasts only. */
public final class ReceiverCompat {
	private ReceiverCompat() {
	}

	public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		return ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
}
