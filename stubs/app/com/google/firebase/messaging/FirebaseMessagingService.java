/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which no registry here serves,
 * and for the push service behind it: a push arrives as an intent to this Service (action
 * com.google.firebase.MESSAGING_EVENT), whose string extras are handed on as the message's data.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Map<String, String> data = new HashMap<String, String>();
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				data.put(key, extras.getString(key));
			}
		}
		onMessageReceived(new RemoteMessage(data));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
