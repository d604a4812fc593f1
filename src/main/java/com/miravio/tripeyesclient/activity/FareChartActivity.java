/*
 * Builds a three-tab fare chart in which each tab hosts its own activity through an intent. The
 * tab specs are built first and then added in order, so tab index 0 is the point-to-point tab.
 */
package com.miravio.tripeyesclient.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class FareChartActivity extends TabActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_farechart);
		 TabHost tabHost = getTabHost();
		 
		 // The string given to newTabSpec is the tab's tag in the host; the indicator text, with
		 // its newline, is the label the user sees.
		 Intent intentTabOne = new Intent().setClass(this, TabP2P.class);
		 TabSpec tabSpecOne = tabHost
		     .newTabSpec("one Member")
		     // setting Title and Icon for the Tab
		     .setIndicator("Point To\nPoint", null)
		     .setContent(intentTabOne);


		 Intent intentTabTwo = new Intent().setClass(this, TabLT.class);
		 TabSpec tabSpecTwo = tabHost
		     .newTabSpec("two Member")
		     .setIndicator("Package", null)
		     .setContent(intentTabTwo);

		

		 Intent intentTabThree = new Intent().setClass(this, TabOT.class);
		 TabSpec tabSpecThree = tabHost
		     .newTabSpec("three Member") 
		     .setIndicator("Outstation", null)
		     .setContent(intentTabThree);
		 
		 
		 tabHost.addTab(tabSpecOne);
		 tabHost.addTab(tabSpecTwo);
		 tabHost.addTab(tabSpecThree);

		 // Index 0 is the first tab added, the point-to-point one.
		 tabHost.setCurrentTab(0);
	}

}
