/*
 * Checks which wake lock level WakeLockService takes for each SELECT mode, the foreground
 * notification it shows, and that destroying it releases the lock and leaves the foreground. It
 * also follows the alarm path, where AlarmReceiver clears ON and opens the stop activity, which
 * then stops the service.
 */
package com.oblaria.wakelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WakeLockServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static Intent select(int id) {
		return new Intent(RuntimeEnvironment.getApplication(), WakeLockService.class).putExtra("SELECT", id);
	}

	/**
	 * Reads the level passed to newWakeLock from the lock's private mFlags field by reflection,
	 * since WakeLock offers no getter for it.
	 */
	private static int level(PowerManager.WakeLock lock) {
		return ReflectionHelpers.<Integer>getField(lock, "mFlags");
	}

	@Test
	public void startHoldsTheModesLockInTheForegroundAndStopReleasesIt() {
		// screen0 selects a partial wake lock tagged with CommonMethods.WAKELOCK.
		ServiceController<WakeLockService> controller = Robolectric.buildService(WakeLockService.class, select(R.id.screen0)).create().startCommand(0, 1);
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		assertTrue(first.isHeld());
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, level(first));
		assertEquals(CommonMethods.WAKELOCK, shadowOf(first).getTag());

		// A second start on the same service with screen3 releases the first lock before taking a
		// full one, because WakeLocker.acquire calls release first.
		controller.withIntent(select(R.id.screen3)).startCommand(0, 2);
		PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
		assertFalse(first.isHeld());
		assertTrue(second.isHeld());
		assertEquals(PowerManager.FULL_WAKE_LOCK, level(second));

		WakeLockService service = controller.get();
		// The notification must use this fixed id, title lockActive and text m4, open WakeLockMain
		// when tapped, and carry FLAG_NO_CLEAR so the user cannot clear it.
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals(1337, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(app.getString(R.string.lockActive), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.m4), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(WakeLockMain.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);

		// Destroying the service releases the lock, removes the notification and toasts
		// lockInactive.
		controller.destroy();
		assertFalse(second.isHeld());
		assertTrue(shadowOf(service).isForegroundStopped());
		assertTrue(shadowOf(service).getNotificationShouldRemoved());
		assertEquals(app.getString(R.string.lockInactive), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startWithNoKnownModeTakesNoLock() {
		// An intent without SELECT matches no mode, so no wake lock is ever created.
		Robolectric.buildService(WakeLockService.class, new Intent(app, WakeLockService.class)).create().startCommand(0, 1).destroy();
		assertNull(ShadowPowerManager.getLatestWakeLock());
	}

	@Test
	public void alarmOpensStopWhichStopsTheService() {
		app.getSharedPreferences("MAIN", Context.MODE_PRIVATE).edit().putBoolean("ON", true).apply();
		// The alarm clears ON before it opens stop, so the status reads inactive even before the
		// service has stopped.
		new AlarmReceiver().onReceive(app, new Intent());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(stop.class.getName(), opened.getComponent().getClassName());
		assertFalse(app.getSharedPreferences("MAIN", Context.MODE_PRIVATE).getBoolean("ON", true));

		// Creating stop is enough to stop WakeLockService and finish the activity.
		stop activity = Robolectric.buildActivity(stop.class, opened).create().get();
		assertEquals(WakeLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
