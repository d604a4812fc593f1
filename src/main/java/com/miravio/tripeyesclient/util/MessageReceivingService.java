/*
 * Passes incoming cloud-messaging payloads to the app and can post a notification that opens an
 * activity. The static sendToApp takes the shared DBUtilities from MainApplication and hands the
 * payload's "message" text to Util.setGCMControlStatements, tagged "notification".
 * postNotification always uses the same notification id, so each post replaces the previous one.
 * The service instance only sets up its clients in onCreate and refuses binding.
 */
package com.miravio.tripeyesclient.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.miravio.tripeyesclient.activity.MainApplication;
import com.miravio.tripeyesclient.activity.R;
	
public class MessageReceivingService extends Service {

	private GoogleCloudMessaging gcm;
	/**
	 * This static field is overwritten by each sendToApp call.
	 */
	static MainApplication mainApp;
	NotificationManager mNM;
	
	/**
	 * The application object must be a MainApplication, or the cast throws. Only the "message" extra is
	 * forwarded; a null value arrives as the text "null".
	 */
	public static void sendToApp(Bundle extras, Context context){
		mainApp = (MainApplication) context.getApplicationContext();
		DBUtilities db = mainApp.getDB();
		if(extras.containsKey("message")){
			Util.setGCMControlStatements(""+extras.get("message"), context,db,"notification");
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		gcm = GoogleCloudMessaging.getInstance(getBaseContext());
	}
	
	protected static void postNotification(Intent intentAction, Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and FLAG_UPDATE_CURRENT mean each post reuses one PendingIntent, with its
        // extras replaced by the newest intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification;   
        
            notification = new NotificationCompat.Builder(context)
              .setSmallIcon(R.drawable.ic_ccc)
              .setContentTitle("Message Received!")
              .setContentText("")
              .setContentIntent(pendingIntent)
              .setAutoCancel(true)
              .getNotification();

        mNotificationManager.notify(R.string.notification_number, notification);        
    }

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null makes bindService calls fail, so the service can only be started.
		return null;
	}
	 
}
