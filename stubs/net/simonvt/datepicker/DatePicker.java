// Stand-in for the date picker backport net.simonvt.datepicker.DatePicker: hands on to the platform's android.widget.DatePicker.
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DatePicker extends FrameLayout {
	private final android.widget.DatePicker mPicker;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The inner picker gets no attrs, so XML attributes are ignored here, unlike the backport,
		// which reads its styled attributes.
		mPicker = new android.widget.DatePicker(context);
		addView(mPicker);
	}

	public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener onDateChangedListener) {
		mPicker.init(year, monthOfYear, dayOfMonth, onDateChangedListener == null ? null
				: (view, y, m, d) -> onDateChangedListener.onDateChanged(this, y, m, d));
	}

	public int getYear() {
		return mPicker.getYear();
	}

	public int getMonth() {
		return mPicker.getMonth();
	}

	public int getDayOfMonth() {
		return mPicker.getDayOfMonth();
	}

	public void setCalendarViewShown(boolean shown) {
		mPicker.setCalendarViewShown(shown);
	}

	public interface OnDateChangedListener {
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}
}
