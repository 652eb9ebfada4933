package com.oblaria.wakelocker;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the one wake lock that WakeLockService takes, in the level of the chosen mode 0..3.
 */
class WakeLocker {
	private static final int[] LEVELS = {PowerManager.PARTIAL_WAKE_LOCK, PowerManager.SCREEN_DIM_WAKE_LOCK,
			PowerManager.SCREEN_BRIGHT_WAKE_LOCK, PowerManager.FULL_WAKE_LOCK};
	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context, int mode) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(LEVELS[mode], CommonMethods.WAKELOCK);
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		wakeLock = null;
	}
}
