/*
 * Posts the first object of a JSON array to GetAllBookingsFreeApp under a base URL and returns the
 * reply body as text for the caller to parse. The static execute owns both HTTP clients for the
 * length of one call: it creates them, sends one POST and releases them. A 200 or 201 status
 * yields the body, and every other status and every exception yields "Error". onPostExecuteReturn
 * does nothing with its argument.
 */
package com.miravio.tripeyesclient.rest;

import android.net.http.AndroidHttpClient;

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

public class RESTGetLaterBookings {



	public static String execute(String URL,JSONArray jsonmain){
		
		String responseString = null;

		AndroidHttpClient client = AndroidHttpClient.newInstance("RESTGetLaterBookings");
		HttpParams myParams =client.getParams();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20*1000);
		// 20 s to connect and 60 s per read; a slow server therefore surfaces as an IOException
		// and the "Error" result.
		HttpConnectionParams.setSoTimeout(client.getParams(), 60*1000);

		HttpClient httpclient = new DefaultHttpClient(myParams);
		try {

			String completeURLGetMapData = URL +"/resources/"+
				    "GetAllBookingsFreeApp";
			HttpPost postmethodGetMapData=new HttpPost(completeURLGetMapData); 

			HttpResponse responseGetMapData = null;
			// Index 0 must exist and be an object, or a JSONException is thrown and caught as a
			// plain Exception.
			JSONObject jsonmap = jsonmain.getJSONObject(0);

			StringEntity seGetMapData = new StringEntity(jsonmap.toString(), "UTF-8"); 

			postmethodGetMapData.setEntity(seGetMapData);
			postmethodGetMapData.addHeader("Accept", "application/json");
			postmethodGetMapData.addHeader("Content-type", "application/json");

			try {
				responseGetMapData = httpclient.execute(postmethodGetMapData); 
				} catch (ClassCastException e) {
					e.printStackTrace();
					responseString = "Error";
				}
				if(responseGetMapData!=null){
					StatusLine statusLine = responseGetMapData.getStatusLine();

					// Reading goes through writeTo, which copies the whole entity into the buffer
					// before toString decodes it with the default charset.
					if(statusLine.getStatusCode() == HttpStatus.SC_CREATED){
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						responseGetMapData.getEntity().writeTo(out);
						out.close();
						responseString = out.toString();      	

					} else{
						if(statusLine.getStatusCode() == HttpStatus.SC_OK){

			               ByteArrayOutputStream out = new ByteArrayOutputStream();
			               responseGetMapData.getEntity().writeTo(out);
			               out.close();
			               responseString = out.toString();
			          } else {
			        	  
			               responseGetMapData.getEntity().getContent().close();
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

		// Cleanup follows the catch chain, which handles every Exception, so both clients are
		// released whatever the outcome.
		client.close();
		httpclient.getConnectionManager().shutdown();
		return responseString;
	}

	 public void onPostExecuteReturn(String result) {
				
			}

}
