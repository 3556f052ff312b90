/*
 * Posts the typed username and password to the service's Login.php over https on a background
 * task, under a progress dialog, then acts on the JSON answer. An answer that carries a token
 * stores the credentials and the returned account data in the MyPrefs preferences, then replaces
 * this screen with HomeActivity. Any other answer, or a failed call, keeps the screen open and
 * shows an alert. The progress dialog is held in a field so the task's two main-thread callbacks
 * can show and dismiss it.
 */
package com.lanrivel.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Their text is read twice: when the form is posted, and again when a token arrives and the
	 * login is stored.
	 */
	private EditText user, pass;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		user = (EditText) findViewById(R.id.username);
		pass = (EditText) findViewById(R.id.password);
		// Each tap starts a new request. While it runs, the non-cancelable progress dialog covers
		// the screen.
		findViewById(R.id.BTN_OK).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String siteurl = getResources().getString(R.string.site_name);
		// The host comes from the site_name string resource, while scheme and path are fixed, so
		// every login goes over https to the same Login.php.
		String req_url = String.format("https://%s/Android/Login.php", siteurl);
		new HttpAsyncTask().execute(req_url);
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built with the activity as its context because a dialog needs an activity window.
			// setCancelable(false) keeps the back key from closing it while the request runs.
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			// These are the three form fields Login.php receives: the two typed values and a fixed
			// submit marker.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("username", user.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("password", pass.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
			// ServiceHandler posts the pairs as a URL-encoded form and returns the response body,
			// or null on an IOException. That string reaches onPostExecute on the main thread.
			return new ServiceHandler().makeServiceCall(urls[0], 1, nameValuePairs);
		}

		// Stores the login for every screen and opens the home menu; a refused login shows the server's message.
		@Override
		protected void onPostExecute(String result) {
			// Dismissed first, so neither the alert nor the switch to HomeActivity happens under
			// the spinner.
			if (pDialog.isShowing())
				pDialog.dismiss();
			String msg = "";
			try {
				// A null result, or a body that is not a JSON object with a message key, throws
				// here or on the next line and ends in the catch below.
				JSONObject jObject = new JSONObject(result);
				msg = jObject.getString("message");
				// The presence of a token alone marks success. Without one, the message just read
				// is what the alert shows.
				if (jObject.has("token")) {
					// If any key read below is missing, getString throws before commit. Nothing is
					// then saved, the generic failure text replaces the message, and no screen is
					// opened.
					SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
					editor.putString("loginuser", user.getText().toString());
					editor.putString("loginpwd", pass.getText().toString());
					editor.putString("tokenrec", jObject.getString("token"));
					editor.putString("usertype_id", jObject.getString("usertype_id"));
					editor.putString("myservices", jObject.getString("myservices"));
					editor.putString("utypes", jObject.getString("utypes"));
					editor.putString("cities", jObject.getString("cities"));
					// commit writes synchronously, so the values are saved before HomeActivity is
					// started.
					editor.commit();
					startActivity(new Intent(LoginActivity.this, HomeActivity.class));
					// finish takes the login screen off the back stack, and the return skips the
					// alert meant for refusals and failures.
					finish();
					return;
				}
			} catch (Exception e) {
				// Catches every exception above, whether from parsing or from a missing key, and
				// replaces any message already read.
				msg = "Request failed, please try again";
			}
			// Reached on a refusal, with the server's message, or after an exception, with the
			// generic text. OK only closes the dialog.
			AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
			alert.setTitle(getResources().getString(R.string.app_name));
			alert.setMessage(msg);
			alert.setPositiveButton("OK", null);
			alert.show();
		}
	}
}
