/*
 * Lets a logged-in user create a named package for a chosen user type by posting a form to the
 * server. onCreate reads the login name and a comma-separated list of user types from the
 * "MyPrefs" preferences and fills the spinner. onClick checks that the name is filled in and
 * starts HttpAsyncTask. That task shows a non-cancelable progress dialog, runs GET on a background
 * thread, then parses the JSON reply on the UI thread, shows its "message" in an alert and clears
 * the form. GET reads the field text and spinner selection straight from the widgets, so it sends
 * whatever they hold when the background work runs. onPause records this class name as
 * "lastActivity" in the same preferences.
 */
package com.lanrivel.recharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreatePackageActivity extends ActionBarActivity implements
		View.OnClickListener
{
	/**
	 * Filled from the "utypes" preference; its selected entry is sent as the "usertype" form
	 * field.
	 */
	private Spinner utype;
	private Button btnok;
	private Button btncancel;
	/**
	 * Login name from the "loginuser" preference, sent as the "username" form field.
	 */
	private String usr;
	private String pwd;
	/**
	 * Shared between the task's onPreExecute, which creates and shows it, and onPostExecute, which
	 * dismisses it.
	 */
	private ProgressDialog pDialog;
	private EditText packageName;

	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.create_package);

		packageName = (EditText) this.findViewById(R.id.package_name);
		
		btnok = (Button) findViewById(R.id.BTN_OK);
		btnok.setOnClickListener(this);

		btncancel = (Button) findViewById(R.id.BTN_CANCEL);
		btncancel.setOnClickListener(this);

		String MyPREFERENCES = "MyPrefs";
		SharedPreferences sharedpreferences = getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);
		usr = sharedpreferences.getString("loginuser", null);
		pwd = sharedpreferences.getString("loginpwd", null);
		String utt = sharedpreferences.getString("utypes", null);
		// The preference holds comma-separated names, so a value like "A,B" gives two spinner
		// entries; String.split drops trailing empty pieces, so "A,B," also gives two.
		final String[] uty = utt.split(",");
		
		utype = (Spinner) findViewById(R.id.usertype);
		ArrayAdapter<String> utp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, uty);
		// The closed spinner uses simple_spinner_item while the open list uses select_dialog_item
		// rows.
		utp.setDropDownViewResource(android.R.layout.select_dialog_item);
		utype.setAdapter(utp);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		SharedPreferences prefs = getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stores the fully qualified class name; commit writes synchronously, so the value is on
		// disk before the pause finishes.
		editor.putString("lastActivity", this.getClass().getName());
		editor.commit();
	}

	@Override
	public void onClick(View view)
	{
		Button b = (Button) view;
		// Buttons are told apart by their visible label, not their id, so a label changed in the
		// layout makes that button do nothing here.
		String buttonText = b.getText().toString();
		if (buttonText.equals("OK")) {
			String emsg = "";
			
			// Only an exactly empty field is rejected; a name of spaces passes and is sent as
			// typed.
			if (packageName.getText().toString().equals("")) {
				emsg = "Provide Package Name";
			}
			
			if (emsg == "") {
				String req_url = "";
				String siteurl = getResources()
						.getString(R.string.site_name);
				// The host comes from the site_name string resource; the path is fixed.
				req_url = String.format(
						"https://%s/Android/CreatePackages.php", siteurl);
				HttpAsyncTask ht = new HttpAsyncTask();
				// onClick returns at once; the non-cancelable progress dialog keeps the user from
				// tapping again until the reply is handled.
				ht.execute(req_url);
			} else {
				Toast.makeText(getBaseContext(), emsg, Toast.LENGTH_LONG)
						.show();
			}
		} else if (buttonText.equals("Cancel")) {
			// Cancel behaves like the back key, which by default finishes this activity.
			onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating any menu, so the options menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Despite its name, sends a POST with a URL-encoded form and returns the whole response body
	 * as one string. Any exception is logged under the "InputStream" tag and leaves the result as
	 * "", and a null entity stream gives "Did not work!". It runs inside doInBackground, off the
	 * UI thread.
	 */
	public String GET(String url)
	{
		InputStream inputStream = null;
		String result = "";
		try {

			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost;

			// make POST request to the given URL
			httppost = new HttpPost(url);

			HttpResponse httpResponse = null;
			try {
					// Four fields are sent: username, usertype, package_name and submit with the
					// value "Submit".
					List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(
								4);

					nameValuePairs1.add(new BasicNameValuePair("username",
							usr));
					nameValuePairs1.add(new BasicNameValuePair("usertype",
							utype.getSelectedItem().toString()));
					nameValuePairs1.add(new BasicNameValuePair("package_name",packageName.getText().toString()));
					nameValuePairs1.add(new BasicNameValuePair("submit",
							"Submit"));
					httppost.setEntity(new UrlEncodedFormEntity(
							nameValuePairs1));
				
				httpResponse = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				// Both rethrows land in the outer catch, which logs the message and returns "".
				throw e;
			} catch (IOException e) {
				throw e;
			}

			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			if (inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";
			httpclient.getConnectionManager().shutdown();

		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		return result;
	}

	/**
	 * Joins lines with no separator, so a body of "a" newline "b" comes back as "ab"; the platform
	 * default charset is used and the stream is closed after reading.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * True only when there is an active network and it reports itself connected.
	 */
	public boolean isConnected()
	{
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread; doInBackground posts the form to the
	 * first URL passed to execute.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			pDialog = new ProgressDialog(CreatePackageActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls)
		{
			return GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result)
		{
			// Guarded so that dismiss is called only while the dialog is still on screen.
			if (pDialog.isShowing())
				pDialog.dismiss();
			
			String msg = "";
			String oneObjectsItem = "";
			try {
				// A failed GET returns "", which JSONObject cannot parse, so the toast is shown
				// and the method returns with the form left filled in.
				JSONObject jsonObject = new JSONObject(result);
				
				// A reply without a "message" key still shows the alert, with an empty message.
				if (jsonObject.has("message")) {
					oneObjectsItem = jsonObject.getString("message");
					msg = msg + oneObjectsItem;
				}
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
				return;
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(
					CreatePackageActivity.this);
			alert.setTitle(getResources().getString(R.string.app_name));
			alert.setMessage(msg);
			alert.setPositiveButton("OK", null);
			alert.show();
			
			// The form is cleared after any reply that parses as JSON, whatever the message says.
			packageName.setText("");
			utype.setSelection(0);
			
		}
	}
}
