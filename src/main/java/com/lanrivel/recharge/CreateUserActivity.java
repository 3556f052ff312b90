/*
 * Lets a logged-in user register a new user by posting their details to the server. onCreate fills
 * the user-type and city spinners from comma-separated preferences and at once starts
 * GetCommissionPackages, which loads the package list from the server into the third spinner.
 * onClick checks the fields in a fixed order, shows the first problem as a toast, and otherwise
 * starts HttpAsyncTask to post the new user. Both tasks go through the shared GET, which chooses
 * its form fields by comparing the URL with the packages URL built from siteurl, and both use the
 * same pDialog field. onPause records this class name as "lastActivity" in the "MyPrefs"
 * preferences.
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
import java.util.regex.Matcher;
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

public class CreateUserActivity extends ActionBarActivity implements
		View.OnClickListener
{
	/**
	 * utype and city are filled in onCreate; packages has no adapter until the package request's
	 * reply is parsed.
	 */
	private Spinner utype, city, packages;
	private EditText mob, fullnm, addr, pinc, eml, outlet;
	private Button btnok;
	private Button btncancel;
	private String usr;
	private String pwd;
	private ProgressDialog pDialog;
	/**
	 * Set in onCreate before the first request starts; GET needs it to recognise the packages URL,
	 * so it must be set before any GET call.
	 */
	private String siteurl;
	/**
	 * Last package list split from the server reply; null until a reply with a "packages" key
	 * arrives.
	 */
	String[] packs = null;

	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.create_user);

		mob = (EditText) this.findViewById(R.id.mobileno);
		fullnm = (EditText) this.findViewById(R.id.fullname);
		addr = (EditText) this.findViewById(R.id.address);
		pinc = (EditText) this.findViewById(R.id.pincode);
		eml = (EditText) this.findViewById(R.id.email);
		outlet = (EditText) this.findViewById(R.id.outlet);

		btnok = (Button) findViewById(R.id.BTN_OK);
		btnok.setOnClickListener(this);

		btncancel = (Button) findViewById(R.id.BTN_CANCEL);
		btncancel.setOnClickListener(this);

		String MyPREFERENCES = "MyPrefs";
		SharedPreferences sharedpreferences = getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);
		usr = sharedpreferences.getString("loginuser", null);
		pwd = sharedpreferences.getString("loginpwd", null);
		String ct = sharedpreferences.getString("cities", null);
		String utt = sharedpreferences.getString("utypes", null);

		// Both preferences hold comma-separated names, one spinner entry per piece; trailing empty
		// pieces are dropped by split.
		final String[] cit = ct.split(",");
		final String[] uty = utt.split(",");

		utype = (Spinner) findViewById(R.id.usertype);
		ArrayAdapter<String> utp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, uty);
		utp.setDropDownViewResource(android.R.layout.select_dialog_item);
		utype.setAdapter(utp);

		city = (Spinner) findViewById(R.id.city);
		ArrayAdapter<String> ctt = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cit);
		ctt.setDropDownViewResource(android.R.layout.select_dialog_item);
		city.setAdapter(ctt);

		// The package request starts while the screen is being built, and its progress dialog
		// blocks input until it finishes.
		siteurl = getResources().getString(R.string.site_name);
		String req_url = String.format("https://%s/Android/GetCommissionPackages.php", siteurl);
		GetCommissionPackages ht = new GetCommissionPackages();
		ht.execute(req_url);
		
		// Assigned after execute, but onPostExecute is posted to the UI thread and runs only after
		// onCreate returns, so this field is already set when the adapter is attached.
		packages = (Spinner) findViewById(R.id.packages);

	}

	@Override
	protected void onPause()
	{
		super.onPause();

		SharedPreferences prefs = getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastActivity", this.getClass().getName());
		editor.commit();
	}

	@Override
	public void onClick(View view)
	{
		Button b = (Button) view;
		String buttonText = b.getText().toString();
		if (buttonText.equals("OK")) {
			String emsg = "";

			String mobile = mob.getText().toString();
			String fullname = fullnm.getText().toString();
			String address = addr.getText().toString();
			String pincode = pinc.getText().toString();
			String email = eml.getText().toString();
			String outl = outlet.getText().toString();

			// Exactly ten digits with the first one 6 to 9: "9876543210" matches, while
			// "5876543210" and "+919876543210" do not.
			String User_regex = "^[6789]\\d{9}$";
			Pattern p = Pattern.compile(User_regex);

			Pattern eptn = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

			Matcher m = p.matcher(mobile);
			Matcher em = eptn.matcher(email);

			// Emptiness is checked first, then the mobile and email formats, then the package;
			// only the first failing check's message is shown.
			if (mobile.equals("")) {
				emsg = "Provide Mobile Number";
			} else if (fullname.equals("")) {
				emsg = "Provide Full Name";
			} else if (address.equals("")) {
				emsg = "Provide Address";
			} else if (pincode.equals("")) {
				emsg = "Provide Pincode";
			} else if (email.equals("")) {
				emsg = "Provide Email";
			} else if (outl.equals("")) {
				emsg = "Provide Outlet Name";
			} else if (m.matches() == false) {
				emsg = "Enter Valid Mobile Number";
			} else if (em.matches() == false) {
				emsg = "Enter Valid Email Address";
			} else if (packages.getSelectedItem() == null) {
				emsg = "Select Package";
			}

			if (emsg == "") {
				String req_url = "";
				// This local shadows the field and reads the same resource, so the two hold the
				// same host.
				String siteurl = getResources().getString(R.string.site_name);
				req_url = String.format("https://%s/Android/add-user.php",
						siteurl);
				HttpAsyncTask ht = new HttpAsyncTask();
				ht.execute(req_url);

			} else {
				Toast.makeText(getBaseContext(), emsg, Toast.LENGTH_LONG)
						.show();
			}
		} else if (buttonText.equals("Cancel")) {

			onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Same request and error handling as in the package screen, but the form body depends on which
	 * URL is passed.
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
				// The branch is chosen by exact string equality with the packages URL, so a change
				// to that URL's format in onCreate must be matched here or the package request
				// would send the add-user form.
				if (url
						.equals(String.format(
								"https://%s/Android/GetCommissionPackages.php",
								siteurl))) {
					// The package request sends only the login name and submit.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);

					nameValuePairs.add(new BasicNameValuePair("username", usr));
					nameValuePairs.add(new BasicNameValuePair("submit",
							"Submit"));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				} else {
					// Eleven fields are sent; text and spinner selections are read straight from
					// the widgets at the time the background work runs.
					List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(
							11);

					nameValuePairs1.add(new BasicNameValuePair("username",
							usr));
					nameValuePairs1.add(new BasicNameValuePair("usertype",
							utype.getSelectedItem().toString()));
					nameValuePairs1.add(new BasicNameValuePair("mobileno", mob
							.getText().toString()));
					nameValuePairs1.add(new BasicNameValuePair("fullname",
							fullnm.getText().toString()));
					nameValuePairs1.add(new BasicNameValuePair("address", addr
							.getText().toString()));
					nameValuePairs1.add(new BasicNameValuePair("city", city
							.getSelectedItem().toString()));
					nameValuePairs1.add(new BasicNameValuePair("pincode", pinc
							.getText().toString()));
					nameValuePairs1.add(new BasicNameValuePair("email", eml
							.getText().toString()));
					nameValuePairs1.add(new BasicNameValuePair("outlet_name",
							outlet.getText().toString()));
					nameValuePairs1.add(new BasicNameValuePair("packages",
							packages.getSelectedItem().toString()));
					nameValuePairs1.add(new BasicNameValuePair("submit",
							"Submit"));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));
				}
				httpResponse = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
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
	 * Loads the package names for the packages spinner; started once from onCreate.
	 */
	private class GetCommissionPackages extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			pDialog = new ProgressDialog(CreateUserActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls)
		{
			return GET(urls[0]);
		}

		// onPostExecute fills the packages spinner from the response.
		@Override
		protected void onPostExecute(String result)
		{
			if (pDialog.isShowing())
				pDialog.dismiss();

			String oneObjectsItem = "";
			try {
				JSONObject jsonObject = new JSONObject(result);

				// The value is comma-separated, so "X,Y" gives two entries; if the key is missing
				// the spinner keeps no adapter and OK reports "Select Package".
				if (jsonObject.has("packages")) {
					oneObjectsItem = jsonObject.getString("packages");
					packs = oneObjectsItem.split(",");

					ArrayAdapter<String> ctt = new ArrayAdapter<String>(
							CreateUserActivity.this,
							android.R.layout.simple_spinner_item, packs);
					ctt.setDropDownViewResource(android.R.layout.select_dialog_item);
					packages.setAdapter(ctt);

				}
			} catch (Exception e) {
				// On an unparseable reply only the toast is shown; the packages spinner stays
				// empty.
				Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Posts the new user's details to the add-user endpoint and reports the server's reply.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			pDialog = new ProgressDialog(CreateUserActivity.this);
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
			if (pDialog.isShowing())
				pDialog.dismiss();

			String msg = "";
			String oneObjectsItem = "";

			try {
				// A failed GET returns "", which does not parse, so the toast shows and the form
				// keeps its input.
				JSONObject jsonObject = new JSONObject(result);

				if (jsonObject.has("message")) {
					oneObjectsItem = jsonObject.getString("message");
					msg = msg + oneObjectsItem;
				}
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
				return;
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(
					CreateUserActivity.this);
			alert.setTitle(getResources().getString(R.string.app_name));
			alert.setMessage(msg);
			alert.setPositiveButton("OK", null);
			alert.show();
			// After any reply that parses, every text field is cleared and all three spinners go
			// back to their first entry, whatever the message says.
			mob.setText("");
			fullnm.setText("");
			addr.setText("");
			pinc.setText("");
			eml.setText("");
			outlet.setText("");
			utype.setSelection(0);
			city.setSelection(0);
			packages.setSelection(0);

		}
	}
}
