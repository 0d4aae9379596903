package net.bravano.r2std2oid;

public interface ICommunication {
	
	ResponseR2D2 sendRequest(RequestR2D2 resqRequestR2D2);
	RequestR2D2 convertToRequest(IDataOriginal dataoriginal);

}
