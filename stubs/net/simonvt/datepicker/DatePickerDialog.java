// Stand-in for the date picker backport net.simonvt.datepicker.DatePickerDialog: an AlertDialog holding the stand-in DatePicker.
package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;

public class DatePickerDialog extends AlertDialog {

	public DatePickerDialog(Context context, final OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context);
		final DatePicker picker = new DatePicker(context);
		picker.init(year, monthOfYear, dayOfMonth, null);
		setView(picker);
		// A null callBack is not skipped here, unlike the backport's dialog, which checks it.
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok),
				(dialog, which) -> callBack.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
	}

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}
}
