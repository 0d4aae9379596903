/*
 * Keeps a list of RestObserver listeners and broadcasts connection progress to them:
 * progressObservers signals a start, and notifyObservers signals the end and hands over the
 * response.
 */
package net.bravano.r2std2oid;

import java.util.ArrayList;

public class HandleObservers {
	
	ArrayList<RestObserver> _observers;
	
	
	public HandleObservers()
	{
		_observers = new ArrayList<RestObserver>();
	}
	
	public void addObserver(RestObserver rObserver)
	{
		_observers.add(rObserver);
	}
	
	public void removeObserver(RestObserver rObserver)
	{
		if(_observers.contains(rObserver)) _observers.remove(rObserver);
	}
	
	
	public void notifyObservers(ResponseR2D2 restResult)
	{
		for(RestObserver rObserver : _observers)
		{
			// Each observer is told the connection ended before it receives the result, in list
			// order.
			rObserver.endConnecting();
			rObserver.receivedResponse(restResult);
		}
	}
	
	public void progressObservers()
	{
		for(RestObserver rObserver : _observers)
		{
			rObserver.startConnecting();
		}
	}
	
}
