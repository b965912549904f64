/* Stand-in for Parse's sign-in service (see ParseException). */
package com.parse;

public interface SignUpCallback {
	void done(ParseException e);
}
