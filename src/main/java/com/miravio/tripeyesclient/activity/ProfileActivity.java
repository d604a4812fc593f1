/*
 * Shows the stored profile (name, email, mobile) read from the app's DBUtilities settings, lets
 * the user unlock and validate edits, saves an alternate number under "frndno", and signs out by
 * clearing stored data. onCreate fills the fields and wires the listeners, while onResume sends
 * the user to SignUpActivity whenever "cust_name" is missing. The buttons appear in a chain: edit
 * reveals update, and an update that passes every check reveals sign-out.
 */
package com.miravio.tripeyesclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miravio.tripeyesclient.util.DBUtilities;

public class ProfileActivity extends ActionBarActivity {
	EditText ealt;
	EditText nm, eid, cno;
	MainApplication mainApp;
	DBUtilities db;
	Button balt;
	Button bedit;
	Button bupdt, bsout;
	LinearLayout lyalt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_profile);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Profile");
		mainApp = (MainApplication) getApplicationContext();
		db = mainApp.getDB();
		lyalt = (LinearLayout) findViewById(R.id.lyalt);
		lyalt.setVisibility(View.GONE);
		balt = (Button) findViewById(R.id.balt);
		ealt = (EditText) findViewById(R.id.ealt);
		nm = (EditText) findViewById(R.id.nm);
		eid = (EditText) findViewById(R.id.eid);
		cno = (EditText) findViewById(R.id.cno);
		bedit = (Button) findViewById(R.id.bedit);
		bedit.setVisibility(View.GONE);
		bupdt = (Button) findViewById(R.id.bupdt);
		bupdt.setVisibility(View.GONE);
		bsout = (Button) findViewById(R.id.bsout);
		bsout.setVisibility(View.GONE);

		// Only a stored "cust_name" marks a signed-in user; without it the fields stay editable
		// and the alternate-number section and edit button stay hidden.
		String checkUser = db.getValue4Key("cust_name");
		if (checkUser != null) {
			nm.setText(checkUser);
			nm.setEnabled(false);
			eid.setText(db.getValue4Key("email_id"));
			eid.setEnabled(false);
			cno.setText(db.getValue4Key("mob_no"));
			cno.setEnabled(false);
			lyalt.setVisibility(View.VISIBLE);
			bedit.setVisibility(View.VISIBLE);
		}
		// Edit unlocks the three fields and shows update; sign-out stays hidden until an update
		// passes validation.
		bedit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nm.setEnabled(true);
				eid.setEnabled(true);
				cno.setEnabled(true);
				bupdt.setVisibility(View.VISIBLE);
				bsout.setVisibility(View.GONE);
			}
		});
		bupdt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEmpty(nm, "Please Enter Name.")) {
					if (isEmpty(eid, "Please Enter Email Address.")) {
						if ((eid.getText().toString().trim())
								.matches(emailPattern)) {
							if (isEmpty(cno, "Please Enter Contact Number.")) {
								// Length is taken on the untrimmed text, unlike the emptiness
								// check, so a leading space counts toward the 10 characters.
								if ((cno.getText().toString().length() != 10)) {
									Toast.makeText(getApplicationContext(),
											"You've entered an incorrect number.",
											500).show();
									cno.clearFocus();
									cno.requestFocus();
									cno.setError("Please Enter Valid Number.");
								} 
								else 
								{
									nm.setText(nm.getText().toString());
									eid.setText(eid.getText().toString());
									cno.setText(cno.getText().toString());
									Toast.makeText(getApplicationContext(),
											"update", Toast.LENGTH_SHORT).show();
									nm.setEnabled(false);
									eid.setEnabled(false);
									cno.setEnabled(false);
									bsout.setVisibility(View.VISIBLE);
								}
							}
						} else {
							Toast.makeText(getApplicationContext(),
									"Invalid email address", 500).show();
							eid.clearFocus();
							eid.requestFocus();
							eid.setError("Please Enter Valid Email Address.");
						}
					}
				}
			}
		});
		bsout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears stored settings, then rereads "cust_name"; only when it is gone does it
				// open sign-up and close this screen.
				db.deleteAll();
				
				String checkUser = db.getValue4Key("cust_name");
				if (checkUser == null || checkUser == "") {
					startActivity(new Intent(
							ProfileActivity.this, SignUpActivity.class));
					finish();
				}
			}
		});

		// lyalt is visible only when a user was found above, so a saved "frndno" is shown only for
		// a signed-in user, with the button relabeled "Edit".
		if (lyalt.getVisibility() == View.VISIBLE) {
			if (db.getValue4Key("frndno") != null) {
				ealt.setText(db.getValue4Key("frndno"));
				balt.setText("Edit");
			}

		}

		// Returning false lets the touch continue to normal EditText handling (focus, cursor)
		// while the button switches to "Save".
		ealt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				balt.setText("Save");
				return false;
			}
		});

		ealt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				balt.setText("Save");
			}
		});
		balt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ealt.clearFocus();
				ealt.requestFocus();
				balt.setText("Save");
				// The length check uses the trimmed text, but the value stored under "frndno" is
				// the untrimmed text.
				if (isEmpty(ealt, "Please Enter Valid Number")) {
					if (ealt.getText().toString().trim().length() != 10) {
						ealt.clearFocus();
						ealt.requestFocus();
						ealt.setError("Please Enter Valid Number");
					} else {
						try {
							db.insertSettingNameValue("frndno", ealt.getText()
									.toString());
							Toast.makeText(getApplicationContext(),
									"Done", 1000).show();
							ealt.clearFocus();
							balt.setText("Edit");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

	}

	/**
	 * Runs after onCreate and on every return to this screen. Without a stored "cust_name" it
	 * opens sign-up and finishes.
	 */
	@Override
	protected void onResume() {
		// Without a stored user, go back to sign-up
		mainApp = (MainApplication) getApplicationContext();
		// super.onResume is called on both branches, since the framework requires it even when the
		// screen is about to finish.
		db = mainApp.getDB();
		String checkUser = db.getValue4Key("cust_name");
		if (checkUser == null || checkUser == "") {
			super.onResume();
			startActivity(new Intent(
					ProfileActivity.this, SignUpActivity.class));
			finish();
		} else {
			super.onResume();
		}
	}

	/**
	 * As a field initializer it is set during construction, before onCreate, so it is ready
	 * whenever update validation runs.
	 */
	String emailPattern = Patterns.EMAIL_ADDRESS.pattern();

	/**
	 * Returns true when the trimmed text is non-empty; on blank input it focuses the field, shows
	 * str as its error and returns false.
	 */
	public boolean isEmpty(EditText et, String str) {
		if ((et.getText().toString().trim()).length() < 1) {
			et.clearFocus();
			et.requestFocus();
			et.setError(str);
			return false;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = false;
		// home is the up arrow enabled in onCreate and acts as back; other items go to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			value = true;
			break;

		default:
			value = super.onOptionsItemSelected(item);
		}
		return value;
	}

}
