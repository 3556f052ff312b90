/*
 * Runs a background service that polls a server every 30 seconds and turns its JSON reply into
 * system notifications. onStartCommand starts one polling thread. While the network is up, that
 * thread launches an HttpAsyncTask, whose doInBackground calls GET to post the login saved in the
 * MyPrefs preferences and read the reply as text. onPostExecute then parses the reply and compares
 * six message fields with the values saved from the previous poll, showing only non-empty changed
 * ones, while failure messages are shown on every poll. The isRunning flag, set in onCreate and
 * cleared in onDestroy, is what ends the polling loop.
 */
package com.lanrivel.recharge;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HelloService extends Service {

	private static final String TAG = "HelloService";
	/**
	 * Read by the polling thread on each pass; once false, the loop exits after its current sleep.
	 */
	private boolean isRunning = false;
	/**
	 * Set by the first onStartCommand so later start requests return early instead of adding
	 * another polling thread.
	 */
	private boolean isPolling = false;
 
	@Override
	public void onCreate() {
		Log.i(TAG, "Service onCreate");
		isRunning = true;
	}
 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Service onStartCommand");
 
		//Creating new thread for my service
		//Always write your long running tasks in a separate thread, to avoid ANR
		if (isPolling)
			return Service.START_STICKY;
		isPolling = true;
		new Thread(new Runnable() {
		  @Override
		  public void run() {
			  
			    //Polls the balance endpoint every 30 seconds while the service runs
			    while (isRunning) {
			    try{
			    	String siteurl = getResources().getString(R.string.site_name);
			    	String req_url = String.format("https://%s/Android/HomeBalance.php", siteurl);
					// With no connected network the request is skipped, but the 30-second sleep
					// still happens.
					if(isConnected()){
					// Each pass creates a new task, because an AsyncTask instance can be executed
					// only once; the request and the parsing of its reply run outside this loop.
					new HttpAsyncTask().execute(req_url);
					}
			    	// Sleeps 30000 ms, that is 30 seconds; any exception in the pass is discarded
			    	// and the loop goes on.
			    	Thread.sleep(30000);}catch (Exception e) {}

			    }
		  }
		}).start();
		
		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}
 
	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "Service onBind");
		// Binding is not supported; the service is only used as a started service.
		return null;
	}
 
	@Override
	public void onDestroy() { 
		// The thread is not interrupted, so it can take up to 30 seconds to notice this and stop.
		isRunning = false;
	}
	
	
	/**
	 * Sends an HTTP POST with the form fields username, password and submit, and returns the body
	 * as text. It returns "" on any exception and "Did not work!" when there is no content stream.
	 */
	public String GET(String url){
        InputStream inputStream = null;
        String result = "";
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            HttpResponse httpResponse = null;
            try {
                
                SharedPreferences sharedpreferences;
                String MyPREFERENCES = "MyPrefs" ;
                // The same preferences file that onPostExecute reads and writes.
                sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                
                // These are null when no login has been saved yet.
                String usr = sharedpreferences.getString("loginuser",null);
                String pwd = sharedpreferences.getString("loginpwd",null);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                
                nameValuePairs.add(new BasicNameValuePair("username", usr));
                nameValuePairs.add(new BasicNameValuePair("password", pwd));
                nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                

                // The pairs are sent as an application/x-www-form-urlencoded body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                
				httpResponse = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				// Both exceptions are rethrown to the outer catch, which logs them and returns "".
				throw e;
			} catch (IOException e) {
				throw e;
			}  

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
            httpclient.getConnectionManager().shutdown();

        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null".
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }
	/**
	 * Joins the lines with their line breaks removed, so "{\"a\":" followed by "1}" becomes
	 * "{\"a\":1}", then closes the stream. Bytes are decoded with the platform default charset.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
	
	/**
	 * Returns true only when an active network exists and reports itself connected;
	 * getActiveNetworkInfo gives null when there is none.
	 */
	public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) 
                return true;
            else
                return false;  
    }
	
	/**
	 * Runs GET off the polling thread and hands its text to onPostExecute for parsing and
	 * notifications.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return GET(urls[0]);
        }
        // onPostExecute shows a notification for each new message in the response.
        @Override
        protected void onPostExecute(String result) {
        	String status = "",english = "",hindi = "",gujarati = "",penglish ="",phindi ="",pgujarati = "",failmsg = "";
        	JSONObject jObject;
            try {
               // An empty reply from a failed GET fails to parse, so the method returns here
               // without touching preferences.
               jObject = new JSONObject(result);
                // getString throws when a key is absent, so a reply missing any of these eight
                // keys is dropped whole.
                status = jObject.getString("message");
                english = jObject.getString("english");
                hindi = jObject.getString("hindi");
                gujarati = jObject.getString("gujarati");
                penglish  = jObject.getString("penglish");
                phindi = jObject.getString("phindi");
                pgujarati = jObject.getString("pgujarati");
                failmsg = jObject.getString("failure_msg");
            } catch (Exception e) {
                return;
            }
            String oldgujarati ="", oldhindi = "", oldenglish ="", oldpgujarati ="",oldphindi ="",oldpenglish ="";
            String message = "";
            // Compared exactly; a "Wrong User" reply leaves the stored values alone and posts
            // nothing.
            if(!status.equals("Wrong User")){
            SharedPreferences sharedpreferences;
            NotificationCompat.Builder builder;
            NotificationManager notificationManager;
            String MyPREFERENCES = "MyPrefs" ;
            
            sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // These values come from the previous commit. The "" default means that on the first
            // poll any non-empty field counts as new.
            oldgujarati = sharedpreferences.getString("gujarati","");
            oldhindi = sharedpreferences.getString("hindi","");
            oldenglish = sharedpreferences.getString("english","");
            oldpgujarati = sharedpreferences.getString("pgujarati","");
            oldphindi = sharedpreferences.getString("phindi","");
            oldpenglish = sharedpreferences.getString("penglish","");
            
            // One builder is reused; each notify builds a separate Notification from its current
            // settings, so each block sets every field it relies on.
            builder = new NotificationCompat.Builder(getApplicationContext());
        	builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setSmallIcon(R.drawable.logo_small);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            
            SharedPreferences.Editor editor = sharedpreferences.edit();
            
            
            // The new values are staged and written only by the commit at the end, and they are
            // stored even when empty.
            editor.putString("gujarati", gujarati);
            editor.putString("hindi", hindi);
            editor.putString("english", english);
            editor.putString("pgujarati", pgujarati);
            editor.putString("phindi", phindi);
            editor.putString("penglish", penglish);
            
            // Notifies only for a non-empty value that differs from the stored one: if "A" is
            // stored, receiving "A" posts nothing, while receiving "B" posts "B" and stores it.
            if(!hindi.equals("")){
            	if(!oldhindi.equals(hindi)){
	            	message = hindi;
	            	// The random number in 0..9999 is both the notification id and the
	            	// PendingIntent request code, so each notification keeps its own PendingIntent
	            	// carrying its own message.
	            	int notificationId = new Random().nextInt(10000);
		            // Tapping the notification opens DisplayNotificationActivity with the text in
		            // the "message" extra.
		            Intent intent1 = new Intent(getApplicationContext(), DisplayNotificationActivity.class);
		            intent1.putExtra("message", message);
		            // FLAG_UPDATE_CURRENT replaces the extras if a PendingIntent with this request
		            // code already exists.
		            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		            builder.setContentIntent(pIntent);
		    		builder.setContentTitle("Brightline Mobile Alert !");
		    		builder.setContentText(message);
		    		builder.setAutoCancel(true);
		    		notificationManager.notify(notificationId,builder.build());
		    	}
            }
            // Same change check for the english field; these blocks post their notifications in
            // the order they are written.
            if(!english.equals("")){
            	if(!oldenglish.equals(english)){
	            	message = english;
	            	int notificationId = new Random().nextInt(10000);
		            Intent intent1 = new Intent(getApplicationContext(), DisplayNotificationActivity.class);
		            intent1.putExtra("message", message);
		            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		            builder.setContentIntent(pIntent);
		    		builder.setContentTitle("Brightline Mobile Alert !");
		    		builder.setContentText(message);
		    		builder.setAutoCancel(true);
		    		notificationManager.notify(notificationId,builder.build());
	        	}
            }
            // Same change check for the gujarati field.
            if(!gujarati.equals("")){
            	if(!oldgujarati.equals(gujarati)){
	            	message = gujarati;
	            	int notificationId = new Random().nextInt(10000);
		            Intent intent1 = new Intent(getApplicationContext(), DisplayNotificationActivity.class);
		            intent1.putExtra("message", message);
		            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		            builder.setContentIntent(pIntent);
		    		builder.setContentTitle("Brightline Mobile Alert !");
		    		builder.setContentText(message);
		    		builder.setAutoCancel(true);
		    		notificationManager.notify(notificationId,builder.build());
	        	}
            }
            // Same change check for the phindi field.
            if(!phindi.equals("")){
            	if(!oldphindi.equals(phindi)){
	            	message = phindi;
	            	int notificationId = new Random().nextInt(10000);
		            Intent intent1 = new Intent(getApplicationContext(), DisplayNotificationActivity.class);
		            intent1.putExtra("message", message);
		            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		            builder.setContentIntent(pIntent);
		    		builder.setContentTitle("Brightline Mobile Alert !");
		    		builder.setContentText(message);
		    		builder.setAutoCancel(true);
		    		notificationManager.notify(notificationId,builder.build());
	        	}
            }
            // Same change check for the penglish field.
            if(!penglish.equals("")){
            	if(!oldpenglish.equals(penglish)){
	            	message = penglish;
	            	int notificationId = new Random().nextInt(10000);
		            Intent intent1 = new Intent(getApplicationContext(), DisplayNotificationActivity.class);
		            intent1.putExtra("message", message);
		            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		            builder.setContentIntent(pIntent);
		    		builder.setContentTitle("Brightline Mobile Alert !");
		    		builder.setContentText(message);
		    		builder.setAutoCancel(true);
		    		notificationManager.notify(notificationId,builder.build());
	        	}
            }
            
            // Same change check for the pgujarati field, the last of the six compared values.
            if(!pgujarati.equals("")){
            	if(!oldpgujarati.equals(pgujarati)){
	            	message = pgujarati;
	            	int notificationId = new Random().nextInt(10000);
		            Intent intent1 = new Intent(getApplicationContext(), DisplayNotificationActivity.class);
		            intent1.putExtra("message", message);
		            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		            builder.setContentIntent(pIntent);
		    		builder.setContentTitle("Brightline Mobile Alert !");
		    		builder.setContentText(message);
		    		builder.setAutoCancel(true);
		    		notificationManager.notify(notificationId,builder.build());
	        	}
            }
            // Failure messages are never compared with a stored value, so they are posted again on
            // every poll that returns them.
            if(!failmsg.equals("")){
                String delim = "$";
            	// Pattern.quote is needed because "$" is a regex end anchor. "x$y" splits into "x"
            	// and "y" and gives two notifications; trailing empty pieces are dropped by split.
            	String failmessages[] = failmsg.split(Pattern.quote(delim));
                for(String mess : failmessages){
                message = mess;
        	    int notificationId = new Random().nextInt(10000);
	            Intent intent1 = new Intent(getApplicationContext(), DisplayNotificationActivity.class);
	            intent1.putExtra("message", message);
	            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
	            builder.setContentIntent(pIntent);
	    		builder.setContentTitle("Failure Alert !");
	    		builder.setContentText(message);
	    		builder.setAutoCancel(true);
	    		notificationManager.notify(notificationId,builder.build());
                }
            }

            // Writes the staged values synchronously, and they become the old values for the next
            // poll's comparison.
            editor.commit();
            }
       }
    }

}
