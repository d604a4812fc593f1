/*
 * Sends a version-check request by posting the first object of the given JSON array to
 * GetVersionFreeApp under the base URL, and returns the server's reply as raw text. An
 * AndroidHttpClient is created only to supply parameters carrying the timeouts, and the request
 * itself goes through a DefaultHttpClient built on them. Statuses 200 and 201 yield the body. Any
 * other status and any exception yield "Error", so callers must check for that string.
 * onPostExecuteReturn writes a result to the log.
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

public class RESTCheckAppVersion {



	public static String execute(String URL,JSONArray jsono){
		String responseString = null;

		AndroidHttpClient client = AndroidHttpClient.newInstance("RESTCheckAppVersion");
		HttpParams myParams =client.getParams();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20*1000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60*1000);

		HttpClient httpclient = new DefaultHttpClient(myParams);
		try {

			// The base is joined with no separator check, so a base ending in "/" produces a
			// double slash before resources.
			String myURL = URL+"/resources/"+"GetVersionFreeApp";

			HttpPost postmethod=new HttpPost(myURL); 
			HttpResponse response = null;

			JSONObject jObj = jsono.getJSONObject(0);

			StringEntity se = new StringEntity(jObj.toString(), "UTF-8"); 

			postmethod.setEntity(se);
			postmethod.addHeader("Accept", "application/json");
			postmethod.addHeader("Content-type", "application/json");

			try {
				response = httpclient.execute(postmethod); 
				} catch (ClassCastException e) {
					e.printStackTrace();
					// Response stays null here, so the status handling below is skipped and
					// "Error" is what returns.
					responseString = "Error";
				}
				if(response!=null){
					StatusLine statusLine = response.getStatusLine();

					if(statusLine.getStatusCode() == HttpStatus.SC_CREATED){
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						out.close();
						// ByteArrayOutputStream.toString decodes with the platform default
						// charset, not the UTF-8 used for the request body.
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

		client.close();
		httpclient.getConnectionManager().shutdown();
		return responseString;
	}

	 /**
	  * String.valueOf prints a null result as "null"; the same text is logged at info and at error
	  * level.
	  */
	 public void onPostExecuteReturn(String result) {
	   	     	// Write to log the output
				Log.i("ClientDeviceRegistration", String.valueOf(result));
				Log.e("ClientDeviceRegistration", String.valueOf(result));
			}

}
