/*
 * Base for wizard pages. A subclass marks its page answered through setIsanswered, and the flag
 * stays false until it does.
 */
package pt.vodafone.dador.fragments;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class Fragment_Wizard  extends SherlockFragment
{
	boolean mIsanswered = false;
	public boolean getIsanswered() {
		return mIsanswered;
	}
	protected void setIsanswered(boolean mIsanswered) {
		this.mIsanswered = mIsanswered;
	}
}
