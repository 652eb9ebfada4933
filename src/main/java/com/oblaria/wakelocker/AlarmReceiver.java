/*
 * Handles the timed alarm: it opens the stop activity, which ends the wake-lock service, and then
 * records the lock as off.
 */
package com.oblaria.wakelocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent myIntent = new Intent(context, stop.class);
		// This flag is needed because a receiver's context has no task of its own to start an
		// activity in.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(myIntent);
		SharedPreferences sPrefswl = context.getSharedPreferences("MAIN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefswl.edit();
		editor.putBoolean("ON", false);
		editor.apply();
	}
}
