/*
 * Runs a screen for paying an electricity bill: the user picks a provider, enters a consumer
 * number and an amount, then submits. When the number field loses focus, GetElectricityUserInfo
 * posts the number and writes the returned name and number, or a "not registered" text, into
 * uinfo. onClick checks that text and the inputs, then HttpAsyncTask posts the recharge with the
 * stored login. Both tasks call GET on a background thread, which picks form fields by matching
 * the URL against siteurl, and both share the pDialog field for their progress dialog.
 */
package com.lanrivel.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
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

/**
 * Serves as the click listener for both buttons and tells them apart by their label text.
 */
public class RechargeEbillActivity extends Activity implements View.OnClickListener {

	private ProgressDialog pDialog;
	private Spinner sp;
	private EditText mob;
	private EditText amt;
	private TextView uinfo;
	private Button btnok, btncancel;
	/**
	 * Set from a string resource just before each request is started, because GET rebuilds the two
	 * endpoint URLs from it to decide which form to send.
	 */
	private String siteurl;
	/**
	 * Read once in onCreate from the "MyPrefs" store; either is null when its key is absent.
	 */
	private String usr,pwd;

	/**
	 * Array order fixes the spinner positions; position 0 is restored after a recharge, and the
	 * chosen label is sent as "operator".
	 */
	String[] providers = { "Torrent", "Madhya Gujarat", "Paschim Gujarat","Dakshin Gujarat", "Uttar Gujarat" , "pspcl"};

