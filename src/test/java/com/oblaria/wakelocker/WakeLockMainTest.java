/*
 * Drives the WakeLockMain activity through Robolectric and checks that it restores its sliders,
 * radio choice and status text from the MAIN preferences. It also checks that the on button saves
 * the chosen time and mode, keeps one alarm and starts WakeLockService, and that off undoes all of
 * it. Preference keys are written here as literal strings, so they must match the ones the
 * activity reads. Menu handling is checked through the intents the activity starts.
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
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WakeLockMainTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric gives each test fresh preferences, which is why the defaults test sees nothing
	 * saved.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("MAIN", Context.MODE_PRIVATE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/**
	 * setup() creates, starts, resumes and shows the activity, so its views are filled from
	 * preferences before a test reads them.
	 */
	private WakeLockMain open() {
		return Robolectric.buildActivity(WakeLockMain.class).setup().get();
	}

	private static String text(WakeLockMain a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithSavedSettings() {
		// ON being true is enough for the activity to show lockActive without anything being
		// started.
		prefs.edit().putInt("SECS", 15).putInt("MINS", 7).putInt("LAMP", R.id.screen3).putBoolean("ON", true).apply();
		WakeLockMain a = open();
		assertEquals(15, ((SeekBar) a.findViewById(R.id.sliders)).getProgress());
		// The minute slider runs from 0 to 60.
		assertEquals(60, ((SeekBar) a.findViewById(R.id.sliderm)).getMax());
		assertEquals("15 seconds", text(a, R.id.second));
		assertEquals("7 minutes", text(a, R.id.minute));
		assertEquals(R.id.screen3, ((RadioGroup) a.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		assertEquals(a.getString(R.string.lockActive), text(a, R.id.statusView));
	}

	@Test
	public void opensWithDefaultsWhenNothingSaved() {
		// Missing keys fall back to 0 seconds, screen1 and the inactive status.
		WakeLockMain a = open();
		assertEquals("0 seconds", text(a, R.id.second));
		assertEquals(R.id.screen1, ((RadioGroup) a.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		assertEquals(a.getString(R.string.lockInactive), text(a, R.id.statusView));
	}

	@Test
	public void onSetsOneAlarmForTheChosenTimeAndStartsTheService() {
		WakeLockMain a = open();
		((RadioGroup) a.findViewById(R.id.radioGroup1)).check(R.id.screen2);
		// Pairs are minutes and seconds; for {2, 30} the alarm must fall between 150,000 and
		// 155,000 ms after before, and the cases with a zero check that the toast names only the
		// nonzero units.
		int[][] cases = {{2, 30}, {0, 30}, {2, 0}};
		for (int[] c : cases) {
			((SeekBar) a.findViewById(R.id.sliderm)).setProgress(c[0]);
			((SeekBar) a.findViewById(R.id.sliders)).setProgress(c[1]);
			assertEquals(c[1] + " seconds", text(a, R.id.second));
			long before = System.currentTimeMillis();
			a.findViewById(R.id.on).performClick();
			// There is still one alarm after the second and third clicks, so each on replaces the
			// earlier alarm instead of adding one.
			assertEquals(1, alarms.getScheduledAlarms().size());
			long delay = alarms.peekNextScheduledAlarm().triggerAtTime - before;
			assertTrue(delay >= (c[0] * 60 + c[1]) * 1000L && delay < (c[0] * 60 + c[1] + 5) * 1000L);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.started) + " "));
			assertEquals(c[0] != 0, ShadowToast.getTextOfLatestToast().contains(a.getString(R.string.minutes)));
			assertEquals(c[1] != 0, ShadowToast.getTextOfLatestToast().contains(a.getString(R.string.seconds)));
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(WakeLockService.class.getName(), service.getComponent().getClassName());
			assertEquals(R.id.screen2, service.getIntExtra("SELECT", 0));
			// Both slider values are saved on every click, overwriting the previous case.
			assertEquals(c[1], prefs.getInt("SECS", -1));
			assertEquals(c[0], prefs.getInt("MINS", -1));
		}
		assertEquals(R.id.screen2, prefs.getInt("LAMP", 0));
		assertTrue(prefs.getBoolean("ON", false));
		assertEquals(a.getString(R.string.lockActive), text(a, R.id.statusView));
	}

	@Test
	public void onWithNoTimeIsUnlimitedAndOffEndsIt() {
		WakeLockMain a = open();
		// With both sliders at zero the lock is unlimited: no alarm is set, and the toast reads
		// started plus unlimited.
		a.findViewById(R.id.on).performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(a.getString(R.string.started) + " " + a.getString(R.string.unlimited), ShadowToast.getTextOfLatestToast());
		assertEquals(R.id.screen1, shadowOf(app).getNextStartedService().getIntExtra("SELECT", 0));

		((SeekBar) a.findViewById(R.id.sliders)).setProgress(10);
		// Ten seconds gives an alarm here, so the empty alarm list after off shows that off
		// cancels it.
		a.findViewById(R.id.on).performClick();
		a.findViewById(R.id.off).performClick();
		assertEquals(WakeLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(prefs.getBoolean("ON", true));
		assertEquals(a.getString(R.string.lockInactive), text(a, R.id.statusView));
	}

	@Test
	public void menuOpensHelpAndAboutPages() {
		WakeLockMain a = open();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// The options menu holds the two items, help and about.
		assertEquals(2, menu.size());
		assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help)));
		Intent help = shadowOf(a).getNextStartedActivity();
		// Help opens its page through an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://www.vendor.example/products/cpuawake", help.getDataString());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		assertEquals("http://www.vendor.example/contact-us", shadowOf(a).getNextStartedActivity().getDataString());
		// Only the two menu selections started activities.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
