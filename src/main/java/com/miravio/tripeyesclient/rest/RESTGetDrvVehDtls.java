/*
 * Requests details from GetDrv_VehDtlsClientFreeApp by posting the first JSON object of the array
 * under the base URL with JSON Accept and Content-type headers, and returns the reply body as a
 * string. Two clients are involved: an AndroidHttpClient whose parameters carry the timeouts, and
 * a DefaultHttpClient built on them that actually sends the request. Both are released before
 * return. Any outcome other than status 200 or 201 produces "Error".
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

public class RESTGetDrvVehDtls {



	public static String execute(String URL,JSONArray jsonmain){
		String responseString = null;

		AndroidHttpClient client = AndroidHttpClient.newInstance("RESTGetDrvVehDtls");
		HttpParams myParams =client.getParams();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20*1000);
		// The socket timeout of 60 000 ms bounds each wait for data, not the whole exchange.
		HttpConnectionParams.setSoTimeout(client.getParams(), 60*1000);

		HttpClient httpclient = new DefaultHttpClient(myParams);
		try {

			String completeURL = URL +"/resources/"+
				    "GetDrv_VehDtlsClientFreeApp";
			HttpPost postmethod=new HttpPost(completeURL); 

			HttpResponse response = null;
			JSONObject json = jsonmain.getJSONObject(0);

			StringEntity se = new StringEntity(json.toString(), "UTF-8"); 

			postmethod.setEntity(se);
			postmethod.addHeader("Accept", "application/json");
			postmethod.addHeader("Content-type", "application/json");

			try {
				response = httpclient.execute(postmethod); 
				} catch (ClassCastException e) {
					// The "Error" set here is final, since response stays null and the block below
					// is skipped.
					e.printStackTrace();
					responseString = "Error";
				}
				if(response!=null){
					StatusLine statusLine = response.getStatusLine();

					if(statusLine.getStatusCode() == HttpStatus.SC_CREATED){
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						out.close();
						// The result is decoded with the device's default charset.
						responseString = out.toString();      	

					} else{
						if(statusLine.getStatusCode() == HttpStatus.SC_OK){
							
			               ByteArrayOutputStream out = new ByteArrayOutputStream();
			               response.getEntity().writeTo(out);
			               out.close();
			               responseString = out.toString();
			          } else {
			               
			               response.getEntity().getContent().close();
			               // The IOException thrown here is caught by the second outer catch, so a
			               // 404 or 500 reply also returns "Error".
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
	  * Logs at both info and error level; String.valueOf turns null into the text null.
	  */
	 public void onPostExecuteReturn(String result) {
	   	     	// Write to log the output
				Log.i("ClientDeviceRegistration", String.valueOf(result));
				Log.e("ClientDeviceRegistration", String.valueOf(result));
			}

}
