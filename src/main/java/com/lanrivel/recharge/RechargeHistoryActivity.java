/*
 * Shows one user's recharge history for a date passed in the launching intent. onCreate builds the
 * endpoint URL, reads the username from shared preferences and starts GetHistory. That task posts
 * both values through ServiceHandler on a background thread and turns the JSON array reply into
 * string maps behind a header row of column titles. On the UI thread, it binds those maps to
 * history_item views with SimpleAdapter.
 */
package com.lanrivel.recharge;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistoryActivity extends ListActivity {
	// URL to get the history JSON
	private static String url = "";
	// JSON Node names
	private static final String REC_ID = "rec_id";
	/**
	 * Each constant serves both as the JSON key read from a record and as the map key
	 * SimpleAdapter binds to a view.
	 */
	private static final String REQ_DATE = "request_dt";
	private static final String OPERATOR = "operator_name";
	private static final String MOBILE = "recharge_no";
	private static final String AMOUNT = "amount";
	private static final String STATUS = "status";
	private static final String COMMISSION = "commission";
	/**
	 * Read from main_op_id and shown under the TransactionID heading.
	 */
	private static final String CLOSING = "main_op_id";
	// history JSONArray
	JSONArray records = null;
	// Hashmap for ListView
	ArrayList<HashMap<String, String>> recordList;
	private String usr, rec_date;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_history_list);
		String siteurl = getResources().getString(R.string.site_name);
		// Assigned on each create before the task that reads it starts.
		url = String.format("https://%s/Android/display_history.php", siteurl);
		String MyPREFERENCES = "MyPrefs";
		SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		usr = sharedpreferences.getString("loginuser", null);
		Bundle myBundle = getIntent().getExtras();
		// The launching intent must carry extras; rec_date is null if that key is absent.
		rec_date = myBundle.getString("rec_date");
		recordList = new ArrayList<HashMap<String, String>>();
		ListView lv = getListView();
		// Listview on item click listener
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// Calling async task to get json
		new GetHistory().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastActivity", this.getClass().getName());
		editor.commit();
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
	 * Async task class to get json by making HTTP call
	 * */
	private class GetHistory extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(RechargeHistoryActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", usr));
			nameValuePairs.add(new BasicNameValuePair("rec_date", rec_date));
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, 1, nameValuePairs);
			Log.d("Response: ", "> " + jsonStr);
			if (jsonStr != null) {
				try {
					// The reply must be a top-level JSON array; anything else throws and the list
					// keeps only what was added so far.
					records = new JSONArray(jsonStr);
					// header row
					HashMap<String, String> header = new HashMap<String, String>();
					// The header is stored like a record, so it renders as the first list item in
					// the same layout as the data rows.
					header.put(REC_ID, "ID");
					header.put(REQ_DATE, "Date");
					header.put(OPERATOR, "Operator");
					header.put(MOBILE, "Mobileno");
					header.put(AMOUNT, "Amount");
					header.put(STATUS, "Status");
					header.put(COMMISSION, "Commission");
					header.put(CLOSING, "TransactionID");
					// adding the header to the record list
					recordList.add(header);

					// looping through all records
					for (int i = 0; i < records.length(); i++) {
						// getString throws if any of the eight keys is missing. Records added
						// before the bad one remain and later ones are dropped.
						JSONObject c = records.getJSONObject(i);
						String rec_id = c.getString(REC_ID);
						String req_date = c.getString(REQ_DATE);
						String operator = c.getString(OPERATOR);
						String mobile = c.getString(MOBILE);
						String amount = c.getString(AMOUNT);
						String status = c.getString(STATUS);
						String commission = c.getString(COMMISSION);
						String closing = c.getString(CLOSING);
						// tmp hashmap for single record
						HashMap<String, String> record = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						record.put(REC_ID, rec_id);
						record.put(REQ_DATE, req_date);
						record.put(OPERATOR, operator);
						record.put(MOBILE, mobile);
						record.put(AMOUNT, amount);
						record.put(STATUS, status);
						record.put(COMMISSION, commission);
						record.put(CLOSING, closing);
						// adding record to record list
						recordList.add(record);
					}
				} catch (JSONException e) {
					// The header and any earlier records stay in the list and are still shown.
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread only after doInBackground has finished filling recordList, so
			// the list is read without further locking.
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();

			// Updating parsed JSON data into ListView
			ListAdapter adapter = new SimpleAdapter(RechargeHistoryActivity.this, recordList, R.layout.history_item,
					new String[] { REC_ID, REQ_DATE, OPERATOR, MOBILE, AMOUNT, STATUS, COMMISSION, CLOSING },
					new int[] { R.id.rec_id, R.id.req_date, R.id.operator, R.id.mobile, R.id.amount, R.id.status,
							R.id.commission, R.id.closing });

			// If the request failed, this binds an empty list and the screen shows no rows at all.
			setListAdapter(adapter);
		}
	}
}
