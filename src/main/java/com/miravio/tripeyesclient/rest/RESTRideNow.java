/*
 * Posts the first JSON object of the given array to the BookVehicleClientFreeApp resource and
 * hands back the reply text. The request and timeouts are configured in the same sequence as the
 * other REST helpers: parameters come from an AndroidHttpClient, and a DefaultHttpClient built on
 * them executes the POST. Only status 200 or 201 yields the body. Other statuses, a missing object
 * at index 0 and network errors are caught and reported as "Error".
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

//Books a vehicle for the customer
public class RESTRideNow {
	
	    /**
	     * ip is a base URL that the resource path is concatenated onto directly. The method blocks
	     * for the whole exchange, bounded by a 20-second connect timeout and a 60-second read
	     * timeout.
	     */
	    public static String execute(String ip, JSONArray jArray) {
	        String response = null;
	        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("RESTRideNow");
	        HttpParams myParams = httpClient.getParams();
		    	HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),20000);
		    	HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);//always use 60 sec for server side process
		    	// client, not httpClient, performs the POST; httpClient only lends its parameter
		    	// object and is closed afterwards.
		    	HttpClient  client = new DefaultHttpClient(myParams);
		    	try {
			        String url = ip+"/resources/BookVehicleClientFreeApp";     
		        	HttpPost postmethod = new HttpPost(url);
			        HttpResponse serverResp = null;
			        
		    		// Reading index 0 of an empty or non-object array throws JSONException, which
		    		// the final catch maps to "Error".
		    		JSONObject jObj=jArray.getJSONObject(0);	 
					// The JSON text is sent as UTF-8 to match the Content-type header added below.
					StringEntity se = new StringEntity(jObj.toString(), "UTF-8");
					postmethod.setEntity(se);
					
					postmethod.addHeader("Accept","application/json");
					postmethod.addHeader("Content-type", "application/json");
					
					// If this catch fires, serverResp stays null and the method skips straight to
					// cleanup, returning "Error".
					try {
						 serverResp = client.execute(postmethod);
					} catch (ClassCastException e) {
						e.printStackTrace();
						response="Error";
					}
					if (serverResp != null) {
						 StatusLine statusLine = serverResp.getStatusLine();
						 // The 201 branch and the 200 branch run the same steps: the body is
						 // buffered in memory and decoded with the platform default charset.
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
		    					// Thrown only for statuses other than 200 and 201; the IOException
		    					// catch below replaces it with "Error".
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
	        // Cleanup sits outside the try, so it runs both after a successful read and after any
	        // caught exception.
	        httpClient.close();
	        client.getConnectionManager().shutdown();
	        return response;
	    }
	 
	    
	    public void onPostExecuteReturn(String result) { 
	    	// Appending "" makes a null result log as the text "null".
	    	Log.i("test",result+"");
	    }
}
