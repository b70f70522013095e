/*
 * Starts the Services service whenever a broadcast reaches this receiver, ignoring the intent's
 * action and extras.
 */
package com.gb.lumanisystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, Services.class);
		context.startService(serviceIntent);
	}

}
