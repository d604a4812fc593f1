/*
 * Shows the static tab_ot layout as a plain activity, with no state or logic of its own.
 */
package com.miravio.tripeyesclient.activity;

import android.app.Activity;
import android.os.Bundle;

public class TabOT extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_ot);
	}
}
