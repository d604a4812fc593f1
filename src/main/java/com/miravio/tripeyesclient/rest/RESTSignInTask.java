/*
 * Posts the first JSON object of the given array to the SignInClientFreeAppWIthUsrPsswd resource
 * and returns the reply text. The parameter object of an AndroidHttpClient gets a 20-second
 * connect and 60-second read timeout. A DefaultHttpClient constructed from it sends the JSON body
 * with JSON Accept and Content-type headers. Replies with status 200 or 201 are read fully into a
 * string; anything else, along with input and network errors, comes back as "Error".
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

public class RESTSignInTask {
	
	    /**
	     * The method blocks until the reply arrives or a timeout fires. ip is a base URL that gets
	     * the resource path appended directly.
	     */
	    public static String execute(String ip, JSONArray jArray) {
	        String response = null;
	        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("RESTSignInTask");
	        HttpParams myParams = httpClient.getParams();
		    	HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),20000);
		    	HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);//always use 60 sec for server side process
		    	// Only client sends the request; httpClient contributes its parameters and is
		    	// closed after the exchange.
		    	HttpClient  client = new DefaultHttpClient(myParams);
		    	try {
			        String url = ip+"/resources/SignInClientFreeAppWIthUsrPsswd";
			        HttpPost postmethod = new HttpPost(url);
			        HttpResponse serverResp = null;
			        
					// Just index 0 is used; an empty array throws JSONException, which the final
					// catch maps to "Error".
					JSONObject jObj=jArray.getJSONObject(0);	
					
					StringEntity se = new StringEntity(jObj.toString(), "UTF-8");
					postmethod.setEntity(se);
					
					postmethod.addHeader("Accept","application/json");
					postmethod.addHeader("Content-type", "application/json");
					
					try {
						// On a ClassCastException serverResp remains null, the status handling is
						// skipped, and "Error" is returned.
						serverResp = client.execute(postmethod);
					} catch (ClassCastException e) {
						e.printStackTrace();
						response="Error";
					}
					
					if (serverResp != null) {
						 StatusLine statusLine = serverResp.getStatusLine();
						 // Status 201 and status 200 are treated the same: the entity is buffered
						 // in memory and decoded with the platform default charset.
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
		    					// Caught by the IOException handler below, so any status other
		    					// than 200 or 201 makes the method return "Error".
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
	        // These run after the try block on the success path and on every caught failure.
	        httpClient.close();
	        client.getConnectionManager().shutdown();
	        return response;
	    }
	 	    
	    public void onPostExecuteReturn(String result) { 
	    }
}
