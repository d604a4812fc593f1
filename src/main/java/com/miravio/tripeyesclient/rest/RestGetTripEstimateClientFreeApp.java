/*
 * Posts a JSON object, taken directly as the argument, to the GetTripEstimateClientFreeApp
 * resource and returns the server's reply body. The parameter object of an AndroidHttpClient
 * receives the timeouts. A DefaultHttpClient built from it sends the UTF-8 JSON body with JSON
 * headers. A 200 or 201 reply becomes the returned string. Any other status, a null object or a
 * network error is printed and reported as "Error", and both clients are released before
 * returning.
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
import org.json.JSONObject;

//Get the trip fare estimate for the trip
public class RestGetTripEstimateClientFreeApp {
	
	    /**
	     * Unlike the array-based helpers, the whole jObj is sent as given; a null jObj fails at
	     * toString and ends as "Error". ip is a base URL that the path is appended to directly.
	     */
	    public static String execute(String ip, JSONObject jObj) {
	        String response = null;
	        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("RESTGetTripEstimateClientFreeApp");
	        HttpParams myParams = httpClient.getParams();
		    	HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),20000);
		    	HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);//always use 60 sec for server side process
	        	// client, built from httpClient's parameters, executes the POST; httpClient is
	        	// only closed afterwards.
	        	HttpClient  client = new DefaultHttpClient(myParams);
	        	try {
		        	String url = ip+"/resources/GetTripEstimateClientFreeApp";
	    	            
		        	HttpPost postmethod = new HttpPost(url);
			        HttpResponse serverResp = null;
			        
		        	// The JSON text is encoded as UTF-8 to agree with the Content-type header
		        	// added below.
		        	StringEntity se = new StringEntity(jObj.toString(), "UTF-8");
		        	postmethod.setEntity(se);
					
					postmethod.addHeader("Accept","application/json");
					postmethod.addHeader("Content-type", "application/json");
					
					try {
						// The call blocks for up to 20 seconds to connect and 60 seconds of read
						// inactivity. A ClassCastException leaves serverResp null, so "Error" is
						// returned.
						serverResp = client.execute(postmethod);
					} catch (ClassCastException e) {
						e.printStackTrace();
						response="Error";
					}
	
					if (serverResp != null) {
						 StatusLine statusLine = serverResp.getStatusLine();
						 // Both success statuses buffer the entity in memory and decode it with
						 // the platform default charset; a missing entity makes the read fail and
						 // the result "Error".
						 if(statusLine.getStatusCode() == HttpStatus.SC_CREATED){
							 ByteArrayOutputStream out = new ByteArrayOutputStream();
							 serverResp.getEntity().writeTo(out);
							 out.close();
							 response = out.toString();
						 } 
						 else
						 {
							 if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		            			 ByteArrayOutputStream out = new ByteArrayOutputStream();
								 serverResp.getEntity().writeTo(out);
								 out.close();
								 response = out.toString();
		            		 }
							 else
							 {
		            			//Closes the connection.
		    					serverResp.getEntity().getContent().close();
		    					// Caught by the IOException handler below, so statuses other than
		    					// 200 and 201 return "Error".
		    					throw new IOException(statusLine.getReasonPhrase());
							 }
		            	 }
					}
		    	} 
	            catch (ClientProtocolException e) {
	            	e.printStackTrace();
	            	response="Error";
			 	}catch (IOException e) {
	            	e.printStackTrace();
	            	response="Error";
			 	} catch (Exception e) {
	            	e.printStackTrace();
	            	response="Error";
				}
	        // Running after the try block, this cleanup happens on success and after each caught
	        // failure.
	        httpClient.close();
	        client.getConnectionManager().shutdown();
	        return response;
	    }
	 	    
	    public void onPostExecuteReturn(String result) { 
	    	// Logs the same result at info and error level; appending "" avoids passing a null
	    	// message and prints "null" instead.
	    	Log.i("ClientDeviceRegistration",result+"");
	    	Log.e("ClientDeviceRegistration",result+"");
	    }
}
