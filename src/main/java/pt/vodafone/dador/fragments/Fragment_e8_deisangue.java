/*
 * Wizard page asking when blood was last given. The chosen radio button stores a kQuandoDei value
 * in Wizard.dataFromWizard, enables the continue button and marks the page answered. getRadioGroup
 * returns the group so other code can reach its buttons, and it is null until onCreateView has
 * run.
 */
package pt.vodafone.dador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import net.simonvt.datepicker.DatePicker;

import pt.vodafone.dador.R;
import pt.vodafone.dador.activities.Wizard;

public class Fragment_e8_deisangue extends Fragment_Wizard {

	/**
	 * Each value is set by exactly one radio id in the switch below.
	 */
	public static enum kQuandoDei {
		NUNCA,
		MENOS3MESES,
		MENOS4MESES,
		MAIS4MESES
	}

	DatePicker datePicker = null;
	RadioGroup radioGroup;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		FrameLayout frameView = (FrameLayout) inflater.inflate(R.layout.e8_jadeisangue, null);
		radioGroup = (RadioGroup)frameView.findViewById(R.id.rgroupDeiSangue);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch ( checkedId )
				{
				case R.id.radioNunca:
					Wizard.dataFromWizard.setCodDeiSangue(kQuandoDei.NUNCA);
					break;
				case R.id.radiomen3Meses:
					Wizard.dataFromWizard.setCodDeiSangue(kQuandoDei.MENOS3MESES);
					break;
				case R.id.radiomen4Meses:
					Wizard.dataFromWizard.setCodDeiSangue(kQuandoDei.MENOS4MESES);
					break;
				case R.id.radiomais4Meses:
					Wizard.dataFromWizard.setCodDeiSangue(kQuandoDei.MAIS4MESES);
					break;
				default:
					break;
				}
				// This runs for any checked id, including -1 when the group is cleared. The
				// default branch stores nothing, yet the button is still enabled and the page is
				// marked answered.
				Button bt = (Button)frameView.findViewById(R.id.btContinuar);
				bt.setEnabled(true);
				setIsanswered(true);
			}
		});
		return frameView;
	}

	public RadioGroup getRadioGroup() {
		return radioGroup;
	}

}
