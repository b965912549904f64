/* Stand-in for Parse's sign-in service (see ParseException). */
package com.parse;

public interface LogInCallback {
	void done(ParseUser user, ParseException e);
}
