// Stand-in for the SlidingMenu library's SlidingMenu: a plain layer over the content holding the behind view, hidden until toggled.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	private Drawable mShadow;
	private int mShadowWidth;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void setMenu(View view) {
		if (view.getBackground() == null) {
			TypedArray a = getContext().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
			view.setBackground(a.getDrawable(0));
			a.recycle();
		}
		removeAllViews();
		addView(view);
	}

	/** The content stays visible by this much beside the menu. */
	public void setBehindOffsetRes(int resID) {
		setPadding(0, 0, getResources().getDimensionPixelSize(resID), 0);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId, getContext().getTheme());
	}

	/** No fading: the menu is shown or hidden at once. */
	public void setFadeDegree(float f) {
	}

	/** No touch handling: toggle() shows and hides the menu. */
	public void setTouchModeAbove(int i) {
	}

	public void toggle() {
		// Shows or hides at once, unlike the library, which slides the content aside.
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null) {
			int x = getWidth() - getPaddingRight();
			mShadow.setBounds(x, 0, x + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
	}
}
