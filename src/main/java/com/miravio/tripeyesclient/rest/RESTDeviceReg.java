/*
 * Registers a client device by posting the first JSON object of an array to
 * RegClientFreeAppWIthUsrPsswd under a base URL, and returns the reply as text. execute sets
 * connect and read timeouts on an AndroidHttpClient's parameters and sends with a
 * DefaultHttpClient built from them. It then closes the first client and shuts down the second's
 * connection manager. A 200 or 201 body is returned as-is, and anything else gives "Error".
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

public class RESTDeviceReg {



	public static String execute(String URL,JSONArray jsono){
		String responseString = null;

		AndroidHttpClient client = AndroidHttpClient.newInstance("RESTDeviceReg");
		HttpParams myParams =client.getParams();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20*1000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60*1000);

		HttpClient httpclient = new DefaultHttpClient(myParams);
		try {

			String myURL = URL+"/resources/"+"RegClientFreeAppWIthUsrPsswd";

			HttpPost postmethod=new HttpPost(myURL); 
			HttpResponse response = null;


			// Elements after index 0 are ignored; a null array throws a NullPointerException,
			// which the generic catch also maps to "Error".
			JSONObject jObj = jsono.getJSONObject(0);



			StringEntity se = new StringEntity(jObj.toString(), "UTF-8"); 

			postmethod.setEntity(se);
			postmethod.addHeader("Accept", "application/json");
			postmethod.addHeader("Content-type", "application/json");

			try {
				// A ClassCastException from execute is handled here and leaves response null;
				// other failures propagate to the outer catches.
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

		// Reached after every caught exception as well as on success, since none of the catches
		// rethrow.
		client.close();
		httpclient.getConnectionManager().shutdown();
		return responseString;
	}

	 /**
	  * Logs the same value at both info and error level under one tag; a null result is logged as
	  * the text null.
	  */
	 public void onPostExecuteReturn(String result) {
	   	     	// Write to log the output
				Log.i("ClientDeviceRegistration", String.valueOf(result));
				Log.e("ClientDeviceRegistration", String.valueOf(result));
			}

}
