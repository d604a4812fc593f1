package com.miravio.tripeyesclient.service;

import android.app.IntentService;
import android.content.Intent;

import com.miravio.tripeyesclient.util.Util;

import org.json.JSONException;

public class GetIndentStatusService extends IntentService {

	public GetIndentStatusService() {
        super("GetIndentStatusService");
    }

    public GetIndentStatusService(String name) {
        super(name);
    }
    
    /**
     * Runs on the IntentService worker thread; a JSONException is printed. IntentService stops
     * the service itself once no further intents are queued.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	try {
			Util.getindentstatus(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
