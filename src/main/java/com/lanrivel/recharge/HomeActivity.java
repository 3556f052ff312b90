/*
 * Builds the post-login home screen as a grid of tiles. The set of tiles depends on the stored
 * user type and on a comma-separated list of service codes, and tapping a tile opens the screen
 * for it. prepareList reads the "MyPrefs" preferences to fill two parallel lists of captions and
 * drawable ids, and onCreate hands both to a GridviewAdapter. The click listener repeats the same
 * conditions in the same order to turn a grid position back into a target activity. The last tile
 * posts the stored username and password to a logout URL on an AsyncTask, then clears the stored
 * user and ends the process.
 */
package com.lanrivel.recharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HomeActivity extends Activity {
    /**
     * Tile captions, index-aligned with listIcon. Both lists are rebuilt by prepareList and must
     * keep the same length and order, because the adapter and the click handler address them by
     * the same grid position.
     */
    private ArrayList<String> listLabel;
    private ArrayList<Integer> listIcon;
    private GridView gridView;
    private GridviewAdapter mAdapter;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of HttpAsyncTask; the field lets both
     * callbacks reach the same dialog.
     */
    private ProgressDialog pDialog;
    /**
     * Login name and password read from preferences in onCreate. GET sends them from the
     * background thread as form fields of the logout request. Either is null when its key was
     * never stored.
     */
    private String usr;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homegrid);
        // Requests HelloService to start each time this activity is created; startService on a
        // service that is already running delivers another start request rather than creating a
        // second instance.
        startService(new Intent(this, HelloService.class));
        // Must run before the adapter is built below, since it assigns listLabel and listIcon.
        prepareList();
        String MyPREFERENCES = "MyPrefs" ;
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);


        usr = sharedpreferences.getString("loginuser", null);
        pwd = sharedpreferences.getString("loginpwd", null);
        String appname = getResources().getString(R.string.app_name);
        // The title reads e.g. "AppName - agent01"; string concatenation turns a missing login
        // name into the text "null".
        setTitle(appname+" - "+usr);
        mAdapter = new GridviewAdapter(this, listLabel, listIcon);
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(mAdapter);

        // On selecting single grid item
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Maps a grid position back to its screen by replaying prepareList's conditions in the
            // same order. i starts at -1 and is incremented once for every tile prepareList would
            // have added, so i equals that tile's index when its check runs. Because i only grows,
            // at most one position test matches per click, and a position past the last tile opens
            // nothing. Any tile added, removed or reordered in prepareList needs the matching
            // change here.
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String MyPREFERENCES = "MyPrefs" ;

                SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

                // Preferences are read again on every click, so the mapping follows the values
                // current at click time. A null usertype_id makes Integer.parseInt throw, and a
                // null myservices makes split throw.
                String usertype_id = sharedpreferences.getString("usertype_id", null);
                String serviceastring = sharedpreferences.getString("myservices", null);
                // Codes are matched as whole comma-separated tokens. "1,11" splits to ["1","11"],
                // so contains("1") and contains("11") are both true, while "11" alone does not
                // satisfy contains("1"). Spaces are not trimmed, so " 2" does not match "2".
                String[] myss = serviceastring.split(",");

                int i=-1;

                // User type 2 never gets the tiles in this service group. The next block repeats
                // the same condition because service code 1 yields two tiles, Recharge and Special
                // Recharge, each taking its own position.
                if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("1"))
                {
                  i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, RechargeMobileActivity.class);
                        startActivity(intent);
                    }
                }

                if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("1"))
                {
                    i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, RechargeSTVActivity.class);
                        startActivity(intent);
                    }
                }
                if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("2"))
                {
                    i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, RechargeDTHActivity.class);
                        startActivity(intent);
                    }
                }
                if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("3"))
                {
                    i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, RechargePostpaidActivity.class);
                        startActivity(intent);
                    }
                }

                if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("11"))
                {
                    i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, RechargeLbillActivity.class);
                        startActivity(intent);
                    }
                }
                if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("8"))
                {
                    i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, RechargeInsuranceActivity.class);
                        startActivity(intent);
                    }
                }
                if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("9"))
                {
                    i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, RechargeGasActivity.class);
                        startActivity(intent);
                    }
                }
                if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("10"))
                {
                    i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, MoneyTransferMain.class);
                        startActivity(intent);
                    }
                }
                // Service code 6 yields two consecutive tiles, registration here and bill payment
                // in the next block, so i advances once in each.
                if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("6"))
                {
                    i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, CreateEbilluserActivity.class);
                        startActivity(intent);
                    }
                }

                if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("6"))
                {
                    i++;
                    if (position == i) {
                        Intent intent = new Intent(HomeActivity.this, RechargeEbillActivity.class);
                        startActivity(intent);
                    }
                }
                // The bulk SMS tiles depend only on service code 5, not on the user type. They
                // occupy two positions, so i advances twice inside this block.
                if(Arrays.asList(myss).contains("5"))
                {
                i++;
                    if (position == i) {
                        Intent intent = new Intent(HomeActivity.this,SendBulkSMSActivity.class);
                        startActivity(intent);
                    }
                    i++;
                if (position == i) {
                    Intent intent = new Intent(HomeActivity.this,BulkSMSListActivity.class);
                    startActivity(intent);
                }
                }





                // Payment Request and Balance Enquiry are shown to every user, so their positions
                // are counted without a condition.
                i++;
                if (position == i) {

                    Intent intent = new Intent(HomeActivity.this, PaymentRequestActivity.class);
                    startActivity(intent);
                }
                i++;
                if (position == i) {

                    Intent intent = new Intent(HomeActivity.this, BalanceCheckActivity.class);
                    startActivity(intent);
                }
                // Payment Transfer is counted only for user types other than 2 and 5; the revert
                // screen below is counted only for type 1.
                if((Integer.parseInt(usertype_id) != 2) && (Integer.parseInt(usertype_id) != 5)) {
                    i++;

                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, CreditTransferActivity.class);
                        startActivity(intent);
                    }
                }
                if(Integer.parseInt(usertype_id) == 1) {
                    i++;

                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, DebitTransferActivity.class);
                        startActivity(intent);
                    }
                }



                // Code 1 adds six history and complaint tiles for every user type, including type
                // 2, unlike the recharge tiles gated earlier.
                if (Arrays.asList(myss).contains("1")) {
                    i++;
                    if (position == i) {
                        Intent intent = new Intent(HomeActivity.this, RechargeListActivity.class);
                        startActivity(intent);
                    }
                    i++;
                    if (position == i) {
                        Intent intent = new Intent(HomeActivity.this, SearchHistoryActivity.class);
                        startActivity(intent);
                    }
                    i++;
                    if (position == i) {
                        Intent intent = new Intent(HomeActivity.this, ComplaintActivity.class);
                        startActivity(intent);
                    }
                    i++;
                    if (position == i) {
                        Intent intent = new Intent(HomeActivity.this, ComplaintStatusActivity.class);
                        startActivity(intent);
                    }
                    i++;
                    if (position == i) {
                        Intent intent = new Intent(HomeActivity.this, ComplaintListActivity.class);
                        startActivity(intent);
                    }
                    i++;
                    if (position == i) {
                        Intent intent = new Intent(HomeActivity.this, SearchMobileActivity.class);
                        startActivity(intent);
                    }
                }



                if((Integer.parseInt(usertype_id) != 2) && (Integer.parseInt(usertype_id) != 5)) {
                    i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, CreateUserActivity.class);
                        startActivity(intent);
                    }
                }
                i++;
                if (position == i) {

                    Intent intent = new Intent(HomeActivity.this, CreditList.class);
                    startActivity(intent);
                }
                i++;
                if (position == i) {

                    Intent intent = new Intent(HomeActivity.this, DebitList.class);
                    startActivity(intent);
                }
                // The package and commission set-up tiles are counted together, only for user
                // types other than 2 and 5, matching the three labels in prepareList.
                if((Integer.parseInt(usertype_id) != 2) && (Integer.parseInt(usertype_id) != 5)) {
                    i++;

                    if (position == i) {
                        Intent intent = new Intent(HomeActivity.this, CreatePackageActivity.class);
                        startActivity(intent);
                    }
                    i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, SearchPackageActivity.class);
                        startActivity(intent);
                    }
                    i++;
                    if (position == i) {
                        Intent intent = new Intent(HomeActivity.this, SetCommissionActivity.class);
                        startActivity(intent);
                    }
                }
                // Service code 7 yields two tiles, Web Packages and then Order Website, each gated
                // again by the user type.
                if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("7"))
                {
                    i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, WebPackagesActivity.class);
                        startActivity(intent);
                    }
                }

                if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("7"))
                {
                    i++;
                    if (position == i) {

                        Intent intent = new Intent(HomeActivity.this, RechargeWebsiteActivity.class);
                        startActivity(intent);
                    }
                }
                i++;
                if (position == i) {

                    Intent intent = new Intent(HomeActivity.this,CommissionSlabeActivity.class);
                    startActivity(intent);
                }

                i++;
                if (position == i) {

                    Intent intent = new Intent(HomeActivity.this,ChangePasswordActivity.class);
                    startActivity(intent);
                }
                i++;
                if (position == i) {

                    Intent intent = new Intent(HomeActivity.this,AboutActivity.class);
                    startActivity(intent);
                }
                // The final tile, labelled Exit, opens no activity and starts the logout request
                // instead. Worked example: usertype_id "2" and myservices "1" give fourteen tiles.
                // Payment Request is at 0 and Balance Enquiry at 1, the six code-1 tiles fill 2 to
                // 7, and Credit and Debit List sit at 8 and 9. My Commission, Change Password,
                // About Us and Exit follow at 10 to 13, so tapping position 13 reaches this
                // branch.
                i++;
                if (position == i) {
                    String siteurl = getResources().getString(R.string.site_name);
                    // Forms an https URL on the host named by the site_name string resource, with
                    // path /Android/LogOut.php; the request itself runs off the UI thread through
                    // HttpAsyncTask.
                    String req_url = String.format("https://%s/Android/LogOut.php", siteurl);
                    new HttpAsyncTask().execute(req_url);

                }


            }
        });
    }
    /**
     * Returns true only when an active network exists and reports itself connected;
     * getActiveNetworkInfo returns null when there is no active network, which gives false here.
     */
    public boolean isConnected()
    {
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected())? true : false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastActivity", getClass().getName());
        editor.commit();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds listLabel and listIcon from the stored user type and service codes. Each condition is
     * applied twice, once per list, in the same order, so index k of one list matches index k of
     * the other. The click handler in onCreate depends on this exact order. Both usertype_id and
     * myservices must be present, since a null value makes Integer.parseInt or split throw.
     */
    public void prepareList() {



        String MyPREFERENCES = "MyPrefs" ;

        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        String usertype_id = sharedpreferences.getString("usertype_id", null);
        String serviceastring = sharedpreferences.getString("myservices", null);
        String[] myss = serviceastring.split(",");

        listLabel = new ArrayList<>();

        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("1"))
        {
            listLabel.add("Recharge");
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("1"))
        {
            listLabel.add("Special Recharge");
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("2"))
        {
            listLabel.add("DTH");
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("3"))
        {
            listLabel.add("Postpaid Bills");
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("11"))
        {
            listLabel.add("Light Bill");
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("8"))
        {
            listLabel.add("Insurance");
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("9"))
        {
            listLabel.add("Gas");
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("10"))
        {
            listLabel.add("Money Transfer");
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("6"))
        {
            listLabel.add("Lightbill Register");
        }

        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("6"))
        {
            listLabel.add("Light Bill Pay");
        }


        // Bulk SMS is gated only by code 5; most of the other service-code blocks also exclude
        // user type 2.
        if(Arrays.asList(myss).contains("5"))
        {
            listLabel.add("Bulk SMS");
            listLabel.add("Bulk SMS Report");
        }

        listLabel.add("Payment Request");

        listLabel.add("Balance Enquiry");
        if((Integer.parseInt(usertype_id) != 2)&& (Integer.parseInt(usertype_id) != 5))
        {
        listLabel.add("Payment Transfer");
        }
        // Revert Payment appears only for user type 1.
        if(Integer.parseInt(usertype_id) == 1)
        {
            listLabel.add("Revert Payment");
        }

        if (Arrays.asList(myss).contains("1"))
        {
            listLabel.add("Last 10 Transaction");
            listLabel.add("Recharge History");
            listLabel.add("Complaint");
            listLabel.add("Complaint Status");
            listLabel.add("Last 10 Dispute");
            listLabel.add("Search Recharge");
        }
        if((Integer.parseInt(usertype_id) != 2)&& (Integer.parseInt(usertype_id) != 5))
        {
            listLabel.add("Create User");

        }
        listLabel.add("Credit List");
        listLabel.add("Debit List");
        if((Integer.parseInt(usertype_id) != 2)&& (Integer.parseInt(usertype_id) != 5))
        {
        listLabel.add("Create Package");
        listLabel.add("Search Package");
        listLabel.add("Set Commission");
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("7"))
        {
            listLabel.add("Web Packages");
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("7"))
        {
            listLabel.add("Order Website");
        }
        listLabel.add("My Commission");
        listLabel.add("Change Password");
        listLabel.add("About Us");



        // Exit is always the last caption, which the click handler turns into the logout request.
        listLabel.add("Exit");

        // Icons are added under the very same conditions and in the same order as the captions
        // above. An entry added to one list without the other would shift every later icon against
        // its caption.
        listIcon = new ArrayList<>();

        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("1"))
        {
            listIcon.add(R.drawable.recharge);
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("1"))
        {
            listIcon.add(R.drawable.specialrecharge);
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("2"))
        {
            listIcon.add(R.drawable.dth);
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("3"))
        {
            listIcon.add(R.drawable.iconpostpaid);
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("11"))
        {
            listIcon.add(R.drawable.electricity);
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("8"))
        {
            listIcon.add(R.drawable.insurance);
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("9"))
        {
            listIcon.add(R.drawable.gas);
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("10"))
        {
            listIcon.add(R.drawable.sendmoney);
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("6"))
        {
            listIcon.add(R.drawable.electricity);
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("6"))
        {
            listIcon.add(R.drawable.electricity);
        }

        if(Arrays.asList(myss).contains("5"))
        {
            listIcon.add(R.drawable.bulksms2);
            listIcon.add(R.drawable.bulksms);
        }

        listIcon.add(R.drawable.rechargeinquiry);
        listIcon.add(R.drawable.balanceinquiry);
        if((Integer.parseInt(usertype_id) != 2)&& (Integer.parseInt(usertype_id) != 5))
        {
        listIcon.add(R.drawable.paymenttransfer);
        }
        if(Integer.parseInt(usertype_id) == 1)
        {
            listIcon.add(R.drawable.paymentrevart);
        }
        if (Arrays.asList(myss).contains("1"))
        {
            listIcon.add(R.drawable.lasttentransaction);
            listIcon.add(R.drawable.recharge);
            listIcon.add(R.drawable.complaint);
            listIcon.add(R.drawable.complaintstatus);
            listIcon.add(R.drawable.lasttentransaction);
            listIcon.add(R.drawable.searchmobileno);
        }
        if((Integer.parseInt(usertype_id) != 2)&& (Integer.parseInt(usertype_id) != 5))
        {
            listIcon.add(R.drawable.createuser);
        }
        listIcon.add(R.drawable.creditlist);
        listIcon.add(R.drawable.debitlist);
        if((Integer.parseInt(usertype_id) != 2)&& (Integer.parseInt(usertype_id) != 5))
        {
        listIcon.add(R.drawable.createpackage);
        listIcon.add(R.drawable.package2);
        listIcon.add(R.drawable.setcommission);
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("7"))
        {
            listIcon.add(R.drawable.website);
        }
        if((Integer.parseInt(usertype_id) != 2) && Arrays.asList(myss).contains("7"))
        {
            listIcon.add(R.drawable.website);
        }
        listIcon.add(R.drawable.commisionicon);
        listIcon.add(R.drawable.forgotpassword);
        listIcon.add(R.drawable.logo_small);
        listIcon.add(R.drawable.exit);

    }
    /**
     * Sends an HTTP POST to url with form-encoded fields and returns the response body as one
     * string. Any exception is logged under the InputStream tag, and the method then returns the
     * empty string. A response whose entity content is null yields "Did not work!". This method is
     * called from the worker thread of HttpAsyncTask.
     */
    public String GET(String url) {
        InputStream inputStream = null;
        String result="";
        HttpResponse httpResponse = null;
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make POST request to the given URL
            HttpPost httppost = new HttpPost(url);

            // Add your data
            try {
                // The form carries three fields, in order: username, password and the fixed pair
                // submit=Submit.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("username", usr));
                nameValuePairs.add(new BasicNameValuePair("password",pwd));
                nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Execute HTTP Post Request
                httpResponse = httpclient.execute(httppost);

            } catch (ClientProtocolException e) {
                // Both catches rethrow unchanged, so network and protocol errors skip reading the
                // response, end in the outer handler and leave result empty.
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
            // Releases the client's connections; this line is reached only when every step above
            // completed without an exception.
            httpclient.getConnectionManager().shutdown();

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }
    /**
     * Reads every line and joins them with no separator, dropping line terminators, so a body
     * "ok\nbye" becomes "okbye". It decodes with the platform default charset and closes the
     * stream after the last line. An IOException while reading propagates to GET, which logs it.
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
     * Runs the logout request. onPreExecute shows a blocking dialog on the UI thread, and
     * doInBackground calls GET on a worker thread with only the first URL argument. Back on the UI
     * thread, onPostExecute closes the dialog and shuts the app down.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(HomeActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so Back cannot dismiss the dialog while the request is in flight.
            pDialog.setCancelable(false);
            pDialog.show();

        }
        @Override
        protected String doInBackground(String... urls) {

            return GET(urls[0]);
        }
        // Clears the stored login user and exits the app after the logout request.
        @Override
        protected void onPostExecute(String result) {
            // The result of GET is not examined, so the local logout below happens whether the
            // server call succeeded, failed or returned an empty string.
            if (pDialog.isShowing())
                pDialog.dismiss();

            String MyPREFERENCES = "MyPrefs" ;

            SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // Overwrites loginuser with an empty string rather than removing the key; loginpwd and
            // the other keys stay stored.
            editor.putString("loginuser","");
            editor.commit();
            finish();
            // Terminates the whole process right after finish() has been requested.
            System.exit(0);


        }
    }
}
