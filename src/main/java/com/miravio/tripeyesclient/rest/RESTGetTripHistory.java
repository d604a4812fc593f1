/*
 * Posts the first JSON object of the given array to the GetHistoryClientFreeApp resource under the
 * given base address and returns the reply body as text. An AndroidHttpClient supplies the
 * parameter object that receives the timeouts. A DefaultHttpClient built from those parameters
 * sends the request, and both clients are released before returning. A 200 or 201 reply becomes
 * the result; any other status, bad input or transport failure is printed and turned into the
 * string "Error".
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

//Fetches the client's trip history from the server
public class RESTGetTripHistory {
	
	    /**
	     * The resource path is appended to ip unchanged, so ip has to be a base URL with scheme
	     * and host and no trailing slash. jArray must hold a JSON object at index 0. The call does
	     * blocking network I/O: up to 20 seconds to connect, then up to 60 seconds of read
	     * inactivity.
	     */
	    public static String execute(String ip, JSONArray jArray) {
	        String response = null;
	        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("RESTGetTripHistory");
	        HttpParams myParams = httpClient.getParams();
		    	HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),20000);
		    	HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);//always use 60 sec for server side process
		    	// The request goes out through client, which is built from the parameters taken
		    	// from httpClient; httpClient itself sends nothing and is only closed at the end.
		    	HttpClient  client = new DefaultHttpClient(myParams);
		    	try {
			        String url = ip+"/resources/GetHistoryClientFreeApp";
		            
		        	HttpPost postmethod = new HttpPost(url);
			        HttpResponse serverResp = null;
		    			
	                // Only index 0 is sent and any further elements are ignored; an empty array
	                // makes getJSONObject throw, and the last catch turns that into "Error".
	                JSONObject jObj=jArray.getJSONObject(0);	          		
					StringEntity se = new StringEntity(jObj.toString(), "UTF-8");
					postmethod.setEntity(se);
					
					postmethod.addHeader("Accept","application/json");
					postmethod.addHeader("Content-type", "application/json");
					
					// A ClassCastException here leaves serverResp null, so the status checks below
					// are skipped and "Error" is returned.
					try {
						serverResp = client.execute(postmethod);
					} catch (ClassCastException e) {
						e.printStackTrace();
						response="Error";
					}
					
					if (serverResp != null) {
						 StatusLine statusLine = serverResp.getStatusLine();
						 // 201 and 200 are handled identically: the whole body is copied into
						 // memory and decoded with the platform default charset. A reply with no
						 // entity makes getEntity() return null, and the resulting exception also
						 // ends as "Error".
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
		    					// This exception is caught by the IOException handler below, so a
		    					// status such as 404 yields "Error" rather than the reason phrase.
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
	        // These run after the try block, so both clients are released on the success path and
	        // on every caught failure.
	        httpClient.close();
	        client.getConnectionManager().shutdown();
	        return response;
	    }
	 	    
	    public void onPostExecuteReturn(String result) { 
	    }
}
