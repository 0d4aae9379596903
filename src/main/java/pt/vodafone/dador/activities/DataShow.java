/*
 * Shows a standalone date picker in the test_data layout and opens its calendar view only on large
 * screens.
 */
package pt.vodafone.dador.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import net.simonvt.datepicker.DatePicker;

import pt.vodafone.dador.R;

@SuppressLint("NewApi")
public class DataShow extends Activity {

	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		setContentView(R.layout.test_data);
		
		DatePicker dp = null;
		
		try {
			dp = new DatePicker(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LinearLayout ll = (LinearLayout)findViewById(R.id.date_show);
		ll.addView(dp);
		boolean calendardefault = false;
		// From API 13 on, "large" means a smallest width of at least 600dp. Older devices fall
		// back to the XLARGE screen-size bucket, since smallestScreenWidthDp does not exist there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        calendardefault = getResources().getConfiguration().smallestScreenWidthDp >= 600;
	    } else {
	        calendardefault = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	    }
	    // A phone gets only the spinners, and a 600dp tablet also gets the calendar.
	    dp.setCalendarViewShown(calendardefault);
	}
	
}
