/*
 * Takes an email typed twice and logs in to Parse with it as the username and a fixed password,
 * creating the account after the first failure. confirm checks the two fields and stores the email
 * in GlobalValues.m_stUserName, which onLogin then uses. On success the station type and user info
 * are saved and HomeActivity replaces this screen. The sign-up path calls onLogin again, and
 * isEverTried limits it to one sign-up attempt per activity instance.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

public class LoginActivity extends Activity implements OnClickListener
{
	private final String				TAG 										= "_LoginActivity";
	public static final boolean			REQUIRED_EMAIL_VERIFIED						= false;

	private Context							mContext;								// Main context
	
	private String							m_strEmail;
	private String							m_strEmailConfirm;
	
	private EditText 						m_etUsername;
	private EditText 						m_etUsernameConfirm;
	
	private TextView						m_tvStationTitle;
	private TextView						m_tvStationNote;
	
	private SharedPreferencesMgr 			pPhoneDb;
	/**
	 * Set once sign-up has been tried; a second login failure then shows the error instead of
	 * signing up again.
	 */
	private boolean							isEverTried = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		ActivityTask.INSTANCE.add(this); 

		mContext = this;
		
		updateLCD();
		
		if(!PRJFUNC.DEFAULT_SCREEN)
			scaleView();
		
		// Obtained before the fields are filled, because loadUserInfo below sets
		// GlobalValues.m_stUserName, which both fields show.
		pPhoneDb =
                ((MainApplication)getApplication()).getSharedPreferencesMgrPoint();
		
		isEverTried = false;

		pPhoneDb.loadUserInfo();
		// Both fields are prefilled with the stored username, so a returning user only has to tap
		// login.
		m_etUsername.setText(GlobalValues.m_stUserName);
		
		m_etUsernameConfirm.setText(GlobalValues.m_stUserName);
	}
	
	@Override
	protected void onDestroy() 
	{	
		releaseValues();
  	
		ActivityTask.INSTANCE.remove(this);
	 	super.onDestroy(); 
	}

	private void releaseValues()
	{
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = false;
		// Back opens SelectStationActivity instead of just closing, and returns false without
		// calling super.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
		    goMainActivity(); 
			result = false;
		} 
		else 
			result = super.onKeyDown(keyCode, event);

		return result;
	}
	
	private void updateLCD() 
	{
		if(PRJFUNC.mGrp == null)
			PRJFUNC.resetGraphValue(mContext);

		// username
		m_etUsername = (EditText)findViewById(R.id.et_username);
		m_etUsernameConfirm = (EditText)findViewById(R.id.et_username_confirm);
		
		TextView tv = (TextView)findViewById(R.id.tv_desc1);
		PRJFUNC.setTextViewFont(mContext, tv, "OpenSans-Bold.ttf");
		
		m_tvStationTitle = (TextView)findViewById(R.id.tv_station_title);
		PRJFUNC.setTextViewFont(mContext, m_tvStationTitle, "OpenSans-Bold.ttf");
		
		m_tvStationNote = (TextView)findViewById(R.id.tv_note);
		PRJFUNC.setTextViewFont(mContext, m_tvStationNote, "OpenSans-Light.ttf");
		
		tv = (TextView)findViewById(R.id.tv_login);
		PRJFUNC.setTextViewFont(mContext, tv, "OpenSans-Bold.ttf");
		tv.setOnClickListener(this);
		
		// station type 1: parent station, 2: baby station
		if(PRJFUNC.STATION_TYPE == 1)
		{
			// Any type other than 1 or 2 keeps the title and note text from the layout.
			m_tvStationTitle.setText(getString(R.string.login_parent_title));
			m_tvStationNote.setText(getString(R.string.login_parent_note));
		}
		else if(PRJFUNC.STATION_TYPE == 2)
		{
			m_tvStationTitle.setText(getString(R.string.login_baby_title));
			m_tvStationNote.setText(getString(R.string.login_baby_note));
		}
	}
	
	private void scaleView()
	{
		if(PRJFUNC.mGrp == null)
			return;
	}
	
	private void goMainActivity()
    {
        Intent it = new Intent(this, SelectStationActivity.class);
        startActivity(it);
        finish();
        
        overridePendingTransition(R.anim.from_bottom, R.anim.hold);
    }
	

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.tv_login:
			    // onLogin runs only after confirm has stored the email in
			    // GlobalValues.m_stUserName.
			    if(confirm())
			        onLogin();
				break;
		}
	}
	
	private void onLogin()
	{
	    // Each callback closes this progress dialog before doing anything else.
	    PRJFUNC.showProgress(mContext, "Please wait seconds...");
	    
		ParseUser.logInInBackground(
				GlobalValues.m_stUserName,
				"YOUR_DEFAULT_PASSWORD",
				new LogInCallback() {
			
				@Override
				public void done(ParseUser user, ParseException e) 
				{
				    PRJFUNC.closeProgress();
				    
					// The station type and user info are saved only after a successful login; then
					// HomeActivity replaces this screen.
					if (user != null)
					{
					    Intent it = new Intent(LoginActivity.this, HomeActivity.class);
						startActivity(it);
						
						pPhoneDb.saveStationType();
						pPhoneDb.saveUserInfo(GlobalValues.m_stUserName, "YOUR_DEFAULT_PASSWORD");
						finish();
					}
					else
					{
						// unknown user: sign up once, then retry the login
						if(isEverTried == false)
						{
							// Set before signing up, so if the retry from the sign-up callback
							// also fails it goes to the error branch. Trace: the first failure
							// signs up, sign-up succeeds, onLogin runs again, and a second failure
							// shows e's message.
							isEverTried = true;
							
							ParseUser newUser = new ParseUser();
							newUser.setUsername(GlobalValues.m_stUserName);
							newUser.setPassword("YOUR_DEFAULT_PASSWORD");
							// The email serves as both the username and the account email.
							newUser.setEmail(GlobalValues.m_stUserName);
							
							PRJFUNC.showProgress(mContext, "Please wait seconds...");

							// Call the Parse signup method
							newUser.signUpInBackground(new SignUpCallback() 
							{
								@Override
								public void done(ParseException e) 
								{
									PRJFUNC.closeProgress();
									
									// A sign-up error is shown and ends the flow; on success the
									// login is retried with the same credentials.
									if (e != null) 
									{
										AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(mContext);
										dlgAlert.setMessage(e.getMessage());
										dlgAlert.setTitle("Baby Crying");
										dlgAlert.setPositiveButton("OK", null);
										dlgAlert.setCancelable(true);
										dlgAlert.create().show();
									} 
									else 
									{
										onLogin();
									}
								}

							});
						}
						else
						{
							AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(mContext);
							dlgAlert.setMessage(e.getMessage());
							dlgAlert.setTitle("Baby Crying");
							dlgAlert.setPositiveButton("OK", null);
							dlgAlert.setCancelable(true);
							dlgAlert.create().show();
						}
					}
				}
		});
	}
	
	private boolean confirm()
	{
		boolean result = false;

		m_strEmail = m_etUsername.getText().toString();
		m_strEmailConfirm = m_etUsernameConfirm.getText().toString();
		
		if (m_strEmail.equals(""))
		{
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
			dlgAlert.setMessage("Please input your E-mail");
			dlgAlert.setTitle("Baby Crying");
			dlgAlert.setPositiveButton("OK", null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
		else if (!m_strEmail.equals(m_strEmailConfirm))
		{
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
			dlgAlert.setMessage("Please input same E-mail to verify");
			dlgAlert.setTitle("Baby Crying");
			dlgAlert.setPositiveButton("OK", null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
		else
		{
			// Save to global value.
			GlobalValues.m_stUserName = m_strEmail;
			
			// The global is written only when both checks pass, so a failed check leaves the
			// previous username in place.
			result = true;
		}

		return result;
	}
}
