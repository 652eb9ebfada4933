/*
 * Invisible activity the alarm opens: it stops the wake-lock service and closes at once.
 */
package com.oblaria.wakelocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class stop extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stopService(new Intent(stop.this, WakeLockService.class));
		finish();
	}
}
