/*
 * Callbacks a listener receives around a request: the start and end of connecting, then the
 * response.
 */
package net.bravano.r2std2oid;

public interface RestObserver {
	
	public void receivedResponse(ResponseR2D2 responseR2D2);
	public void startConnecting();
	public void endConnecting();
}
