/*
 * Base for request builders, whose convertToRequest turns input data into a RequestR2D2 or throws
 * DadorException.
 */
package pt.vodafone.dador.communication;

import net.bravano.r2std2oid.IDataOriginal;
import net.bravano.r2std2oid.RequestR2D2;

import pt.vodafone.dador.DadorException;

public abstract class Communication
{
	RequestR2D2 lastRequest;
	public abstract RequestR2D2 convertToRequest(IDataOriginal data) throws DadorException ; 
}
