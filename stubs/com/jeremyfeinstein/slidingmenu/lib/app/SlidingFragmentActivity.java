// Stand-in for the SlidingMenu library's SlidingFragmentActivity: lays the SlidingMenu, holding the behind view, over the content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu mSlidingMenu;
	private boolean mSlidingActionBarEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	/** With true the menu covers the action bar too, else only the content. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		mSlidingActionBarEnabled = slidingActionBarEnabled;
	}

	/** The menu joins the window after the content is set and before the fragments look for their containers. */
	@Override
	protected void onStart() {
		if (mSlidingMenu.getParent() == null)
			((ViewGroup) (mSlidingActionBarEnabled ? getWindow().getDecorView() : findViewById(android.R.id.content))).addView(mSlidingMenu);
		super.onStart();
	}
}
