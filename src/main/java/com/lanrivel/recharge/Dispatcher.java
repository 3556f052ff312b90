/*
 * Launch router: with a network it opens HomeActivity for a stored login and LoginActivity
 * otherwise; with no network it posts an alert notification and closes.
 */
package com.lanrivel.recharge;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class Dispatcher extends Activity {
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		if (isConnected()){
		
		Class<?> cls;
		try{
		String MyPREFERENCES = "MyPrefs";		
		SharedPreferences prefs;
		prefs = getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);		
		// LoginActivity is chosen when no token is stored or the stored user is an empty string;
		// HomeActivity needs a token and a non-null user, and any preference error falls back to
		// login.
		if (prefs.getString("tokenrec", null) == null || "".equals(prefs.getString("loginuser", null))){
			cls = LoginActivity.class;
		}	
		else {
		if (prefs.getString("loginuser", null) != null){
			cls = HomeActivity.class;
		}	
		else{
			cls = LoginActivity.class;
		}
		}
		}
		catch (Exception e){
			cls = LoginActivity.class;		    
		}		
		Intent i = new Intent(this, cls);
		startActivity(i);
		}
		else{
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			builder.setSmallIcon(R.drawable.logo_small);			
			NotificationManager mnotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			String message = "No Internet Connection Available..";
			// A random id from 0 to 9999, so repeated offline launches usually add a new
			// notification instead of replacing the last one.
			int notificationId = new Random().nextInt(10000);			
			String appname = getResources().getString(R.string.app_name);
			builder.setContentTitle(appname + " Alert !");				
			builder.setContentText(message);					 
			mnotificationManager.notify(notificationId, builder.build());	
			finish();
		}
	}
	
	public boolean isConnected()
	{
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

}
