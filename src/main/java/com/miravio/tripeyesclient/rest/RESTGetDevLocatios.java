/*
 * Posts the first object of a JSON array to GetAllVehiclesClientFreeApp under a base URL and
 * returns the reply text unparsed. The request runs synchronously on the calling thread. It can
 * wait up to 20 s to connect and up to 60 s on each read. Replies with status 200 or 201 give the
 * body, while other statuses, JSON errors and network failures all give "Error".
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

public class RESTGetDevLocatios{



	public static String execute(String URL,JSONArray jsonmain){
		String responseString = null;

		AndroidHttpClient client = AndroidHttpClient.newInstance("RESTGetDevLocatios");
		HttpParams myParams =client.getParams();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20*1000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60*1000);

		HttpClient httpclient = new DefaultHttpClient(myParams);
		try {

			String completeURL = URL +"/resources/"+
				    "GetAllVehiclesClientFreeApp";
			HttpPost postmethod=new HttpPost(completeURL); 

			HttpResponse response = null;
			// An empty array makes getJSONObject throw, so the method returns "Error" without
			// contacting the server.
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

					// Both success statuses copy the full body into memory before converting it,
					// so a large body is held twice, as bytes and as a String.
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
			               // The stream is closed before throwing so the connection is released
			               // even though the body goes unread.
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
	  * Only an info-level entry is written, tagged "test".
	  */
	 public void onPostExecuteReturn(String result) {
	   	     	// Write to log the output
				Log.i("test", String.valueOf(result));
			}

}
