/*
 * Foreground service that keeps a wake lock for as long as it runs. onStartCommand reads the
 * chosen radio id, and start() passes a matching level from 0 to 3 to WakeLocker.acquire, then
 * posts an ongoing notification naming the mode. onDestroy, reached through stopService from the
 * main screen or from the stop activity, releases the lock and leaves the foreground.
 */
package com.oblaria.wakelocker;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

public class WakeLockService extends Service {
    private String wakeMethod;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra gives 0, which matches none of the four ids, so no acquire call is made.
		int selectedId = intent.getIntExtra("SELECT", 0);
	    start(selectedId);
	    // The system does not recreate the service if it is killed.
	    return Service.START_NOT_STICKY;
  	}
	
	@Override
	public void onDestroy() {
		stop();
	}

	private void start(int selectedId) {
		if ( selectedId == R.id.screen0 ) {
		    WakeLocker.acquire(this,0);
		    wakeMethod = getString(R.string.m1);
		}
		else if ( selectedId == R.id.screen1 ) {
		    WakeLocker.acquire(this,1);
		    wakeMethod = getString(R.string.m2);
		}
		else if ( selectedId == R.id.screen2 ) {
		    WakeLocker.acquire(this,2);
		    wakeMethod = getString(R.string.m3);
		}
		else if ( selectedId == R.id.screen3 ) {
		    WakeLocker.acquire(this,3);
		    wakeMethod = getString(R.string.m4);
		}
		
		// Put the service in the foreground.
		Intent i = new Intent(this, WakeLockMain.class);
		// Tapping the notification brings back the existing main screen instead of stacking a new
		// copy.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(getString(R.string.lockActive)).setWhen(System.currentTimeMillis())
				.setContentTitle(getString(R.string.lockActive)).setContentText(wakeMethod).setContentIntent(pi).build();
		notification.vibrate = new long[]{0, 100};
		// The user cannot swipe the notification away while the lock is held.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(1337, notification);
	}
	
	private void stop() {
		WakeLocker.release();
		Toast.makeText(this, getString(R.string.lockInactive), Toast.LENGTH_SHORT).show();
	  	// Passing true also removes the notification.
	  	stopForeground(true);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
