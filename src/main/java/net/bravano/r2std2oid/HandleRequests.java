/*
 * Builds a request with an empty parameter list; method 1 sends GET, any other value POST.
 */
package net.bravano.r2std2oid;

public class HandleRequests {

	public static RequestR2D2 getRequest(String url, byte method) {
		return new RequestR2D2(url, null, method);
	}
}
