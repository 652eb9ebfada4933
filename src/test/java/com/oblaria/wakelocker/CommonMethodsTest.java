/*
 * Exercises CommonMethods.startLock and stopLock under Robolectric, checking that a saved duration
 * becomes one alarm, that the ON flag in the MAIN preferences follows each call, and that the
 * started service holds a wake lock. Each test writes preferences first, then reads the shadow
 * alarm manager and shadow application, which record alarms and service starts or stops instead of
 * running them.
 */
package com.oblaria.wakelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonMethodsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(CommonMethods.MAIN, Context.MODE_PRIVATE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowApplication shadowApp = shadowOf(app);

	@Test
	public void startLockStartsTheSavedModesLockWithAnAlarm() {
		// One hour, two minutes and three seconds are saved with screen2; extra 0 needs no
		// setting, unlike the extras 1 to 3 in the next test.
		prefs.edit().putInt(CommonMethods.HOURS, 1).putInt(CommonMethods.MINS, 2).putInt(CommonMethods.SECS, 3).putInt(CommonMethods.LAMP, R.id.screen2).apply();
		long before = System.currentTimeMillis();
		assertTrue(CommonMethods.startLock(app, 0));
		long delay = alarms.peekNextScheduledAlarm().triggerAtTime - before;
		// 3600 + 120 + 3 = 3723 s, so the alarm is due 3,723,000 ms after before, and the upper
		// bound allows 5 s for the call itself.
		assertTrue(delay >= 3723000 && delay < 3728000);
		assertTrue(prefs.getBoolean(CommonMethods.ON, false));

		Intent started = shadowApp.getNextStartedService();
		// The recorded start intent is replayed by hand because Robolectric only records
		// startService and does not run the service.
		Robolectric.buildService(WakeLockService.class, started).create().startCommand(0, 1);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		assertTrue(CommonMethods.stopLock(app));
		assertEquals(WakeLockService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(prefs.getBoolean(CommonMethods.ON, true));
	}

	@Test
	public void extrasStartOnlyWhenTheirSettingIsOn() {
		prefs.edit().putInt(CommonMethods.MINS, 1).apply();
		String[] settings = {CommonMethods.REBOOT, CommonMethods.WIFI, CommonMethods.MOBILE};
		// Extras 1, 2 and 3 map to settings[0], [1] and [2]; each is refused and starts nothing
		// until its setting is true.
		for (int extra = 1; extra <= 3; extra++) {
			assertFalse(CommonMethods.startLock(app, extra));
			assertNull(shadowApp.getNextStartedService());
			prefs.edit().putBoolean(settings[extra - 1], true).apply();
			assertTrue(CommonMethods.startLock(app, extra));
			assertEquals(WakeLockService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		}
	}

	@Test
	public void zeroDurationIsRefusedUnlessUnlimited() {
		// With nothing saved the duration is zero, so startLock shows the setTime toast and leaves
		// ON false.
		assertFalse(CommonMethods.startLock(app, 0));
		assertEquals(app.getString(R.string.setTime), ShadowToast.getTextOfLatestToast());
		assertNull(shadowApp.getNextStartedService());
		assertFalse(prefs.getBoolean(CommonMethods.ON, false));

		prefs.edit().putBoolean(CommonMethods.UNLIMITED, true).apply();
		assertTrue(CommonMethods.startLock(app, 0));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// Unlimited schedules no alarm, and with no LAMP saved the SELECT extra falls back to
		// screen1.
		assertEquals(R.id.screen1, shadowApp.getNextStartedService().getIntExtra("SELECT", 0));
	}
}
