/*
 * Submits a promo code check by posting the first JSON object of an array to
 * ApplyCouponClientFreeApp under a base URL, and returns the server's reply text. Each call
 * creates and shuts down its own pair of HTTP clients, so no connection or state is shared between
 * calls. Only a 200 or 201 reply is read. Other statuses and all exceptions collapse into the
 * string "Error".
 */
package com.miravio.tripeyesclient.rest;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class RESTCheckPromoCode {



	public static String execute(String URL,JSONArray jsono){
		String responseString = null;

		AndroidHttpClient client = AndroidHttpClient.newInstance("RESTCheckPromoCode");
		HttpParams myParams =client.getParams();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20*1000);
		// 20 s to connect and 60 s of read inactivity, set before the DefaultHttpClient below is
		// built from these parameters.
		HttpConnectionParams.setSoTimeout(client.getParams(), 60*1000);

		HttpClient httpclient = new DefaultHttpClient(myParams);
		try {

			String myURL = URL+"/resources/"+
				    "ApplyCouponClientFreeApp";

			HttpPost postmethod=new HttpPost(myURL); 

			HttpResponse response = null;
			JSONObject jObj = jsono.getJSONObject(0);

			// The entity is encoded as UTF-8; the Content-type header added below is what labels
			// it as JSON.
			StringEntity se = new StringEntity(jObj.toString(), "UTF-8"); 

			postmethod.setEntity(se);
			postmethod.addHeader("Accept", "application/json");
			postmethod.addHeader("Content-type", "application/json");

			try {
				response = httpclient.execute(postmethod); 
				} catch (ClassCastException e) {
					e.printStackTrace();
					responseString = "Error";
				}
				if(response!=null){
					StatusLine statusLine = response.getStatusLine();

					// 201 and 200 are read the same way, by copying the whole entity into memory
					// and converting it to a String.
					if(statusLine.getStatusCode() == HttpStatus.SC_CREATED){
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						out.close();
						responseString = out.toString();      	

					} else{
						if(statusLine.getStatusCode() == HttpStatus.SC_OK){

			                ByteArrayOutputStream out = new ByteArrayOutputStream();
			                response.getEntity().writeTo(out);
			                out.close();
			                responseString = out.toString();
			          } else {

			               // For any other status the body is discarded, and the reason phrase
			               // becomes the message of an IOException caught a few lines down.
			               response.getEntity().getContent().close();
			               throw new IOException(statusLine.getReasonPhrase());
			          }
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			responseString = "Error";
		} catch (IOException e) {
			e.printStackTrace();
			responseString = "Error";
		} catch (Exception e) {
			e.printStackTrace();
			responseString = "Error";
		}

		client.close();
		httpclient.getConnectionManager().shutdown();
		return responseString;
	}

	 public void onPostExecuteReturn(String result) {
	   	     	// Write to log the output
				Log.i("ClientDeviceRegistration", String.valueOf(result));
				Log.e("ClientDeviceRegistration", String.valueOf(result));
			}

}
