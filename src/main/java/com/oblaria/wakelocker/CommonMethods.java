/*
 * Starts and stops a screen wake lock using settings kept in the private MAIN preferences.
 * startLock checks the trigger condition, replaces any pending AlarmReceiver alarm, schedules a
 * new one for the configured duration unless unlimited, starts WakeLockService with the settings
 * and stores ON as true. stopLock stops the service, cancels the same alarm and stores ON as
 * false.
 */
package com.oblaria.wakelocker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

class CommonMethods {
    public static final String ON = "ON";
    public static final String MAIN = "MAIN", SECS = "SECS", MINS = "MINS", HOURS = "HOURS", LAMP = "LAMP", UNLIMITED = "UNLIMITED",
            REBOOT = "REBOOT", WIFI = "WIFI", MOBILE = "MOBILE";
    public static final String ID = "ID";
    public static final String WAKELOCK = "wakelock";

    public static boolean startLock(final Context c, final int extra){
        final SharedPreferences sPrefswl = c.getSharedPreferences(MAIN, Context.MODE_PRIVATE);
        final int secs = sPrefswl.getInt(SECS, 0),
                mins = sPrefswl.getInt(MINS, 0), hours = sPrefswl.getInt(HOURS, 0),
                selectedId = sPrefswl.getInt(LAMP, R.id.screen1);
        final boolean unlimited = sPrefswl.getBoolean(UNLIMITED, false),
                reboot = sPrefswl.getBoolean(REBOOT, false), wifi = sPrefswl.getBoolean(WIFI, false),
                mobile = sPrefswl.getBoolean(MOBILE, false);
        // Extra 1, 2 and 3 need the reboot, Wi-Fi and mobile options turned on; any other value,
        // such as 0, skips the check.
        switch (extra) { //проверяем необходимые условия старта блокировки
            case 1: if(!reboot) return false; break;
            case 2: if(!wifi) return false; break;
            case 3: if(!mobile) return false; break;
        }
        final AlarmManager alarmmanager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        final Intent alarmintent = new Intent(c, AlarmReceiver.class);
        alarmintent.putExtra(ID, 1);
        PendingIntent alarmpintent = PendingIntent.getBroadcast(c, 1, alarmintent, 0);
        // Cancelling first leaves at most one pending alarm, since request code 1 and an equal
        // intent match the earlier one.
        alarmmanager.cancel(alarmpintent);
        alarmpintent = PendingIntent.getBroadcast(c, 1, alarmintent, 0);
        if(unlimited)
            Toast.makeText(c, c.getString(R.string.started)+" "+c.getString(R.string.unlimited), Toast.LENGTH_SHORT).show();
        else {
            // Returning here happens before the service starts and before ON is written, so
            // nothing is left running.
            if(hours == 0 && mins == 0 && secs == 0) {//проверка на время
                Toast.makeText(c, c.getString(R.string.setTime), Toast.LENGTH_SHORT).show();
                return false;
            }
            Toast.makeText(c, c.getString(R.string.started)+" "+hours+" "+c.getString(R.string.hours)+" "
                    +mins+" "+c.getString(R.string.minutes)+" "+secs+" "+c.getString(R.string.seconds),
                    Toast.LENGTH_SHORT).show();
            // Example: 1 h 2 min 3 s gives (3600 + 120 + 3) * 1000 = 3,723,000 ms from now.
            alarmmanager.set(AlarmManager.RTC, System.currentTimeMillis()+((hours*3600)+(mins*60)+(secs))*1000, alarmpintent);
        }
        final Intent serIntent = new Intent(c, WakeLockService.class);
        // The service gets the chosen lamp id and the duration as extras, with the same values
        // used for the alarm.
        serIntent.putExtra("SELECT", selectedId);
        serIntent.putExtra(HOURS, hours);
        serIntent.putExtra(MINS, mins);
        serIntent.putExtra(SECS, secs);
        serIntent.putExtra(UNLIMITED, unlimited);
        c.startService(serIntent);
        final SharedPreferences.Editor ed = sPrefswl.edit();
        ed.putBoolean(ON, true);
        ed.apply();
        return true;
    }

    /**
     * Always returns true, even if no lock was running.
     */
    public static boolean stopLock(Context c){
        final Intent serIntent = new Intent(c, WakeLockService.class);
        c.stopService(serIntent);
        final AlarmManager alarmmanager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        final Intent alarmintent = new Intent(c, AlarmReceiver.class);
        alarmintent.putExtra(ID, 1);
        // Built like the intent in startLock (request code 1, ID extra 1) so that cancel matches
        // its alarm.
        final PendingIntent alarmpintent = PendingIntent.getBroadcast(c, 1, alarmintent, 0);
        alarmmanager.cancel(alarmpintent);
        final SharedPreferences sPrefswl = c.getSharedPreferences(MAIN, Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = sPrefswl.edit();
        ed.putBoolean(ON, false);
        ed.apply();
        return true;
    }
}
