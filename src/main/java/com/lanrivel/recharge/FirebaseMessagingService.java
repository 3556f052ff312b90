/*
 * Turns the "message" data value of each incoming push message into a notification whose tap opens
 * DisplayNotificationActivity with that text as an extra.
 */
package com.lanrivel.recharge;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Without a message key the value is null, and the notification is posted with no text.
		showNotification(remoteMessage.getData().get("message"));                
	}

	private void showNotification(String message) {

		Intent i = new Intent(this, DisplayNotificationActivity.class);		
		// NEW_TASK is required to start an activity from a service context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		i.putExtra("message", message);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
		// the tap delivers this message's extra.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,NotificationID.getID(),i, PendingIntent.FLAG_CANCEL_CURRENT);
		String appname = getResources().getString(R.string.app_name);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setAutoCancel(true)
		.setContentTitle(appname + " Alert !")
		.setContentText(message)
		.setSmallIcon(R.drawable.logo_small)	
		.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		.setContentIntent(pendingIntent);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NotificationID.getID(), builder.build());
	}
}
