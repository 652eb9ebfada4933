/*
 * Main screen of a timed wake lock. Two seek bars set minutes and seconds, and a radio group picks
 * the wake mode. The On button schedules an alarm to AlarmReceiver after the chosen delay, starts
 * WakeLockService with the mode, and saves the settings with the "ON" flag. The Off button stops
 * the service, cancels the alarm and clears the flag. onResume rereads that flag to show the
 * status, since the alarm path can clear it while the screen is away.
 */
package com.oblaria.wakelocker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class WakeLockMain extends ActionBarActivity implements SeekBar.OnSeekBarChangeListener {
	private RadioGroup radioOptGroup;
	private TextView tvm,tvs,status;
	/**
	 * minutes and seconds follow the seek bars through onProgressChanged. selectedId holds the
	 * checked radio button's view id, which is saved as "LAMP" and handed to the service.
	 */
	private int minutes,seconds,selectedId;
	private SharedPreferences sPrefswl;
	private SeekBar sbm,sbs;
	private boolean activeStatus;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	
		// "SECS", "MINS", "LAMP" and "ON" in this file are shared with CommonMethods; AlarmReceiver clears "ON".
		sPrefswl = getSharedPreferences("MAIN", Context.MODE_PRIVATE);
		
		sbs = (SeekBar) findViewById(R.id.sliders);
		// Both bars run from 0 to 60, so the longest delay is 60*60*1000 + 60*1000 = 3,660,000 ms,
		// well inside int range.
		sbs.setMax(60);
		seconds = sPrefswl.getInt("SECS", 0);
		sbs.setProgress(seconds);
		tvs = (TextView) findViewById(R.id.second);
		// The listener is attached only after setProgress, so the label is filled in by hand here.
		tvs.setText(seconds + " " + getString(R.string.seconds));
		sbs.setOnSeekBarChangeListener(this);
		  
		sbm = (SeekBar) findViewById(R.id.sliderm);
		sbm.setMax(60);
		minutes = sPrefswl.getInt("MINS", 0);
		sbm.setProgress(minutes);
		tvm = (TextView) findViewById(R.id.minute);
		tvm.setText(minutes + " " + getString(R.string.minutes));
		sbm.setOnSeekBarChangeListener(this);
		  
		radioOptGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		// With no saved choice, the second option (screen1) is checked.
		radioOptGroup.check(sPrefswl.getInt("LAMP", R.id.screen1));
		
		Button onButton = (Button) findViewById(R.id.on);
		onButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedId = radioOptGroup.getCheckedRadioButtonId();
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// The same target, extra and request code 1 are used by the Off button, so both
				// build a matching PendingIntent. Cancelling it first leaves at most one pending
				// alarm.
				Intent intent = new Intent(WakeLockMain.this, AlarmReceiver.class);
				intent.putExtra("ID", 1);
				PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(WakeLockMain.this, 1, intent, 0);
				alarmManager.cancel(alarmPendingIntent);
				
				alarmPendingIntent = PendingIntent.getBroadcast(WakeLockMain.this, 1, intent, 0);
				// For 2 min 30 s the first branch fires at now + 120000 + 30000 = 150000 ms.
				// Minutes only or seconds only take the next two branches. With both at zero no
				// alarm is set, and the lock holds until Off is pressed.
				if (minutes != 0 && seconds != 0) {
					Toast.makeText(getBaseContext(), getString(R.string.started) + " " + minutes + " " + getString(R.string.minutes) + " " + seconds + " " + getString(R.string.seconds), Toast.LENGTH_SHORT).show();
					alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (minutes*60*1000) + (seconds*1000), alarmPendingIntent);	
				}
				else if (minutes == 0 && seconds != 0) {
					Toast.makeText(getBaseContext(), getString(R.string.started) + " " + seconds + " " + getString(R.string.seconds), Toast.LENGTH_SHORT).show();
					alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds*1000), alarmPendingIntent);	
				}
				else if (minutes != 0) {
					Toast.makeText(getBaseContext(), getString(R.string.started) + " " + minutes + " " + getString(R.string.minutes), Toast.LENGTH_SHORT).show();
					alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (minutes*60*1000), alarmPendingIntent);	
				}
				else
					Toast.makeText(getBaseContext(), getString(R.string.started) + " " + getString(R.string.unlimited), Toast.LENGTH_SHORT).show();
				
				// The service receives the mode id and the times, and it acquires the lock on
				// start.
				Intent i = new Intent(WakeLockMain.this, WakeLockService.class);
				i.putExtra("SELECT", selectedId);
				i.putExtra("MINUTES", minutes);
				i.putExtra("SECONDS" , seconds);
				startService(i);
					
				// The settings are saved so the next onCreate restores the bars and the radio
				// choice.
				SharedPreferences.Editor editor = sPrefswl.edit();
				editor.putInt("SECS", seconds);
				editor.putInt("MINS", minutes);
				editor.putInt("LAMP", selectedId);
				editor.putBoolean("ON", true);
				editor.apply();
				activeStatus = true;
				status.setText(getString(R.string.lockActive));
			}	
		});
		
		Button offButton = (Button) findViewById(R.id.off);
		offButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the service makes its onDestroy release the lock. The alarm is then
				// cancelled through the matching PendingIntent so it cannot fire later.
				stopService(new Intent(WakeLockMain.this, WakeLockService.class));
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				
				Intent intent = new Intent(WakeLockMain.this, AlarmReceiver.class);
				intent.putExtra("ID", 1);
				PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(WakeLockMain.this, 1, intent, 0);
				alarmManager.cancel(alarmPendingIntent);
				SharedPreferences.Editor editor = sPrefswl.edit();
				editor.putBoolean("ON", false);
				editor.apply();
				activeStatus = false;
				status.setText(getString(R.string.lockInactive));
			}
		});
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	 // The status view is looked up here rather than in onCreate. The flag is reread on every
    	 // resume because AlarmReceiver may have cleared it.
    	 status = (TextView) findViewById(R.id.statusView);
    	 activeStatus = sPrefswl.getBoolean("ON", false);
    	 if (activeStatus )
    		 status.setText(getString(R.string.lockActive));
    	 else 
    		 status.setText(getString(R.string.lockInactive));
    }

    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
    	// One listener serves both bars, and the reference comparison picks which value and label
    	// to update.
    	if (sb == sbs) {
    		tvs.setText(Integer.toString(progress) + " " + getString(R.string.seconds));
    		seconds = progress;   		
    	}
    	else if (sb == sbm) {
    		tvm.setText(Integer.toString(progress) + " " + getString(R.string.minutes));
    		minutes = progress;
    	}
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The method returns true for the two items handled here and defers to the superclass for
	    // any other.
	    boolean result = true;
	    switch (item.getItemId()) {
	        // This opens the help page in a browser through an ACTION_VIEW intent.
	        case R.id.menu_help:
	        	String urlhelp = "http://www.vendor.example/products/cpuawake"; 
	        	Intent helpIntent = new Intent(Intent.ACTION_VIEW);
	        	helpIntent.setData(Uri.parse(urlhelp));
	        	startActivity(helpIntent);
	        	break;
	        // The about item opens a contact page the same way.
	        case R.id.menu_about:
	        	String urlcontact = "http://www.vendor.example/contact-us"; 
	        	Intent contactIntent = new Intent(Intent.ACTION_VIEW);
	        	contactIntent.setData(Uri.parse(urlcontact));
	        	startActivity(contactIntent);
	        	break;
	        default:
	            result = super.onOptionsItemSelected(item);
	    }			
	    return result;
	}
	    
}
