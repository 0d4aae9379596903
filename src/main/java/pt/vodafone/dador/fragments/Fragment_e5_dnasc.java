/*
 * Wizard page for the birth date. onCreateView shows a DatePicker, fills it from a date already
 * stored in Wizard.dataFromWizard as year-month-day split by dashes, and marks the page answered.
 * updateData writes the picker's date back in the same form.
 */
package pt.vodafone.dador.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.simonvt.datepicker.DatePicker;

import pt.vodafone.dador.R;
import pt.vodafone.dador.Util;
import pt.vodafone.dador.activities.Wizard;

public class Fragment_e5_dnasc extends Fragment_Wizard {
	
	DatePicker datePicker = null;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		FrameLayout frameView = (FrameLayout) inflater.inflate(R.layout.e5_datanascimento, null);
		getActivity().setTitle(R.string.e5_titulo);
		try
		{
			datePicker = (DatePicker)frameView.findViewById(R.id.datePicker_birth);
			if(Wizard.dataFromWizard.getDataNascimento() != null )
			{
				String[] dataNascimento = Wizard.dataFromWizard.getDataNascimento().split("-");
				if(dataNascimento != null && dataNascimento.length > 0)
				{
					// DatePicker months count from 0, so the stored month is lowered by one here
					// and raised by one in updateData. For example, "1990-03-15" sets month index
					// 2. A stored value with fewer than three parts, or with a part that is not a
					// number, throws, and the catch leaves the page unanswered.
					datePicker.init(	Integer.valueOf(dataNascimento[0]), 
										Integer.valueOf(dataNascimento[1]) - 1, 
										Integer.valueOf(dataNascimento[2]), null);
				}
				// updateData also runs when the wizard moves on to the next page. This listener is
				// attached only when a birth date is already stored.
				datePicker.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) { updateData();}
				});
				setIsanswered(true);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// This is outside the try, so the calendar view is hidden even when the stored date fails
		// to parse.
		datePicker.setCalendarViewShown(false);
		
		return frameView;
	}
	
	

	public void updateData()
	{
		if(datePicker != null)
		{
			// onCreateView parses this string back by splitting on dashes, so the year-month-day
			// order and the dash separators must stay.
			String stDate = datePicker.getYear() + "-" + Util.dualDigit( datePicker.getMonth() + 1 ) + "-"
			+ Util.dualDigit(datePicker.getDayOfMonth());
			
			Wizard.dataFromWizard.setDataNascimento( stDate );
			Log.i("DATAWIZ", stDate);
		}
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

	public void setDatePicker(DatePicker datePicker) {
		this.datePicker = datePicker;
	}
}
