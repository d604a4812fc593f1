/*
 * Sends the first JSON object of the given array as a UTF-8 JSON POST body to the
 * AcceptGCM4ClientFreeApp resource and returns whatever the server replies. Timeouts are placed on
 * the parameter object of an AndroidHttpClient, and a DefaultHttpClient created from it performs
 * the request. A 200 or 201 reply gives the body as a string. Every caught failure, including
 * other statuses, gives "Error", and both clients are released before returning.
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

public class RESTSendOtp {
	
	    /**
	     * The path is appended to ip as is, so ip must be a base URL with scheme and host and no
	     * trailing slash. The call blocks, with 20 seconds allowed to connect and 60 seconds of
	     * read inactivity.
	     */
	    public static String execute(String ip, JSONArray jArray) {
	        String response = null;
	        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("RESTSendOtp");
	        HttpParams myParams = httpClient.getParams();
		    	HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),20000);
		    	HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);//always use 60 sec for server side process
		    	// The POST is executed by client, created from httpClient's parameters; httpClient
		    	// is only closed at the end.
		    	HttpClient  client = new DefaultHttpClient(myParams);
		    	try {
			        String url = ip+"/resources/AcceptGCM4ClientFreeApp";
		            
		        	HttpPost postmethod = new HttpPost(url);
			        HttpResponse serverResp = null;
			        
		    		// An empty array, or a non-object at index 0, makes this throw JSONException,
		    		// which ends as "Error"; later elements are not sent.
		    		JSONObject jObj=jArray.getJSONObject(0);	 
					StringEntity se = new StringEntity(jObj.toString(), "UTF-8");
					postmethod.setEntity(se);
					
					postmethod.addHeader("Accept","application/json");
					postmethod.addHeader("Content-type", "application/json");
					
					try {
						// A ClassCastException here leaves serverResp null, so no status is
						// examined and "Error" is returned.
						serverResp = client.execute(postmethod);
					} catch (ClassCastException e) {
						e.printStackTrace();
						response="Error";
					}
					
					if (serverResp != null) {
						 StatusLine statusLine = serverResp.getStatusLine();
						 // Both success codes copy the full body into memory and decode it with
						 // the platform default charset. A body-less reply makes getEntity() null,
						 // and the failure that follows is caught as "Error".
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
		    					// The IOException catch below absorbs this, so the caller sees
		    					// "Error" instead of the reason phrase.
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
	        // Placed after the try and its catches, so these run on success and after every caught
	        // failure.
	        httpClient.close();
	        client.getConnectionManager().shutdown();
	        return response;
	    }
	 	    
	    public void onPostExecuteReturn(String result) { 
	    	// The same text is logged twice, at info and at error level; appending "" turns a null
	    	// result into "null".
	    	Log.i("ClientDeviceRegistration",result+"");
	    	Log.e("ClientDeviceRegistration",result+"");
	    }
}
