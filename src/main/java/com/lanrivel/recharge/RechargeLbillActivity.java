/*
 * Lets a logged-in user pay an electricity bill. An operator is picked from a spinner, the server
 * is asked which extra fields that operator needs, and the filled form is posted either for
 * payment or for an outstanding-amount lookup. Three AsyncTask subclasses share one pattern:
 * onPreExecute shows the shared pDialog, doInBackground calls GET, and onPostExecute dismisses the
 * dialog and parses the reply as JSON on the UI thread. GET chooses which form fields to post by
 * matching the request URL against the three endpoint URLs built from the site_name string
 * resource, so callers must build each URL with exactly the same format. The stored login name and
 * password are read once in onCreate and added to the payment and field-lookup requests.
 */
package com.lanrivel.recharge;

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
import android.view.LayoutInflater;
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

public class RechargeLbillActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener {

	/**
	 * Operator spinner. Its position 0 is the placeholder entry, which both validation and field
	 * loading treat as no choice.
	 */
	private Spinner sp;
	/**
	 * mob and amt hold the bill number and amount; val1, val2 and val3 hold the extra values whose
	 * labels GetFields fills in. All five are posted exactly as typed.
	 */
	private EditText mob,amt,val1,val2,val3;
	/**
	 * Rows wrapping val1, val2 and val3. They stay hidden until GetFields reports a non-empty
	 * label for them.
	 */
	private TableRow t1,t2,t3;
	private Button btnok,btncancel;
	private Button checkbal2;
	/**
	 * Preference file name. onPause writes to the same file through the literal "MyPrefs", so the
	 * two must stay equal.
	 */
	private String MyPREFERENCES = "MyPrefs";
    /**
     * Read from preferences in onCreate; each is null when its key was never stored.
     */
    private String usr,pwd;
	private boolean spenable = false;
    /**
     * Last position for which fields were fetched. It starts at 0, so the first real choice always
     * triggers a fetch, and it stops a repeat fetch when the same operator is reported again.
     */
    private int lastpos = 0;
    /**
     * One progress dialog shared by all three tasks. Each onPreExecute assigns a new dialog here,
     * and each onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    
	/**
	 * Wires views and listeners, loads the stored credentials and hides the three extra rows. A
	 * selection report for position 0 reaching onItemSelected is ignored there.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_lbill);

        sp = (Spinner)findViewById(R.id.provider);
        sp.setAdapter(new MyCustomAdapter(RechargeLbillActivity.this,R.layout.row, providers));
        sp.setOnItemSelectedListener(this);
        
        mob = (EditText)findViewById(R.id.mobileno);
        amt = (EditText)findViewById(R.id.amount);
        val1 = (EditText)findViewById(R.id.value1);
        val2 = (EditText)findViewById(R.id.value2);
        val3 = (EditText)findViewById(R.id.value3);
        btnok = (Button)findViewById(R.id.BTN_OK);
        btnok.setOnClickListener(this);
		checkbal2 = (Button)findViewById(R.id.checkbal2);
		checkbal2.setOnClickListener(this);
        btncancel = (Button)findViewById(R.id.BTN_CANCEL);
        btncancel.setOnClickListener(this);
        
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE); 
	    usr = sharedpreferences.getString("loginuser",null);
	    pwd = sharedpreferences.getString("loginpwd",null);        
        t1 = (TableRow)findViewById(R.id.row1);
        t2 = (TableRow)findViewById(R.id.row2);
        t3 = (TableRow)findViewById(R.id.row3);

        // INVISIBLE rather than GONE keeps the rows' space in the layout, so the form does not
        // shift when GetFields reveals them.
        t1.setVisibility(View.INVISIBLE);
        t2.setVisibility(View.INVISIBLE);
        t3.setVisibility(View.INVISIBLE);
	}
	
		  /**
		   * Entry order is the spinner order, and getCustomView indexes this array by position.
		   * Entry 0 must stay the placeholder, because onItemSelected and the OK check treat
		   * position 0 as no operator. The selected text itself, not its index, is posted as the
		   * operator value.
		   */
		  String[] providers = {
					"Select Operator",
					"Uttar Gujarat","Torrent","Madhya Gujarat","Paschim Gujarat","Dakshin Gujarat",
					"Ajmer Vidyut Vitran Nigam - Rajasthan","BESCOM - Bengaluru","BEST Undertaking - Mumbai",
					"BSES Rajdhani - Delhi","BSES Yamuna - Delhi","CESC - West Bengal","CSEB - Chhattisgarh",
					"India Power","Jaipur Vidyut Vitran Nigam - Rajasthan","Jamshedpur Utilities & Services (JUSCO)",
					"Jodhpur Vidyut Vitran Nigam - Rajasthan","Madhya Kshetra Vitaran - Madhya Pradesh",
					"MSEDC - Maharastra","Noida Power","Paschim Kshetra Vitaran - Madhya Pradesh",
					"Adani Electricity - Mumbai","Southern Power - Andhra Pradesh","Southern Power - Telangana",
					"Tamil Nadu Electricity Board","Tata Power - Delhi","North Bihar Power",
					"South Bihar Power","Assam Power Distribution - RAPDR","Assam Power Distribution - NON RAPDR",
					"Bharatpur Electricity","Bikaner Electricity","Chamundeshwari - CESCOM","Daman and Diu Electricity",
					"Dakshin Haryana Bijli","DNH Power Distribution","Eastern Power Distribution - Andhra Pradesh",
					"Gulbarga Electricity Supply","Hubli Electricity - HESCOM","Jharkhand Bijli Vitran - JBVNL",
					"Kota Electricity Distribution","Meghalaya Power Distribution","North Delhi - Tata Power",
					"Odisha Discoms","Punjab State Power - PSPCL","Rajasthan Vidyut Vitran","SNDL Nagpur",
					"Tripura State Electricity","TP Ajmer Distribution","Uttar Haryana Bijli",
					"Uttarakhand Power Corporation","UPPCL - Urban","UPPCL - Rural",
					"West Bengal State Electricity"
		    };	
	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                // Fetches field labels only for a real operator that differs from the last one
                // fetched. For example, choosing position 5 with lastpos 0 starts GetFields and
                // sets lastpos to 5, and a later report of position 5 does nothing.
                if (pos!=0 && lastpos!=pos) {
                	GetFields ht=new GetFields();
        			String siteurl=this.getResources().getString(R.string.site_name);
        			String req_url=String.format("https://%s/Android/getfields.php",siteurl);
        			ht.execute(req_url);                
					// Set right after execute, before the reply arrives. A failed fetch is
					// therefore not retried for the same operator unless a different one is chosen
					// in between.
					lastpos = pos;
                }
				spenable = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Records this class's name under lastActivity each time the screen pauses; commit writes
	 * synchronously before onPause returns.
	 */
	protected void onPause() {
		super.onPause();
		
	     SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor = prefs.edit();
	     editor.putString("lastActivity", this.getClass().getName());
	     editor.commit();
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the button's visible text. The cast assumes only Buttons are registered
		// here, and a relabelled button would no longer match any branch.
		Button b=(Button)v;
		String buttonText = b.getText().toString();
		if (buttonText.equals("OK")) {
			String emsg="";
			String mobile=mob.getText().toString();
			String amount=amt.getText().toString();
			// Checks run in order and only the first problem is reported. For example, an empty
			// number and an empty amount yield just "Provide Recharge Number".
			if (mobile.equals(""))
				emsg="Provide Recharge Number";	
			else if (amount.equals(""))
				emsg="Provide Amount";	
			else if (sp.getSelectedItemPosition()==0)
				emsg="Select Operator";
			// emsg stays the empty literal only when every check passed, and only then does the
			// payment request start.
			if (emsg=="") {
				    HttpAsyncTask ht=new HttpAsyncTask();
	        		String siteurl=this.getResources().getString(R.string.site_name);
	        		// This URL must equal the one GET compares against, or no form fields are
	        		// posted.
	        		String req_url=String.format("https://%s/Android/RechargeNew.php",siteurl);
	        		ht.execute(req_url);
			}	
			else
				Toast.makeText(getBaseContext(),emsg, Toast.LENGTH_LONG).show();
		} 
		else	if (buttonText.equals("Check Outstanding")) {
			    // No checks precede this request, so whatever the fields and spinner hold is
			    // posted, including the placeholder entry. The reply fills the amount field.
			    CheckOutstanding ht=new CheckOutstanding();
			    String siteurl=this.getResources().getString(R.string.site_name);
				String req_url=String.format("https://%s/Android/check-outstanding.php",siteurl);	
				ht.execute(req_url);
			    
		} else 	if (buttonText.equals("Cancel")) {
			// Cancel behaves like the back key.
			onBackPressed(); 
		}
	}

