/*
 * Screen for sending a debit request for a mobile number: the user types or picks a number, then
 * enters an amount, an OTP and a remark, and the activity posts them with the stored login to the
 * site's Debit endpoint. Leaving the mobile field starts GetUserInfo, which posts the number to
 * GetUserInfo.php and shows the returned outlet name and balance. Both background tasks call GET,
 * which picks the form fields by comparing the URL against siteurl, so siteurl must be set before
 * a task runs. The two tasks share the one pDialog field for their spinner, and a parsed debit
 * reply clears the form.
 */
package com.lanrivel.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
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

public class DebitTransferActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult for the contact picker; onActivityResult sends
	 * a RESULT_OK result with this code to contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
	private EditText mob;
	private EditText rem;
	private EditText amt;
	private EditText ot;
	private Button btnok;
	private Button btncancel;
	private ImageButton piccon;
	private TextView uinfo;
	private ProgressDialog pDialog;
	/**
	 * usr and pwd are loaded from preferences in onCreate and sent with every POST; siteurl is set
	 * from the site_name resource just before each task starts.
	 */
	private String usr,pwd,siteurl;

	@SuppressLint("Recycle")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debit_transfer);
		mob = (EditText) findViewById(R.id.mobileno);
		mob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Fires whenever focus leaves the mobile field, whatever it holds, so the lookup
				// can run with an empty or partial number.
				if(!hasFocus) {					
					siteurl=getResources().getString(R.string.site_name);					
					String req_url = String.format("https://%s/Android/GetUserInfo.php",siteurl);
					new GetUserInfo().execute(req_url);
				}
			}
		});

		uinfo = (TextView) findViewById(R.id.userinfo);

		amt = (EditText) findViewById(R.id.amount);

		ot = (EditText) findViewById(R.id.otp);
		
		rem = (EditText) findViewById(R.id.remarks);

		btnok = (Button) findViewById(R.id.BTN_OK);

		btnok.setOnClickListener(this);

		btncancel = (Button) findViewById(R.id.BTN_CANCEL);

		btncancel.setOnClickListener(this);

		piccon = (ImageButton) findViewById(R.id.imageButton1);

		piccon.setOnClickListener(this);
		
		String MyPREFERENCES = "MyPrefs";
		SharedPreferences sharedpreferences;
		sharedpreferences = getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
		// Both values are null when no login has been stored under these keys.
		usr=sharedpreferences.getString("loginuser", null);
		pwd=sharedpreferences.getString("loginpwd", null);		
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any non-OK result, such as a cancelled picker, only logs.
		if (resultCode == Activity.RESULT_OK) {			
			switch (requestCode) {
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	private void contactPicked(Intent data) {

		Cursor cursor = null;
		try
		{
			Uri uri = data.getData();

			cursor = getContentResolver().query(uri, null, null,null, null);
			// On an empty cursor moveToFirst returns false and the getString below throws; the
			// catch absorbs it and the field is left unchanged.
			cursor.moveToFirst();

			int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			// Strips spaces and any "+91" so the number can pass the ten-digit check in onClick;
			// for example "+91 98765 43210" becomes "+919876543210" and then "9876543210".
			String phoneNo = cursor.getString(phoneIndex).replace(" ", "").replace("+91", "");
			@SuppressWarnings("unused")
			String nmb = cursor.getString(nameIndex);
			mob.setText(phoneNo); 
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SharedPreferences p = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putString("lastActivity", getClass().getName());
		e.commit();
	}

	@Override
	public void onClick(View view) {

		// Views are told apart by the full resource name of their id for the picker button, and by
		// their visible label text for the two buttons.
		String str = view.getResources().getResourceName(view.getId());

		if (str.equals("com.lanrivel.recharge:id/imageButton1")){

			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

			startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
		}

		else{

			// Any view other than the picker button is cast to Button here, so only Buttons can
			// reach this branch.
			Button b = (Button) view;
			String bname=b.getText().toString();

			if (bname.equals("OK")){

				String emsg = "";

				String mobile = mob.getText().toString();
				String amount = amt.getText().toString();
				String otp1 = ot.getText().toString();     

				// Exactly ten digits starting with 6, 7, 8 or 9: 9876543210 passes, while
				// 5876543210 and 987654321 fail.
				String uex = "^[6789]\\d{9}$";

				Pattern p = Pattern.compile(uex);

				Matcher m = p.matcher(mobile);

				// Checks run in this order and only the first failure is shown; the remark is
				// optional and the amount is checked only for being empty.
				if (mobile.equals("")){
					emsg="Provide Mobile Number";
				}else if (amount.equals("")){
					emsg="Provide Amount";
				}
				else if (otp1.equals("")){
					emsg="Provide OTP";
				}									
				else if (!(m.matches())){
					emsg="Enter Valid Mobile Number";
				}     

				if (emsg == ""){

					siteurl=getResources().getString(R.string.site_name);
					String req_url = String.format("https://%s/Android/Debit.php",siteurl);
					// The request fields are read from the EditTexts later, inside GET on the
					// background thread, not at this point.
					new HttpAsyncTask().execute(req_url);					
				}     

				else{
					Toast.makeText(getBaseContext(),emsg, Toast.LENGTH_LONG).show();
				}
			}

			else if (bname.equals("Cancel")){
				onBackPressed();
			}
		}
	}

	/**
	 * Adds no items; returning true still lets the menu be shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends a POST to url; the form body is chosen by comparing url with the two endpoints built
	 * from siteurl, and any other url is posted with no body. It returns the whole response body,
	 * or an empty string when any exception occurs, which the callers' JSON parsing turns into the
	 * failure toast.
	 */
	public String GET(String url){

		InputStream inputStream = null;

		String result = "";

		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = null;
			HttpPost httppost = new HttpPost(url);
			try {

				if (url.equals(String.format("https://%s/Android/Debit.php", siteurl)))
				{								
					// Seven fields: the credentials, the three checked inputs, the remark and a
					// fixed submit flag.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
					nameValuePairs.add(new BasicNameValuePair("username", usr)); 
					nameValuePairs.add(new BasicNameValuePair("password", pwd)); 
					nameValuePairs.add(new BasicNameValuePair("mobileno", mob.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("amount", amt.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("otp", ot.getText().toString())); 
					nameValuePairs.add(new BasicNameValuePair("remark", rem.getText().toString())); 
					nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				}

				else if (url.equals(String.format("https://%s/Android/GetUserInfo.php", siteurl))) 
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
					nameValuePairs.add(new BasicNameValuePair("username", usr)); 
					nameValuePairs.add(new BasicNameValuePair("password", pwd)); 
					nameValuePairs.add(new BasicNameValuePair("mobileno", mob.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));				
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				}

				httpResponse= httpclient.execute(httppost);
			}

			catch (ClientProtocolException e){ throw e; }

			catch (IOException e) { throw e; }

			// Both rethrown exceptions reach the outer catch, so a failed connection yields the
			// empty result.
			inputStream = httpResponse.getEntity().getContent();

			if(inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";
			httpclient.getConnectionManager().shutdown();

		} 
		catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		return result;
	}

	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		// readLine drops line terminators, so a multi-line reply is joined into one string with no
		// newlines.
		while((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean isConnected(){

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;	
	}


	/**
	 * Looks up the account behind the typed mobile number and shows its outlet name and balance in
	 * uinfo.
	 */
	private class GetUserInfo extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Overwrites the shared pDialog field, which HttpAsyncTask also sets and dismisses.
			pDialog = new ProgressDialog(DebitTransferActivity.this);

			pDialog.setMessage("Please wait...");

			pDialog.setCancelable(false);

			pDialog.show();

		}

		@Override
		protected String doInBackground(String... urls) {
			return GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			if (pDialog.isShowing()){

				pDialog.dismiss();
			}

			String str = "";

			try {

				// Expects a JSON object with outlet_name and balance; on any parse error str stays
				// empty, so uinfo is cleared and a toast is shown.
				JSONObject jObject = new JSONObject(result);					  					 					 
				String outlet_name = jObject.getString("outlet_name");
				String balance = jObject.getString("balance");					
				String tab = "\n";
				// For example outlet_name "Shop A" and balance "120.50" show as two lines, "Shop
				// A" above "120.50".
				str += (outlet_name + tab + balance); 

			}   

			catch (Exception e){
				Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
			}

			uinfo.setText(str);   		  		 
		}



	}

	/**
	 * Submits the debit and shows the server's message field in an alert.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pDialog = new ProgressDialog(DebitTransferActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... urls) {

			return GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			if (pDialog.isShowing()){
				pDialog.dismiss();
			}

			String str = "";

			try {

				// A reply without a message string returns early after the toast, so the form
				// keeps its entries for another try.
				JSONObject jObject = new JSONObject(result);					  							 					 
				String oneObjectsItem = jObject.getString("message");				  

				str += oneObjectsItem;

			}   

			catch (Exception e){
				Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
				return;
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(
					DebitTransferActivity.this);
			alert.setTitle(getResources().getString(R.string.app_name));
			alert.setMessage(str);
			alert.setPositiveButton("OK", null);
			alert.show();
			// The form is cleared whenever a message is parsed, whether the server accepted the
			// debit or refused it.
			mob.setText("");
			ot.setText("");
			amt.setText("");
			rem.setText("");
		}
	}
}