	@Override
	@SuppressLint("Recycle")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_ebill);

		sp = (Spinner) findViewById(R.id.provider);
		sp.setAdapter(new MyCustomAdapter(RechargeEbillActivity.this,
				R.layout.row, providers));

		mob = (EditText) findViewById(R.id.mobileno);
		// The lookup runs each time the field loses focus, with whatever text it holds at that
		// moment.
		mob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					siteurl = getResources().getString(R.string.site_name);
					String req_url = String.format("https://%s/Android/GetElectricityUserInfo.php", siteurl);
					new GetElectricityUserInfo().execute(req_url);
				}
			}
		});

		uinfo = (TextView) findViewById(R.id.userinfo);
		amt = (EditText) findViewById(R.id.amount);

		btnok = (Button) findViewById(R.id.BTN_OK);
		btnok.setOnClickListener(this);

		btncancel = (Button) findViewById(R.id.BTN_CANCEL);
		btncancel.setOnClickListener(this);
		
		String MyPREFERENCES = "MyPrefs";
		SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		usr=sharedpreferences.getString("loginuser", null);
		pwd=sharedpreferences.getString("loginpwd", null);
	}

	/**
	 * Saves this class's name under "lastActivity" in the same preferences store that holds the
	 * login.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastActivity", this.getClass().getName());
		editor.commit();
	}

	/**
	 * Dispatch goes by visible text, so the buttons must be labelled exactly "OK" and "Cancel".
	 */
	public void onClick(View view) {

		Button b = (Button) view;
		String buttonText = b.getText().toString();
		if (buttonText.equals("OK")) {
			String emsg = "";
			String mobile = mob.getText().toString();
			String amount = amt.getText().toString();
			String usrinfo = uinfo.getText().toString();

			// The first failing check wins: with both number and amount empty, only "Provide
			// Consumer Number" is shown.
			if (mobile.equals("")) {
				emsg = "Provide Consumer Number";
			} else if (usrinfo.equals("Consumer No not Registered")) {
				emsg = "Consumer No not Registered";
			} else if (amount.equals("")) {
				emsg = "Provide Amount";
			}

			// The request is sent only when none of the checks above set a message.
			if (emsg == "") {
				siteurl = getResources().getString(R.string.site_name);
				String req_url = String.format("https://%s/Android/Recharge.php", siteurl);
				new HttpAsyncTask().execute(req_url);
			} else {
				Toast.makeText(getBaseContext(), emsg, Toast.LENGTH_LONG).show();
			}
		} else if (buttonText.equals("Cancel")) {
			onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends a POST despite its name; the body is chosen by URL. Any exception is logged and "" is
	 * returned, and a null content stream yields "Did not work!". Either text fails JSON parsing
	 * in the callers, which then show a toast.
	 */
	public String GET(String url) {
		InputStream inputStream;
		HttpResponse httpResponse = null;
		String result = "";
		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);

			try {
				// Add your data
				if (url.equals(String.format("https://%s/Android/Recharge.php", siteurl))) {
					// 7 elements
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							7);
					// Login values come from preferences loaded in onCreate, not from this screen.
					nameValuePairs.add(new BasicNameValuePair("username",usr)); 
					nameValuePairs.add(new BasicNameValuePair("password",pwd)); 
					nameValuePairs.add(new BasicNameValuePair("operator", sp
							.getSelectedItem().toString()));
					nameValuePairs.add(new BasicNameValuePair("circle_id", "*"));
					nameValuePairs.add(new BasicNameValuePair("mobileno", mob
							.getText().toString()));

					nameValuePairs.add(new BasicNameValuePair("amount", amt
							.getText().toString()));

					nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				} else if (url.equals(String.format("https://%s/Android/GetElectricityUserInfo.php", siteurl))) {
					// 2 elements
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);

					nameValuePairs.add(new BasicNameValuePair("mobileno", mob
							.getText().toString()));

					nameValuePairs.add(new BasicNameValuePair("submit",
							"Submit"));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				}

				// Both rethrown exception types are caught by the outer handler below, so GET
				// itself never throws.
				httpResponse = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			}

			inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";
			httpclient.getConnectionManager().shutdown();

		} catch (Exception e) {
			// String.valueOf turns a null message into "null", since Log.d needs a message to log.
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		return result;
	}

	/**
	 * Joins lines without separators: a body of "{\"message\":" then "\"ok\"}" becomes
	 * "{\"message\":\"ok\"}", which still parses as JSON.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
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
	 * Returns true only when an active network exists and reports itself connected.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * Uses one row layout for both the closed spinner and its dropdown, inflating a fresh row on
	 * every call instead of reusing convertView.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			View row = getLayoutInflater().inflate(R.layout.row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.weekofday);
			// Labels come from the outer providers array by position, which matches the items
			// passed to the constructor in onCreate.
			label.setText(providers[position]);

			ImageView icon = (ImageView) row.findViewById(R.id.icon);

			// Each label picks its own drawable; a label with no match keeps whatever image the
			// row layout defines.
			if (providers[position] == "Torrent") {
				icon.setImageResource(R.drawable.torrent);
			} else if (providers[position] == "Madhya Gujarat") {
				icon.setImageResource(R.drawable.mgvcl);
			} else if (providers[position] == "Paschim Gujarat") {
				icon.setImageResource(R.drawable.pgvcl);
			} else if (providers[position] == "Dakshin Gujarat") {
				icon.setImageResource(R.drawable.dgvcl);
			} else if (providers[position] == "Uttar Gujarat") {
				icon.setImageResource(R.drawable.ugvcl);
			}
			else if (providers[position] == "pspcl") {
				icon.setImageResource(R.drawable.pspcl);
			}
			return row;
		}
	}

	private class GetElectricityUserInfo extends AsyncTask<String, Void, String> {

		/**
		 * The dialog cannot be dismissed by the user; it stays up until onPostExecute closes it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RechargeEbillActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {

			return GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
			// Starts empty, so a failed parse clears the info text as well as showing the toast.
			String info = "";
			try {
				JSONObject jObject = new JSONObject(result);
				String bill_name = jObject.getString("bill_name");
				String mobileno = jObject.getString("mobileno");
				
				// Both fields must be non-empty to show "name\nnumber"; otherwise the sentence
				// that onClick checks for is shown.
				if (!bill_name.equals("") && !mobileno.equals(""))
				{
					info += bill_name + "\n" + mobileno;
				} else {
					info += "Consumer No not Registered";
				}

			} catch (Exception e) {
				// Reached for a reply with no valid JSON or with either key missing, such as the
				// "" returned by GET after an error.
				Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
			}
			uinfo.setText(info);
		}
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RechargeEbillActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {

			return GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
			// The server's "message" value is shown unchanged in the alert.
			String msg = "";
			try {
				JSONObject jObject = new JSONObject(result);
				String oneObjectsItem = jObject.getString("message");
				msg += oneObjectsItem;

			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
				// Returning early keeps the provider, number and amount in place so the user can
				// retry.
				return;
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(
					RechargeEbillActivity.this);

			alert.setTitle(getResources().getString(R.string.app_name));
			alert.setMessage(msg);
			alert.setPositiveButton("OK", null);
			alert.show();
			// The form is reset only after a reply that parsed, back to the first provider with
			// empty fields.
			sp.setSelection(0);
			mob.setText("");
			amt.setText("");
		}
	}
}
