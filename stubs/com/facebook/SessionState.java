// Stand-in for the Facebook SDK 3 SessionState: the states the stand-in Session reports.
package com.facebook;

public enum SessionState {
	/**
	 * Only two states; the SDK also has CREATED, OPENING and closed states.
	 */
	OPENED, OPENED_TOKEN_UPDATED
}
