/*
 * Sends a rating as an HTTP GET whose query string is built from four fields of the first JSON
 * object in the given array, and returns the reply text. Timeouts are set on the parameters of an
 * AndroidHttpClient, and a DefaultHttpClient created from them performs the request. Unlike the
 * POST helpers, no body is sent. A 200 or 201 reply yields the body; missing fields, other
 * statuses and network errors yield "Error".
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

//A Rest call to rate the driver
public class RESTTripRating {
	
	    /**
	     * jArr must hold at index 0 a JSON object with indentid, isdrvgood, tenant_id and rating.
	     * The call blocks for up to 20 seconds to connect and 60 seconds of read inactivity.
	     */
	    public static String execute(String ip, JSONArray jArr) {
	        String response = null;
	        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("RESTTripRating");
	        HttpParams myParams = httpClient.getParams();
		    	HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),20000);
		    	HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);//always use 60 sec for server side process
		    	HttpClient  client = new DefaultHttpClient(myParams);
		    	try {
					// An empty array throws here, and the final catch turns that into "Error".
					JSONObject jObj=jArr.getJSONObject(0);	 
					
					// Values are read with getString, so a missing key throws JSONException and
					// ends as "Error". For example, indentid 12, isdrvgood true, tenant_id 3 and
					// rating 4 produce ip followed by
					// /resources/getInsertTripRating?indentid=12&isdrvgood=true&tenant_id=3&rating=4.
					String url = ip+"/resources/getInsertTripRating"
									+"?indentid="+jObj.getString("indentid")
									+"&isdrvgood="+jObj.getString("isdrvgood")
									+"&tenant_id="+jObj.getString("tenant_id")
									+"&rating="+jObj.getString("rating");
		            
		        	HttpGet postmethod = new HttpGet(url);
			        HttpResponse serverResp = null;
			        
					postmethod.addHeader("Accept","application/json");
					postmethod.addHeader("Content-type", "application/json");
					
					try {
						// The GET goes through client. If a ClassCastException is caught,
						// serverResp stays null and "Error" is returned.
						serverResp = client.execute(postmethod);
					} catch (ClassCastException e) {
						e.printStackTrace();
						response="Error";
					}
					if (serverResp != null) {
						 StatusLine statusLine = serverResp.getStatusLine();
						 // For 201 or 200 the whole body is buffered and decoded with the platform
						 // default charset; a reply without an entity ends as "Error".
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
		    					// The IOException catch below converts this into "Error", dropping
		    					// the reason phrase.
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
	        // Both clients are released after the try block, whether the request succeeded or
	        // failed with a caught exception.
	        httpClient.close();
	        client.getConnectionManager().shutdown();
	        return response;
	    }
	 	    
	    public void onPostExecuteReturn(String result) { 
	    	// The result is logged at info and again at error level; appending "" prints a null as
	    	// "null".
	    	Log.i("ClientDeviceRegistration",result+"");
	    	Log.e("ClientDeviceRegistration",result+"");
	    }
}
