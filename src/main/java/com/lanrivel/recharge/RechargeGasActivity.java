/*
 * Lets a logged-in user pick a gas operator, enter a number, an amount and up to three
 * operator-specific values, and submit a recharge to a server. onCreate reads the stored username
 * and password, which are posted with the requests. Choosing a new operator starts GetFields,
 * which labels and reveals the extra input rows the server names. The Check Outstanding button
 * fills the amount box from the server, and OK validates the form and sends the recharge. Each
 * task runs the blocking GET on a background thread, where the URL decides which form fields are
 * sent, then parses a JSON reply on the UI thread.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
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

public class RechargeGasActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private Button btnok,btncancel,checkbal2;
	private EditText mob, amt, val1, val2, val3;
	private boolean spenable=false;
	private Spinner sp;
	private TableRow t1, t2, t3;
	/**
	 * Spinner position whose fields were last requested; starting at 0 keeps the placeholder entry
	 * from ever triggering a fetch.
	 */
	private int lastpos=0;
	private String usr, pwd;
	/**
	 * Shared by all three tasks: each onPreExecute replaces it with a new dialog and each
	 * onPostExecute dismisses whichever one is current.
	 */
	private ProgressDialog pDialog;
	/**
	 * Index 0 is a placeholder that validation treats as no operator chosen. The selected entry's
	 * text is posted as the operator value, and MyCustomAdapter maps each entry to an icon.
	 */
	String[] providers = { 
			"Select Operator", "Adani Gas", "Gujarat Gas", "Indraprastha Gas", "Mahanagar Gas",
			"Haryana City gas", "Siti Energy", "Tripura Natural Gas", "Sabarmati Gas - SGL", "UCPGPL",
			"Vadodara Gas Limited" };

	@Override
	@SuppressLint("Recycle")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_gas);
		sp = (Spinner) findViewById(R.id.provider);
		sp.setAdapter(new MyCustomAdapter(this, R.layout.row, providers));
		sp.setOnItemSelectedListener(this);
		
		mob = (EditText) findViewById(R.id.mobileno);
		amt = (EditText) findViewById(R.id.amount);		
		val1 = (EditText) findViewById(R.id.value1);
		val2 = (EditText) findViewById(R.id.value2);
		val3 = (EditText) findViewById(R.id.value3);
		
		btnok = (Button) findViewById(R.id.BTN_OK);
		btnok.setOnClickListener(this);
		
		checkbal2 = (Button) findViewById(R.id.checkbal2);
		checkbal2.setOnClickListener(this);
		
		btncancel = (Button) findViewById(R.id.BTN_CANCEL);
		btncancel.setOnClickListener(this);
		
		String MyPREFERENCES = "MyPrefs";
		SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// Either value is null when nothing was stored under the key; it is posted as read.
		usr = sharedpreferences.getString("loginuser", null);
		pwd = sharedpreferences.getString("loginpwd", null);

		t1 = (TableRow) findViewById(R.id.row1);
		t2 = (TableRow) findViewById(R.id.row2);
		t3 = (TableRow) findViewById(R.id.row3);
		// The rows stay hidden until GetFields returns a non-empty label for them; INVISIBLE still
		// reserves their layout space.
		t1.setVisibility(TableRow.INVISIBLE);
		t2.setVisibility(TableRow.INVISIBLE);
		t3.setVisibility(TableRow.INVISIBLE);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Skips the placeholder and a repeat of the same operator, so choosing index 2 twice in a
		// row sends one request.
		if ((pos != 0) && (lastpos != pos)) {
			String siteurl = getResources().getString(R.string.site_name);
			String req_url = String.format("https://%s/Android/getfields.php", siteurl);
			new GetFields().execute(req_url);
			// Updated as soon as the request starts, not when its reply arrives.
			lastpos = pos;
		}
		spenable=true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// commit writes synchronously, so the class name is stored before the pause completes.
		editor.putString("lastActivity", this.getClass().getName());
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		Button b = (Button) v;
		String buttonText = b.getText().toString();
		// Buttons are told apart by their label text rather than their id, so changing a label in
		// the layout silently disables its branch.
		if (buttonText.equals("OK")) {
			String emsg = "";
			String mobile = mob.getText().toString();
			String amount = amt.getText().toString();
			// Checks run in order and only the first missing item is reported; a blank number and
			// a blank amount yield only the number message.
			if (mobile.equals("")) {
				emsg = "Provide Policy Number";
			} else if (amount.equals("")) {
				emsg = "Provide Amount";
			} else if (sp.getSelectedItemPosition() == 0) {
				emsg = "Select Operator";
			}
				if (emsg == "") {
					String siteurl = getResources().getString(R.string.site_name);
					String req_url = String.format("https://%s/Android/Recharge.php", siteurl);				
					new HttpAsyncTask().execute(req_url);
				} else {
					Toast.makeText(getBaseContext(), emsg, Toast.LENGTH_LONG).show();
				}
		} else if (buttonText.equals("Check Outstanding")) {
				String siteurl = getResources().getString(R.string.site_name);
				// No validation runs before this request; it posts the current operator and inputs
				// as they are, placeholder included.
				String req_url = String.format("https://%s/Android/check-outstanding.php", siteurl);
				new CheckOutstanding().execute(req_url);
		} else if (buttonText.equals("Cancel")) {
				onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated, so the menu has no items.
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

	@SuppressWarnings("deprecation")
	public String GET(String url) {
		InputStream inputStream = null;
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpResponse httpResponse = null;

			try {
				String siteurl = getResources().getString(R.string.site_name);
				if (url.equals(String.format("https://%s/Android/Recharge.php", siteurl))) {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
					nameValuePairs.add(new BasicNameValuePair("username", usr));
					nameValuePairs.add(new BasicNameValuePair("password", pwd));
					nameValuePairs.add(new BasicNameValuePair("operator", sp.getSelectedItem().toString()));
					// circle_id is always the literal "*"; the form has no input for it.
					nameValuePairs.add(new BasicNameValuePair("circle_id", "*"));
					nameValuePairs.add(new BasicNameValuePair("mobileno", mob.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("amount", amt.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("value1", val1.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("value2", val2.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("value3", val3.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
					// val1 to val3 are posted even while their rows are hidden, carrying whatever
					// text they last held.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				} else if (url.equals(String.format("https://%s/Android/check-outstanding.php", siteurl))) {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
					nameValuePairs.add(new BasicNameValuePair("username", usr));
					nameValuePairs.add(new BasicNameValuePair("operator", sp.getSelectedItem().toString()));
					nameValuePairs.add(new BasicNameValuePair("mobileno", mob.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("value1", val1.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("value2", val2.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("value3", val3.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				} else if (url.equals(String.format("https://%s/Android/getfields.php", siteurl))) {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
					nameValuePairs.add(new BasicNameValuePair("username", usr));
					nameValuePairs.add(new BasicNameValuePair("password", pwd));
					nameValuePairs.add(new BasicNameValuePair("operator", sp.getSelectedItem().toString()));
					nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				}
				// Blocking network call; it runs only from the tasks' doInBackground, never on the
				// UI thread.
				httpResponse = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				// Both rethrows land in the outer catch, which logs the message and leaves result
				// empty.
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
	 * Reads with the platform default charset and joins lines with no separator; for example, a
	 * body of {"a": on one line and 1} on the next becomes {"a":1}, which JSON parsing still
	 * accepts.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String result = "";
		String line = "";
		while ((line = bufferedReader.readLine()) != null) {
			result += line;
		}
		inputStream.close();
		return result;
	}

	/**
	 * Returns true only when an active network exists and reports itself connected; false when
	 * there is no active network.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	// ASYNC TASK Class
	private class CheckOutstanding extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RechargeGasActivity.this);
			pDialog.setMessage("Please wait...");
			// Non-cancelable, so the screen is blocked until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			return GET(urls[0]);
		}

		@Override
		// onPostExecute displays the results of the AsyncTask.
		protected void onPostExecute(String result) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			try {
				JSONObject jObject = new JSONObject(result);
				// getString throws if either key is missing, so the reply must carry both error
				// and outstanding even when one of them is empty.
				String errormsg = jObject.getString("error");
				String outstanding = jObject.getString("outstanding");				
				// The amount is filled in before the error is checked, so a reply with an error
				// still overwrites the amount box.
				amt.setText(outstanding);
				if (!errormsg.equals(""))
					Toast.makeText(getBaseContext(), errormsg, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	// ASYNC TASK Class
	private class GetFields extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RechargeGasActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			return GET(urls[0]);
		}

		@Override
		// onPostExecute displays the results of the AsyncTask.
		protected void onPostExecute(String result) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			try {
				// Each of field1 to field3 controls one row: a non-empty label reveals the row and
				// sets its text, and an empty one hides it. For example,
				// {"field1":"Account","field2":"","field3":""} shows only row1.
				JSONObject jObject = new JSONObject(result);
				String field1 = jObject.getString("field1");
				String field2 = jObject.getString("field2");
				String field3 = jObject.getString("field3");
				if (!field1.equals("")) {
					t1.setVisibility(TableRow.VISIBLE);
					TextView tt1 = (TextView) findViewById(R.id.field1);
					tt1.setText(field1);
				} else
					t1.setVisibility(TableRow.INVISIBLE);
				if (!field2.equals("")) {
					t2.setVisibility(TableRow.VISIBLE);
					TextView tt2 = (TextView) findViewById(R.id.field2);
					tt2.setText(field2);
				} else
					t2.setVisibility(TableRow.INVISIBLE);
				if (!field3.equals("")) {
					t3.setVisibility(TableRow.VISIBLE);
					TextView tt3 = (TextView) findViewById(R.id.field3);
					tt3.setText(field3);
				} else
					t3.setVisibility(TableRow.INVISIBLE);
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
			}
		}
	}

	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call, ignoring convertView, for both the closed
			// spinner and its drop-down.
			View row = getLayoutInflater().inflate(R.layout.row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.weekofday);
			label.setText(providers[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			// Picks an icon from the entry's text; the placeholder gets R.drawable.gas, and an
			// entry matching none of these keeps the icon from the row layout.
			if (providers[position] == "Select Operator")
				icon.setImageResource(R.drawable.gas);
			else if (providers[position] == "Adani Gas")
				icon.setImageResource(R.drawable.a126);
			else if (providers[position] == "Gujarat Gas")
				icon.setImageResource(R.drawable.a130);
			else if (providers[position] == "Indraprastha Gas")
				icon.setImageResource(R.drawable.a131);
			else if (providers[position] == "Mahanagar Gas")
				icon.setImageResource(R.drawable.a132);
			else if (providers[position] == "Haryana City gas")
				icon.setImageResource(R.drawable.a163);
			else if (providers[position] == "Siti Energy")
				icon.setImageResource(R.drawable.a164);
			else if (providers[position] == "Tripura Natural Gas")
				icon.setImageResource(R.drawable.a165);
			else if (providers[position] == "Sabarmati Gas - SGL")
				icon.setImageResource(R.drawable.a166);
			else if (providers[position] == "UCPGPL")
				icon.setImageResource(R.drawable.a167);
			else if (providers[position] == "Vadodara Gas Limited")
				icon.setImageResource(R.drawable.a168);
			return row;
		}
	}	

	// ASYNC TASK Class
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RechargeGasActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			return GET(urls[0]);
		}

		@Override
		// onPostExecute displays the results of the AsyncTask.
		protected void onPostExecute(String result) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			String msg = "";
			try {
				JSONObject jObject = new JSONObject(result);
				// A reply without a message key goes to the catch, which returns before the form
				// is cleared.
				String oneObjectsItem = jObject.getString("message");
				msg += oneObjectsItem;
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
				return;
			}
			// The alert shows whatever message the server returned; the form is reset only after a
			// parsable reply.
			AlertDialog.Builder alert = new AlertDialog.Builder(RechargeGasActivity.this);
			alert.setTitle(getResources().getString(R.string.app_name));
			alert.setMessage(msg);
			alert.setPositiveButton("OK", null);
			alert.show();
			// lastpos is not reset, so choosing the same operator again does not request its
			// fields again.
			sp.setSelection(0);
			mob.setText("");
			amt.setText("");
			val1.setText("");
			val2.setText("");
			val3.setText("");
		}
	}
}
