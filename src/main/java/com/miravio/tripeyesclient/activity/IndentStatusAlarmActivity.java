/*
 * Schedules a repeating wake-up broadcast to BroadcastReceiverGetIndentStatus through
 * AlarmManager; the activity itself does nothing when created. The static method schedules only
 * when no matching pending broadcast already exists.
 */
package com.miravio.tripeyesclient.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.miravio.tripeyesclient.service.BroadcastReceiverGetIndentStatus;

public class IndentStatusAlarmActivity extends Activity {

	/**
	 * The existence check and the creation of the pending intent both use this request code, so
	 * the check can find an alarm registered earlier.
	 */
	public static int REQUEST_CODE_GETINDENTSTATUS = 198567;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	}

	public static void registerAlarmGIS(Context context, int val) {

		Intent i = new Intent(context, BroadcastReceiverGetIndentStatus.class);
		// FLAG_NO_CREATE returns null instead of creating one, so a non-null result means the
		// alarm is already set and the call does nothing, even with a different val.
		boolean alarmUp = (PendingIntent.getBroadcast(context,REQUEST_CODE_GETINDENTSTATUS, i,PendingIntent.FLAG_NO_CREATE) != null);
		if (!alarmUp) {

			PendingIntent pi = PendingIntent.getBroadcast(context,REQUEST_CODE_GETINDENTSTATUS, i,PendingIntent.FLAG_CANCEL_CURRENT);

			// Repeat every val minutes
			long intervalMillis = val * 60000;

			// Schedule the alarm!
			AlarmManager am = (AlarmManager) context
					.getSystemService(ALARM_SERVICE);
			// The first fire is one second from now on the elapsed-realtime clock. The repeat
			// interval is val minutes; for example, val 5 gives 300,000 ms.
			long firstTime = SystemClock.elapsedRealtime();
			firstTime += 1000; // wait one second before the first time
			// the alarm is fired.

			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
					intervalMillis, pi);

		}

	}

}
