/*
 * Plain View subclass with only the Context constructor, so XML layout inflation cannot create it.
 */
package pt.vodafone.dador.fragments;

import android.content.Context;
import android.view.View;

public class Reserva_customV extends View 
{

	public Reserva_customV(Context context) 
	{
		super(context);
	}
	
}
