package com.lanrivel.recharge;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServiceHandler {

	/**
	 * Sends the params to the url and returns the answer's body, or null when the call fails.
	 * method: 1, a form POST, the one way the service's endpoints take.
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse httpResponse = httpclient.execute(httppost);
			String body = EntityUtils.toString(httpResponse.getEntity());
			// The client is shut down only after the body is read, because the entity streams from
			// its connection.
			httpclient.getConnectionManager().shutdown();
			return body;
		} catch (IOException e) {
			// String.valueOf keeps a null message from reaching Log.e, which throws on a null
			// message.
			Log.e("ServiceHandler", String.valueOf(e.getLocalizedMessage()));
			return null;
		}
	}
}
