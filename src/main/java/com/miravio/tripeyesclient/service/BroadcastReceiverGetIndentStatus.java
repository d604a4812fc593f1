/*
 * Each received broadcast starts GetIndentStatusService, so Util.getindentstatus runs on that
 * service's worker thread, not in onReceive.
 */
package com.miravio.tripeyesclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastReceiverGetIndentStatus extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, GetIndentStatusService.class));
		
	}
   
}