	/**
	 * Reports a menu without inflating any items into it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The settings item is consumed without action; any other id goes to the default handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on a worker thread, called from each task's doInBackground. It posts a form whose
	 * fields depend on which endpoint url names, reads the whole reply as one string and returns
	 * it. Any exception is logged and swallowed, leaving the result as the initial empty string.
	 * The callers' JSON parsing rejects that string and reports it as a failed request.
	 */
	public String GET(String url){   
    	InputStream inputStream = null;
    	HttpResponse httpResponse = null;
    	String result = "";
    	
    	try {
    	    // create HttpClient
    	    HttpClient httpclient = new DefaultHttpClient();
    	    HttpPost httppost = new HttpPost(url);
            try {
            	// Rebuilding each endpoint URL with the callers' format is what selects the field
            	// set. A url matching none of the three is posted with no body.
            	String siteurl=this.getResources().getString(R.string.site_name);
            	if (url.equals(String.format("https://%s/Android/RechargeNew.php",siteurl))) {
        	        // The 10 is only the list's initial capacity.
        	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
        	        nameValuePairs.add(new BasicNameValuePair("username",usr)); 
        	        nameValuePairs.add(new BasicNameValuePair("password",pwd));
        	        // The operator is sent as the spinner's text, not as its position.
        	        nameValuePairs.add(new BasicNameValuePair("operator",sp.getSelectedItem().toString())); 
        	        // circle_id is always sent as "*".
        	        nameValuePairs.add(new BasicNameValuePair("circle_id","*"));
        	        nameValuePairs.add(new BasicNameValuePair("mobileno",mob.getText().toString()));
        	        nameValuePairs.add(new BasicNameValuePair("amount",amt.getText().toString()));
        	        nameValuePairs.add(new BasicNameValuePair("value1",val1.getText().toString()));
        	        nameValuePairs.add(new BasicNameValuePair("value2",val2.getText().toString()));
        	        nameValuePairs.add(new BasicNameValuePair("value3",val3.getText().toString()));
        	        nameValuePairs.add(new BasicNameValuePair("submit","Submit"));
    	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));            		
            	}
            	else if (url.equals(String.format("https://%s/Android/check-outstanding.php",siteurl))) {
        	        // The outstanding lookup sends no credentials and no amount. It sends only the
        	        // operator, the number and the three extra values.
        	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
        	        nameValuePairs.add(new BasicNameValuePair("operator",sp.getSelectedItem().toString())); 
        	        nameValuePairs.add(new BasicNameValuePair("mobileno",mob.getText().toString()));
        	        nameValuePairs.add(new BasicNameValuePair("value1",val1.getText().toString()));
        	        nameValuePairs.add(new BasicNameValuePair("value2",val2.getText().toString()));
        	        nameValuePairs.add(new BasicNameValuePair("value3",val3.getText().toString()));
        	        nameValuePairs.add(new BasicNameValuePair("submit","Submit"));
    	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));            		
            	}
            	else if (url.equals(String.format("https://%s/Android/getfields.php",siteurl))) {
        	        // The field lookup needs only the credentials and the operator.
        	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        	        nameValuePairs.add(new BasicNameValuePair("username",usr)); 
        	        nameValuePairs.add(new BasicNameValuePair("password",pwd));
        	        nameValuePairs.add(new BasicNameValuePair("operator",sp.getSelectedItem().toString())); 
        	        nameValuePairs.add(new BasicNameValuePair("submit","Submit"));
    	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            	}
	        		// Blocking network call. The two rethrows below only pass exceptions on to the
	        		// outer catch.
	        		httpResponse = httpclient.execute(httppost);
    	    } catch (ClientProtocolException e) {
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
    	    // Releases the client's connections. It is reached only when reading the reply
    	    // succeeded, because any exception jumps straight to the catch.
    	    httpclient.getConnectionManager().shutdown();
    	} catch (Exception e) {
    	     // String.valueOf turns a null message into the text "null".
    	     Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
    	}
    	return result;
    }    
	
    /**
     * Joins the lines with their line breaks removed. For example, a reply arriving as the lines
     * ab and cd becomes abcd, which is harmless for JSON because breaks between tokens are not
     * needed.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String result = "";
        String line = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        // Closes the stream only after a full read. An IOException from readLine skips this and
        // propagates to GET's catch.
        inputStream.close();
        return result;

    }	
    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * returns null when there is no active network.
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
	 * Asks the server for the amount due and writes it into the amount field.
	 */
	private class CheckOutstanding extends AsyncTask<String, Void, String> {
        
    	@Override
		protected void onPreExecute() {
    		super.onPreExecute();
    		// Non-cancelable, so the user cannot dismiss the dialog; it stays up until
    		// onPostExecute dismisses it.
    		pDialog = new ProgressDialog(RechargeLbillActivity.this);
    		pDialog.setMessage("Please wait...");
    		pDialog.setCancelable(false);
    		pDialog.show();
		}
    	
    	@Override
	    protected String doInBackground(String... urls) {
            // Runs GET off the UI thread; urls[0] is the only argument used.
            return GET(urls[0]);
        }
    	
        @Override
        protected void onPostExecute(String result) {    
    		// Dismissed before parsing, so every outcome clears the dialog, including a failed
    		// parse.
    		if (pDialog.isShowing())
    			pDialog.dismiss();    		
    		try {
	    		// getString throws when either key is missing, so a reply lacking "error" or
	    		// "outstanding" ends in the failure toast with the amount unchanged. For example,
	    		// {"error":"","outstanding":"450"} puts 450 in the amount field and shows no
	    		// toast.
	    		JSONObject jObject = new JSONObject(result);
	  			String errormsg=jObject.getString("error");
	  			String outstanding=jObject.getString("outstanding");	  			
	  			// The amount is set before the error check. A reply carrying both an error text
	  			// and an outstanding value shows the error and still fills the amount.
	  			amt.setText(outstanding);
	  			if (!errormsg.equals("")) {
	  				Toast.makeText(getBaseContext(),errormsg, Toast.LENGTH_LONG).show();
	  			}
  			}
  		    catch (Exception e) {
  		    	Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
  		    	return;
  		    }            	
        }
    }
    
    
    
	/**
	 * Fetches up to three field labels for the chosen operator and shows the matching input rows.
	 */
	private class GetFields extends AsyncTask<String, Void, String> {
        
    	@Override
		protected void onPreExecute() {
    		super.onPreExecute();
    		// Same non-cancelable dialog as the other tasks, stored in the shared field.
    		pDialog = new ProgressDialog(RechargeLbillActivity.this);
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
    		if (pDialog.isShowing())
    			pDialog.dismiss();        	
    		try {
	    		// Each label decides its own row: a non-empty label shows the row and sets its
	    		// text, and an empty one hides it. For example, field1 "Label A" with field2 and
	    		// field3 empty shows row1 only and hides rows 2 and 3, even if a previous operator
	    		// had shown them.
	    		JSONObject jObject = new JSONObject(result);
	  			String field1=jObject.getString("field1");
	  			String field2=jObject.getString("field2");
	  			String field3=jObject.getString("field3");	  			
	  			if (!field1.equals("")) {
	  				t1.setVisibility(View.VISIBLE);
	  				TextView tt1 = (TextView)findViewById(R.id.field1);
	  				tt1.setText(field1);
	  			}
	  			else
	  				t1.setVisibility(View.INVISIBLE);
	  			if (!field2.equals("")) {
	  				t2.setVisibility(View.VISIBLE);
	  				TextView tt2 = (TextView)findViewById(R.id.field2);
	  				tt2.setText(field2);
	  			}
	  			else
	  				t2.setVisibility(View.INVISIBLE);
	  			if (!field3.equals("")) {
	  				t3.setVisibility(View.VISIBLE);
	  				TextView tt3 = (TextView)findViewById(R.id.field3);
	  				tt3.setText(field3);
	  			}
	  			else
	  				t3.setVisibility(View.INVISIBLE);
    		}
  		    catch (Exception e) {
  		    	// On a failed parse the rows keep whatever state the previous operator left them
  		    	// in.
  		    	Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
  		    	return;
  		    }            	
        }
    }
    
    
    /**
     * Spinner adapter that draws every operator row, open or closed, with a text label and an
     * icon.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
    	public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
    		super(context, textViewResourceId, objects);
    	}

    	@Override
    	public View getDropDownView(int position, View convertView,	ViewGroup parent) {
    		// This view starts when we click the spinner.
    		return getCustomView(position, convertView, parent);
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// This view is for the closed state of the spinner.
    		return getCustomView(position, convertView, parent);
    	}

    	/**
    	 * Ignores convertView and inflates a new row on every call, for both the closed spinner
    	 * and its drop-down.
    	 */
    	public View getCustomView(int position, View convertView,ViewGroup parent) {
    		LayoutInflater inflater = getLayoutInflater();
    		View row = inflater.inflate(R.layout.row, parent, false);
    		TextView label = (TextView) row.findViewById(R.id.weekofday);
    		label.setText(providers[position]);      
    		ImageView icon = (ImageView) row.findViewById(R.id.icon);
    		// The chained comparisons test providers[position] against the same literals the array
    		// holds, and the first match picks the drawable. An entry with no branch keeps
    		// whatever icon R.layout.row declares.
    		if (providers[position] == "Select Operator") {
    			icon.setImageResource(R.drawable.electricity);	
        	} else 	if (providers[position] == "Uttar Gujarat") {
    			icon.setImageResource(R.drawable.ugvcl);	
        	} else 	if (providers[position] == "Torrent") {
    			icon.setImageResource(R.drawable.torrent);	
        	} else 	if (providers[position] == "Madhya Gujarat") {
    			icon.setImageResource(R.drawable.mgvcl);	
        	} else 	if (providers[position] == "Paschim Gujarat") {
    			icon.setImageResource(R.drawable.pgvcl);	
        	} else 	if (providers[position] == "Dakshin Gujarat") {
    			icon.setImageResource(R.drawable.dgvcl);	
        	} else 	if (providers[position] == "Ajmer Vidyut Vitran Nigam - Rajasthan") {
    			icon.setImageResource(R.drawable.a106);	
        	} else 	if (providers[position] == "BESCOM - Bengaluru") {
    			icon.setImageResource(R.drawable.a107);	
        	} else 	if (providers[position] == "BEST Undertaking - Mumbai") {
    			icon.setImageResource(R.drawable.a108);	
        	} else 	if (providers[position] == "BSES Rajdhani - Delhi") {
    			icon.setImageResource(R.drawable.a109);	
        	} else 	if (providers[position] == "BSES Yamuna - Delhi") {
    			icon.setImageResource(R.drawable.a110);	
        	} else 	if (providers[position] == "CESC - West Bengal") {
    			icon.setImageResource(R.drawable.a111);	
        	} else 	if (providers[position] == "CSEB - Chhattisgarh") {
    			icon.setImageResource(R.drawable.a112);	
        	} else 	if (providers[position] == "India Power") {
    			icon.setImageResource(R.drawable.a113);	
        	} else 	if (providers[position] == "Jaipur Vidyut Vitran Nigam - Rajasthan") {
    			icon.setImageResource(R.drawable.a114);	
        	} else 	if (providers[position] == "Jamshedpur Utilities & Services (JUSCO)") {
    			icon.setImageResource(R.drawable.a115);	
        	} else 	if (providers[position] == "Jodhpur Vidyut Vitran Nigam - Rajasthan") {
    			icon.setImageResource(R.drawable.a116);	
        	} else 	if (providers[position] == "Madhya Kshetra Vitaran - Madhya Pradesh") {
    			icon.setImageResource(R.drawable.a117);	
        	} else 	if (providers[position] == "MSEDC - Maharastra") {
    			icon.setImageResource(R.drawable.a118);	
        	} else 	if (providers[position] == "Noida Power") {
    			icon.setImageResource(R.drawable.a119);	
        	} else 	if (providers[position] == "Paschim Kshetra Vitaran - Madhya Pradesh") {
    			icon.setImageResource(R.drawable.a120);	
        	} else 	if (providers[position] == "Adani Electricity - Mumbai") {
    			icon.setImageResource(R.drawable.a121);	
        	} else 	if (providers[position] == "Southern Power - Andhra Pradesh") {
    			icon.setImageResource(R.drawable.a122);	
        	} else 	if (providers[position] == "Southern Power - Telangana") {
    			icon.setImageResource(R.drawable.a123);	
        	} else 	if (providers[position] == "Tamil Nadu Electricity Board") {
    			icon.setImageResource(R.drawable.a124);	
        	} else 	if (providers[position] == "Tata Power - Delhi") {
    			icon.setImageResource(R.drawable.a125);	
        	} else 	if (providers[position] == "North Bihar Power") {
    			icon.setImageResource(R.drawable.a136);	
        	} else 	if (providers[position] == "Assam Power Distribution - RAPDR") {
    			icon.setImageResource(R.drawable.a137);	
        	} else 	if (providers[position] == "Assam Power Distribution - NON RAPDR") {
    			icon.setImageResource(R.drawable.a138);	
        	} else 	if (providers[position] == "Bharatpur Electricity") {
    			icon.setImageResource(R.drawable.a139);	
        	} else 	if (providers[position] == "Bikaner Electricity") {
    			icon.setImageResource(R.drawable.a140);	
        	} else 	if (providers[position] == "Chamundeshwari - CESCOM") {
    			icon.setImageResource(R.drawable.a141);	
        	} else 	if (providers[position] == "Daman and Diu Electricity") {
    			icon.setImageResource(R.drawable.a142);	
        	} else 	if (providers[position] == "Dakshin Haryana Bijli") {
    			icon.setImageResource(R.drawable.a143);	
        	} else 	if (providers[position] == "DNH Power Distribution") {
    			icon.setImageResource(R.drawable.a144);	
        	} else 	if (providers[position] == "Eastern Power Distribution - Andhra Pradesh") {
    			icon.setImageResource(R.drawable.a145);	
        	} else 	if (providers[position] == "Gulbarga Electricity Supply") {
    			icon.setImageResource(R.drawable.a146);	
        	} else 	if (providers[position] == "Hubli Electricity - HESCOM") {
    			icon.setImageResource(R.drawable.a147);	
        	} else 	if (providers[position] == "Jharkhand Bijli Vitran - JBVNL") {
    			icon.setImageResource(R.drawable.a148);	
        	} else 	if (providers[position] == "Kota Electricity Distribution") {
    			icon.setImageResource(R.drawable.a149);	
        	} else 	if (providers[position] == "Meghalaya Power Distribution") {
    			icon.setImageResource(R.drawable.a150);	
        	} else 	if (providers[position] == "North Delhi - Tata Power") {
    			icon.setImageResource(R.drawable.a151);	
        	} else 	if (providers[position] == "Odisha Discoms") {
    			icon.setImageResource(R.drawable.a152);	
        	} else 	if (providers[position] == "Punjab State Power - PSPCL") {
    			icon.setImageResource(R.drawable.pspcl);	
        	} else 	if (providers[position] == "Rajasthan Vidyut Vitran") {
    			icon.setImageResource(R.drawable.a154);	
        	} else 	if (providers[position] == "SNDL Nagpur") {
    			icon.setImageResource(R.drawable.a155);	
        	} else 	if (providers[position] == "Tripura State Electricity") {
    			icon.setImageResource(R.drawable.a156);	
        	} else 	if (providers[position] == "TP Ajmer Distribution") {
    			icon.setImageResource(R.drawable.a157);	
        	} else 	if (providers[position] == "Uttar Haryana Bijli") {
    			icon.setImageResource(R.drawable.a158);	
        	} else 	if (providers[position] == "Uttarakhand Power Corporation") {
    			icon.setImageResource(R.drawable.a159);	
        	} else 	if (providers[position] == "UPPCL - Urban") {
    			icon.setImageResource(R.drawable.a160);	
        	} else 	if (providers[position] == "UPPCL - Rural") {
    			icon.setImageResource(R.drawable.a161);	
        	} else 	if (providers[position] == "West Bengal State Electricity") {
    			icon.setImageResource(R.drawable.a162);	
        	} else 	if (providers[position] == "South Bihar Power") {
    			icon.setImageResource(R.drawable.a169);	
        	}      
    		return row;
    	}

    }	
    
	/**
	 * Posts the payment and shows the server's message in a dialog.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        
    	@Override
		protected void onPreExecute() {
    		super.onPreExecute();
    		pDialog = new ProgressDialog(RechargeLbillActivity.this);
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
        	// Dismissed first, so the progress dialog is gone before either the failure toast or
        	// the result dialog appears.
        	if (pDialog.isShowing())
        		pDialog.dismiss();
        	String msg="";
        	try {
	    		// Only "message" is read. A reply that is not JSON or lacks that key ends in the
	    		// failure toast and returns before the reset, so the typed values remain for
	    		// another try.
	    		JSONObject jObject = new JSONObject(result);
	  			String oneObjectsItem = jObject.getString("message");
	  			msg+=oneObjectsItem;
  			  }
  		    catch (Exception e) {
  		    	Toast.makeText(getBaseContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
  		    	return;
  		    }  		        	
	        // The dialog's OK button has no handler; it only closes the dialog.
	        AlertDialog.Builder alert = new AlertDialog.Builder(RechargeLbillActivity.this);
	        alert.setTitle(getResources().getString(R.string.app_name));
	    	alert.setMessage(msg);
	    	alert.setPositiveButton("OK",null);
	        alert.show();	        
	        // Resetting the selection to 0 clears the operator but leaves lastpos as it was.
	        // Picking the same operator again therefore keeps the rows already shown, without a
	        // new fetch.
	        sp.setSelection(0);
	        mob.setText("");
	        amt.setText("");
	        // The extra values are cleared, but their rows keep their visibility and labels.
	        val1.setText("");
	        val2.setText("");
	        val3.setText("");
        }
    }

}
