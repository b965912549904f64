/*
 * Stand-in for Parse's sign-in service (see ParseException): it keeps the accounts it signed up,
 * in this process, and answers on the main thread as the real callbacks do.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class ParseUser {
	private static final Map<String, ParseUser> ACCOUNTS = new HashMap<String, ParseUser>();

	private String m_strUsername;
	private String m_strPassword;
	private String m_strEmail;

	public void setUsername(String username) {
		m_strUsername = username;
	}

	public void setPassword(String password) {
		m_strPassword = password;
	}

	public void setEmail(String email) {
		m_strEmail = email;
	}

	/**
	 * The account is checked and registered at once on the calling thread, so a second sign-up
	 * with the same name fails even before either callback runs; Parse checks on its server.
	 */
	public void signUpInBackground(final SignUpCallback callback) {
		ParseException e = null;
		synchronized (ACCOUNTS) {
			if(m_strUsername == null || m_strUsername.isEmpty() || m_strPassword == null || m_strPassword.isEmpty())
				e = new ParseException(ParseException.OBJECT_NOT_FOUND, "username and password are required");
			else if(ACCOUNTS.containsKey(m_strUsername))
				e = new ParseException(ParseException.USERNAME_TAKEN, "username " + m_strUsername + " already taken");
			else
				ACCOUNTS.put(m_strUsername, this);
		}
		final ParseException result = e;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(result);
			}
		});
	}

	public static void logInInBackground(String username, String password, final LogInCallback callback) {
		ParseUser user;
		synchronized (ACCOUNTS) {
			user = ACCOUNTS.get(username);
		}
		if(user != null && !user.m_strPassword.equals(password))
			user = null;
		final ParseUser result = user;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(result != null)
					callback.done(result, null);
				else
					callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "invalid login parameters"));
			}
		});
	}
}
