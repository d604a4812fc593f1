/*
 * Runs sign-in, registration, forgot-password, OTP entry and new-password entry in one activity by
 * switching six layouts, so that normally only one is showing. Every screen change goes through
 * setgone and setvisible, and setgone also empties every input field. Input that passes validation
 * is packed into JSON and handed to Util calls, along with the layouts and fields they are given.
 * Shared state lives in the DBUtilities settings store: the keys psswd, otp, ts, login, url,
 * tenant and cust_name decide which screen onCreate and onResume show, and whether the user goes
 * straight to BookingActivity.
 */
package com.miravio.tripeyesclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miravio.tripeyesclient.util.DBUtilities;
import com.miravio.tripeyesclient.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends ActionBarActivity {
	DBUtilities db;
    MainApplication mainApp;
    RelativeLayout ly_sr;
    /**
     * One layout per screen, with ly_sr as the starting choice that every cancel except the
     * forgot-password cancel returns to.
     */
    LinearLayout ly_signin, ly_reg, ly_otp, ly_frgt, ly_pwNew;
	/**
	 * Input fields grouped by screen: nm to pw2 for registration, cnosignin and pwsignin for
	 * sign-in, cnofrgt for forgot-password, eotp for the OTP, and pwNew and pwNew2 for the new
	 * password.
	 */
	EditText nm, eid, cno, pw, pw2,
    	cnosignin, pwsignin, cnofrgt, eotp, pwNew, pwNew2;
    Button b_signin, b_reg, b_reg_reg, b_reg_can, btcnclsignin, btcnclfrgt, btcnclotp, btsbfrgt, btsbsignin, btsbotp, btsbupdtpw;
    TextView tvfpw;
    /**
     * Regex text of the platform email matcher; String.matches needs the whole input to fit it,
     * not just a part.
     */
    String emailPattern = Patterns.EMAIL_ADDRESS.pattern();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_signup_new);
        // The application object supplies the shared settings store and the forget flag that the
        // OTP button reads.
        mainApp = (MainApplication)getApplicationContext();
        db = mainApp.getDB();
        // Cleared on every fresh start so that a correct OTP follows the sign-up path unless the
        // flag is set again before it is entered.
        mainApp.setFORGETFLAG(false);
        ly_sr = (RelativeLayout)findViewById(R.id.ly_sr);
        ly_signin = (LinearLayout)findViewById(R.id.ly_signin);
        ly_reg = (LinearLayout)findViewById(R.id.ly_reg);
        ly_otp = (LinearLayout)findViewById(R.id.ly_otp);
        ly_frgt = (LinearLayout)findViewById(R.id.ly_frgt);
        ly_pwNew = (LinearLayout)findViewById(R.id.ly_pwNew);
        // All five linear layouts start hidden; ly_sr keeps whatever visibility the layout file
        // gives it.
        ly_signin.setVisibility(View.GONE);
        ly_reg.setVisibility(View.GONE);
        ly_otp.setVisibility(View.GONE);
        ly_frgt.setVisibility(View.GONE);
        ly_pwNew.setVisibility(View.GONE);
        b_reg = (Button)findViewById(R.id.b_reg);
    	// Shows registration and hides the rest; each setgone call also wipes every field, so a
    	// switched-to screen opens empty.
    	b_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SignUpActivity.this.setgone(SignUpActivity.this.ly_sr);
				SignUpActivity.this.setvisible(SignUpActivity.this.ly_reg);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_signin);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_frgt);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_otp);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_pwNew);
			}
		});
    	b_signin = (Button)findViewById(R.id.b_signin);
    	b_signin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SignUpActivity.this.setgone(SignUpActivity.this.ly_sr);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_reg);
				SignUpActivity.this.setvisible(SignUpActivity.this.ly_signin);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_frgt);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_otp);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_pwNew);
			}
		});
    	cnosignin = (EditText)findViewById(R.id.cnosignin);
    	cnosignin.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// A changed number invalidates the locally stored password
				if(SignUpActivity.this.db.getValue4Key("psswd") != null) {
					// This also runs when setgone sets this field to "", so any screen switch
					// drops a stored psswd.
					SignUpActivity.this.db.deleteSettingsKey("psswd");
				}
			}
		});
    	pwsignin = (EditText)findViewById(R.id.pwsignin);
    	tvfpw = (TextView)findViewById(R.id.tvfpw);
    	btsbsignin = (Button)findViewById(R.id.btsbsignin);
    	btsbsignin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each isEmpty returns true only when its field has text, so each check runs only
				// if the one before it passed; the first failure marks its own field and ends the
				// click.
				if(isEmpty(SignUpActivity.this.cnosignin, "Please Enter Contact Number.")) {
					if(isEmpty(SignUpActivity.this.pwsignin, "Please Enter Password.")) {
						// Only the length is checked here: exactly 10 characters, so "98765" or an
						// 11-character entry is rejected.
						if(SignUpActivity.this.cnosignin.getText().toString().length() != 10) {
							SignUpActivity.this.cnosignin.clearFocus();
							SignUpActivity.this.cnosignin.requestFocus();
							SignUpActivity.this.cnosignin.setError("Please Enter Valid Number.");
						} else {
							// A psswd saved by the new-password screen is checked locally with no
							// server call; on a match it is removed and login is set to "true",
							// which later sends onResume straight to BookingActivity.
							if(SignUpActivity.this.db.getValue4Key("psswd") != null) {
								String psswd = SignUpActivity.this.db.getValue4Key("psswd");
								if(SignUpActivity.this.pwsignin.getText().toString().equals(psswd)) {
									SignUpActivity.this.db.deleteSettingsKey("psswd");
									SignUpActivity.this.db.insertSettingNameValue("login", "true");
									SignUpActivity.this.startActivity(new Intent(SignUpActivity.this.getBaseContext(), BookingActivity.class));
									SignUpActivity.this.finish();
								} else {
									SignUpActivity.this.pwsignin.setText("");
									SignUpActivity.this.pwsignin.clearFocus();
									SignUpActivity.this.pwsignin.requestFocus();
									SignUpActivity.this.pwsignin.setError("Please Enter Correct Password.");
									// Shows the sign-in layout again after the failed match, with
									// the password field cleared and marked.
									SignUpActivity.this.ly_signin.setVisibility(View.VISIBLE);
								}
							} else {
								// With no local password, the credentials go to the server; a
								// JSONException only prints, leaving the object with whatever keys
								// were put before it.
								JSONObject jsnObj = new JSONObject();
								try {
									jsnObj.put("mob_no", SignUpActivity.this.cnosignin.getText().toString());
									jsnObj.put("psswd", SignUpActivity.this.pwsignin.getText().toString());
									jsnObj.put("tenant", SignUpActivity.this.getBaseContext().getResources().getString(R.string.tenant));
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								if (SignUpActivity.this.db.getValue4Key("url")== null || SignUpActivity.this.db.getValue4Key("url").trim().isEmpty()) {
									String strIP = SignUpActivity.this.getBaseContext().getResources().getString(R.string.ip);
									String strPort = SignUpActivity.this.getBaseContext().getResources().getString(R.string.port);
									String project = SignUpActivity.this.getBaseContext().getResources().getString(R.string.proj);
									String strWEBURL = "http://" + strIP + ":" + strPort + project;
									SignUpActivity.this.db.insertSettingNameValue("url", strWEBURL);
								}
								// The tenant setting is seeded from the same resource that is put
								// in the request, but only when it is missing or blank.
								if (SignUpActivity.this.db.getValue4Key("tenant") == null || SignUpActivity.this.db.getValue4Key("tenant").trim().isEmpty()) {
									SignUpActivity.this.db.insertSettingNameValue("tenant", SignUpActivity.this.getBaseContext().getResources().getString(R.string.tenant));
								}
								// Request envelope: the saved url plus a jArr array holding the
								// single credential record; execute receives this envelope.
								JSONArray jArry = new JSONArray();
								jArry.put(jsnObj);
								JSONObject jObj = new JSONObject();
								try {
									jObj.put("url", SignUpActivity.this.db.getValue4Key("url"));
									jObj.put("jArr", jArry);
								} catch (JSONException e2) {
									e2.printStackTrace();
								}
								try {
									// The task gets the registration, sign-in and OTP layouts and
									// the password field; an exception while creating or starting
									// it is printed and the screen stays as it is.
									Util.SignInTask signintsk = new Util.SignInTask(SignUpActivity.this, SignUpActivity.this.ly_reg, SignUpActivity.this.ly_signin, SignUpActivity.this.pwsignin, SignUpActivity.this.ly_otp,SignUpActivity.this.mainApp);
									signintsk.execute(jObj);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		});
    	btcnclsignin = (Button)findViewById(R.id.btcnclsignin);
    	btcnclsignin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelling sign-in discards any locally stored password before going back to the
				// chooser.
				if(SignUpActivity.this.db.getValue4Key("psswd") != null) {
					SignUpActivity.this.db.deleteSettingsKey("psswd");
				}
				SignUpActivity.this.setvisible(SignUpActivity.this.ly_sr);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_reg);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_signin);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_frgt);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_otp);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_pwNew);
			}
		});
    	// The forgot-password link swaps the sign-in screen for the number-entry screen.
    	tvfpw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignUpActivity.this.setgone(SignUpActivity.this.ly_sr);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_reg);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_signin);
				SignUpActivity.this.setvisible(SignUpActivity.this.ly_frgt);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_otp);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_pwNew);
			}
    	});
    	nm = (EditText)findViewById(R.id.nm);
    	eid = (EditText)findViewById(R.id.eid);
    	cno = (EditText)findViewById(R.id.cno);
    	pw = (EditText)findViewById(R.id.pw);
    	pw2 = (EditText)findViewById(R.id.pw2);
    	b_reg_reg = (Button)findViewById(R.id.b_reg_reg);
    	b_reg_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEmpty(SignUpActivity.this.nm, "Please Enter Name.")) {
					if(isEmpty(SignUpActivity.this.eid, "Please Enter Email Address.")) {
						// The trimmed email must match the whole pattern; a blank value never
						// reaches this check because isEmpty stops it first.
						if(SignUpActivity.this.eid.getText().toString().trim().matches(SignUpActivity.this.emailPattern) == false) {
							SignUpActivity.this.eid.clearFocus();
							SignUpActivity.this.eid.requestFocus();
							SignUpActivity.this.eid.setError("Please Enter Valid Email Address.");
						} else {
							if(isEmpty(SignUpActivity.this.cno, "Please Enter Contact Number.")) {
								if(SignUpActivity.this.cno.getText().toString().length() != 10) {
									SignUpActivity.this.cno.clearFocus();
									SignUpActivity.this.cno.requestFocus();
									SignUpActivity.this.cno.setError("Please Enter Valid Number.");
								} else {
									if(isEmpty(SignUpActivity.this.pw, "Please Enter Password.")) {
										if(isEmpty(SignUpActivity.this.pw2, "Please Enter Confirm Password.")) {
											// The two entries must match exactly, spaces included,
											// since neither is trimmed.
											if(SignUpActivity.this.pw.getText().toString().equals(SignUpActivity.this.pw2.getText().toString()) == false) {
												SignUpActivity.this.pw2.clearFocus();
												SignUpActivity.this.pw2.requestFocus();
												SignUpActivity.this.pw2.setError("Password Doesn't Match. Please Enter Correct Password.");
											} else {
												JSONObject jsnObj = new JSONObject();
										    	// The device-details object from Util is the base,
										    	// and the customer fields are added to it, replacing
										    	// any keys with the same names.
										    	jsnObj =  Util.getDeviceDtls(getApplicationContext());
										    	try {
													jsnObj.put("cust_name", SignUpActivity.this.nm.getText().toString());
													jsnObj.put("email_id", SignUpActivity.this.eid.getText().toString());
													jsnObj.put("mob_no", SignUpActivity.this.cno.getText().toString());
													jsnObj.put("psswd", SignUpActivity.this.pw.getText().toString());
													jsnObj.put("tenant", SignUpActivity.this.getBaseContext().getResources().getString(R.string.tenant));
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												try {
													// signUPCall also gets cnosignin along with the
													// registration, sign-in and OTP layouts.
													Util.signUPCall(SignUpActivity.this.mainApp, SignUpActivity.this, jsnObj, SignUpActivity.this.ly_reg, SignUpActivity.this.ly_signin, SignUpActivity.this.ly_otp, SignUpActivity.this.cnosignin);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
    	});
    	b_reg_can = (Button)findViewById(R.id.b_reg_can);
    	b_reg_can.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SignUpActivity.this.setvisible(SignUpActivity.this.ly_sr);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_reg);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_signin);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_frgt);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_otp);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_pwNew);
			}
		});
    	cnofrgt = (EditText)findViewById(R.id.cnofrgt);
    	btcnclfrgt = (Button)findViewById(R.id.btcnclfrgt);
    	// Cancelling forgot-password goes back to the sign-in screen, not to the chooser.
    	btcnclfrgt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignUpActivity.this.setgone(SignUpActivity.this.ly_sr);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_reg);
				SignUpActivity.this.setvisible(SignUpActivity.this.ly_signin);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_frgt);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_otp);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_pwNew);
			}
		});
    	btsbfrgt = (Button)findViewById(R.id.btsbfrgt);
    	btsbfrgt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEmpty(SignUpActivity.this.cnofrgt, "Please Enter Contact Number.")) {
					if(SignUpActivity.this.cnofrgt.getText().toString().length() != 10) {
						SignUpActivity.this.cnofrgt.clearFocus();
						SignUpActivity.this.cnofrgt.requestFocus();
						SignUpActivity.this.cnofrgt.setError("Please Enter Valid Number.");
					} else {
						JSONObject jsnObj = new JSONObject();
						try {
							jsnObj.put("mob_no", SignUpActivity.this.cnofrgt.getText().toString());
							// Same record shape as sign-in, but psswd and fgt are sent as empty
							// strings.
							jsnObj.put("psswd", "");
							jsnObj.put("fgt", "");
							jsnObj.put("tenant", SignUpActivity.this.getBaseContext().getResources().getString(R.string.tenant));
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						// Same url and tenant fallback as the sign-in request, so whichever
						// request runs first stores the values.
						if (SignUpActivity.this.db.getValue4Key("url")== null || SignUpActivity.this.db.getValue4Key("url").trim().isEmpty()) {
							String strIP = SignUpActivity.this.getBaseContext().getResources().getString(R.string.ip);
							String strPort = SignUpActivity.this.getBaseContext().getResources().getString(R.string.port);
							String project = SignUpActivity.this.getBaseContext().getResources().getString(R.string.proj);
							String strWEBURL = "http://" + strIP + ":" + strPort + project;
							SignUpActivity.this.db.insertSettingNameValue("url", strWEBURL);
						}
						if (SignUpActivity.this.db.getValue4Key("tenant") == null || SignUpActivity.this.db.getValue4Key("tenant").trim().isEmpty()) {
							SignUpActivity.this.db.insertSettingNameValue("tenant", SignUpActivity.this.getBaseContext().getResources().getString(R.string.tenant));
						}
						JSONArray jArry = new JSONArray();
						jArry.put(jsnObj);
						JSONObject jObj = new JSONObject();
						try {
							jObj.put("url", SignUpActivity.this.db.getValue4Key("url"));
							jObj.put("jArr", jArry);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						try {
							// ForgotPasswordTask gets the forgot-password, OTP and registration
							// layouts; failures to start it are only printed.
							Util.ForgotPasswordTask frgtpwtsk = new Util.ForgotPasswordTask(SignUpActivity.this.mainApp, SignUpActivity.this, SignUpActivity.this.ly_frgt, SignUpActivity.this.ly_otp, SignUpActivity.this.ly_reg);
							frgtpwtsk.execute(jObj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
    	eotp = (EditText)findViewById(R.id.eotp);
    	btcnclotp = (Button)findViewById(R.id.btcnclotp);
    	btcnclotp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelling the OTP removes otp and ts; without otp, onResume no longer reopens
				// the OTP screen.
				if(SignUpActivity.this.db.getValue4Key("otp") != null) {
					SignUpActivity.this.db.deleteSettingsKey("otp");
				}
				if(SignUpActivity.this.db.getValue4Key("ts") != null) {
					SignUpActivity.this.db.deleteSettingsKey("ts");
				}
				SignUpActivity.this.setvisible(SignUpActivity.this.ly_sr);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_reg);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_signin);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_frgt);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_otp);
				SignUpActivity.this.setgone(SignUpActivity.this.ly_pwNew);
			}
		});
    	btsbotp = (Button)findViewById(R.id.btsbotp);
    	btsbotp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A blank OTP leaves an error on eotp, and the later setError text replaces the
				// one isEmpty set.
				if(!isEmpty(SignUpActivity.this.eotp, "Please Enter otp.")) {
					SignUpActivity.this.eotp.clearFocus();
					SignUpActivity.this.eotp.requestFocus();
					SignUpActivity.this.eotp.setError("PLease Enter OTP.");
				} else if(SignUpActivity.this.eotp.getText().toString().length() > 0) {
					// The entry is compared with the otp setting; if none is stored the equals is
					// false, so the incorrect-OTP error shows.
					if(SignUpActivity.this.eotp.getText().toString().equals(SignUpActivity.this.db.getValue4Key("otp"))) {
						// The forget flag picks the path: when it is set, the new-password layout
						// opens and the flag is cleared so the next OTP takes the sign-up path;
						// otherwise sendOTP2Srv is called.
						if(SignUpActivity.this.mainApp.isFORGETFLAG()) {
							SignUpActivity.this.ly_otp.setVisibility(View.GONE);
							SignUpActivity.this.ly_pwNew.setVisibility(View.VISIBLE);
							SignUpActivity.this.mainApp.setFORGETFLAG(false);
						} else {
							Util.sendOTP2Srv(SignUpActivity.this.mainApp, SignUpActivity.this);
						}
					} else {
						SignUpActivity.this.eotp.clearFocus();
						SignUpActivity.this.eotp.requestFocus();
						SignUpActivity.this.eotp.setError("incorrect OTP.");
					}
				}
			}
		});
    	pwNew = (EditText)findViewById(R.id.pwNew);
    	pwNew2 = (EditText)findViewById(R.id.pwNew2);
    	btsbupdtpw = (Button)findViewById(R.id.btsbupdtpw);
    	btsbupdtpw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isEmpty(SignUpActivity.this.pwNew, "Please Enter Password.")) {
					if(isEmpty(SignUpActivity.this.pwNew2, "Please Enter Confirm Password.")) {
						// The new password and its confirmation must be equal exactly before
						// anything is stored.
						if(SignUpActivity.this.pwNew.getText().toString().equals(SignUpActivity.this.pwNew2.getText().toString()) == false) {
							SignUpActivity.this.pwNew2.clearFocus();
							SignUpActivity.this.pwNew2.requestFocus();
							SignUpActivity.this.pwNew2.setError("Password Doesn't Match. Please Enter Correct Password.");
						} else {
							// The new password is kept in settings and login is set to "true"; the
							// sign-in button later checks this psswd locally instead of calling
							// the server.
							SignUpActivity.this.db.insertSettingNameValue("psswd", SignUpActivity.this.pwNew.getText().toString());
							SignUpActivity.this.db.insertSettingNameValue("login", "true");
							SignUpActivity.this.ly_pwNew.setVisibility(View.GONE);
							try {
								// If sendGCMToServer throws JSONException, BookingActivity is not
								// started, and this layout has already been hidden.
								Util.sendGCMToServer(getBaseContext());
								SignUpActivity.this.startActivity(new Intent(SignUpActivity.this, BookingActivity.class));
								SignUpActivity.this.finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		// Runs after every listener is attached; a known customer who is logged out sees the
		// chooser with all fields cleared.
		if(db.getValue4Key("cust_name") != null && db.getValue4Key("login").equalsIgnoreCase("false")) {
    		setvisible(ly_sr);
    		setgone(ly_reg);
    		setgone(ly_signin);
    		setgone(ly_frgt);
    		setgone(ly_otp);
    		setgone(ly_pwNew);
    	}
	}

	// Shows the message on the field and returns false when it is blank
	public boolean isEmpty(EditText et, String message) {
		boolean valid = true;
		if (et.getText().toString().trim().length() < 1) {
			et.clearFocus();
			et.requestFocus();
			et.setError(message);
			valid = false;
		}
		return valid;
	}

	// Clears all input fields and hides the given layout
	public void setgone(LinearLayout ll) {
		nm.setText("");
		eid.setText("");
		cno.setText("");
		pw.setText("");
		pw2.setText("");
		cnosignin.setText("");
		pwsignin.setText("");
		cnofrgt.setText("");
		eotp.setText("");
		pwNew.setText("");
		pwNew2.setText("");
		// 0 is View.VISIBLE; a layout that is INVISIBLE is left as it is.
		if(ll.getVisibility() == 0) {
			ll.setVisibility(LinearLayout.GONE);
		}
	}
	/**
	 * Same clearing and hiding as the LinearLayout version, for the chooser layout.
	 */
	public void setgone(RelativeLayout ll) {
		nm.setText("");
		eid.setText("");
		cno.setText("");
		pw.setText("");
		pw2.setText("");
		cnosignin.setText("");
		pwsignin.setText("");
		cnofrgt.setText("");
		eotp.setText("");
		pwNew.setText("");
		pwNew2.setText("");
		if(ll.getVisibility() == 0) {
			ll.setVisibility(LinearLayout.GONE);
		}
	}

	public void setvisible(RelativeLayout ll) {
		// 8 is View.GONE; only a GONE layout is shown, and no fields are cleared, so the order of
		// setgone and setvisible calls does not affect what ends up shown.
		if(ll.getVisibility() == 8) {
			ll.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	public void setvisible(LinearLayout ll) {
		if(ll.getVisibility() == 8) {
			ll.setVisibility(LinearLayout.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A known customer with login "true" skips these screens, and finish removes this activity
		// from the back stack.
		if(db.getValue4Key("cust_name") != null && db.getValue4Key("login").equalsIgnoreCase("true")) {
    		startActivity(new Intent(this, BookingActivity.class));
    		finish();
    	} else if(db.getValue4Key("cust_name") != null && db.getValue4Key("otp") != null) {
    		setgone(ly_sr);
    		setgone(ly_reg);
    		setgone(ly_signin);
    		setgone(ly_frgt);
    		setvisible(ly_otp);
    		setgone(ly_pwNew);
    	}
		}
}
