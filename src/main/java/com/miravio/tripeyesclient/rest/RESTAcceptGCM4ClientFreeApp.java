/*
 * Posts the first JSON object of an array to the AcceptGCM4ClientFreeApp resource under a base URL
 * and returns the reply body as a string. The static execute creates an AndroidHttpClient only for
 * its parameters and timeouts. It sends through a DefaultHttpClient made from those parameters,
 * then shuts both down before returning. A 200 or 201 body comes back as text, and every failure
 * is caught and turned into the literal "Error". onPostExecuteReturn only logs a result it is
 * handed.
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

public class RESTAcceptGCM4ClientFreeApp {



	public static String execute(String URL,JSONArray jsonmain){
		String responseString = null;

		AndroidHttpClient client = AndroidHttpClient.newInstance("RESTAcceptGCM4ClientFreeApp");
		HttpParams myParams =client.getParams();
		// Timeouts are in milliseconds: 20 000 for opening the connection and 60 000 for waiting
		// on data between reads.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20*1000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60*1000);

		HttpClient httpclient = new DefaultHttpClient(myParams);
		try {

			String completeURL = URL +"/resources/"+
				    "AcceptGCM4ClientFreeApp";
			HttpPost postmethod=new HttpPost(completeURL); 

			HttpResponse response = null;
			// Only element 0 is sent; an empty array or a non-object first element throws
			// JSONException, which the last catch turns into "Error".
			JSONObject json = jsonmain.getJSONObject(0);

			StringEntity se = new StringEntity(json.toString(), "UTF-8"); 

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
			               // Closing the content stream releases the connection before the
			               // IOException carries the reason phrase to the catch below.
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

		// Both clients are released after the catch blocks, so this runs on success and after
		// every caught exception.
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
