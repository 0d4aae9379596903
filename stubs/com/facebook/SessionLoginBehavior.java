// Stand-in for the Facebook SDK 3 SessionLoginBehavior: the behaviour the login button is set to.
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * Only this value; the SDK also has SSO_WITH_FALLBACK and SSO_ONLY.
	 */
	SUPPRESS_SSO
}
