/*
 * Stand-in for Parse's push and sign-in service, which can't be reached from here: the accounts
 * and the channels live in this process, and a push is relayed on this machine as the broadcast
 * the real service would deliver. Only the members the app calls.
 */
package com.parse;

public class ParseException extends Exception {
	public static final int OBJECT_NOT_FOUND = 101;
	public static final int USERNAME_TAKEN = 202;

	/**
	 * The code argument is ignored, while Parse's class keeps it for getCode.
	 */
	public ParseException(int code, String message) {
		super(message);
	}
}
