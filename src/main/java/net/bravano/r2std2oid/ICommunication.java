/*
 * Contract for turning input data into a request and sending it, returning the response.
 */
package net.bravano.r2std2oid;

public interface ICommunication {
	
	ResponseR2D2 sendRequest(RequestR2D2 request);
	RequestR2D2 convertToRequest(IDataOriginal dataoriginal);

}
