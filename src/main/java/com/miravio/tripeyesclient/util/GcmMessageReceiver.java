/*
 * Only relays: intents without extras are ignored, so sendToApp is called only with a non-null
 * bundle and the receiver's own context.
 */
package com.miravio.tripeyesclient.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM's message broadcast and passes its extras on to MessageReceivingService.sendToApp.
 */
public class GcmMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getExtras() != null) {
			MessageReceivingService.sendToApp(intent.getExtras(), context);
		}
	}
}
