/*
 * Wizard step with two radio buttons for body weight. A choice is written straight to the shared
 * Wizard.dataFromWizard and unlocks the Continue button.
 */
package pt.vodafone.dador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import pt.vodafone.dador.R;
import pt.vodafone.dador.activities.Wizard;

/**
 * Wizard step asking whether the user weighs more than 50 kg, stored through setPeso.
 */
public class Fragment_e6_peso extends Fragment_Wizard {

	public static enum kPeso {
		MENOS50KG,
		MAIS50KG
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// Inflating with a null parent means the layout attributes on the root are ignored.
		FrameLayout frameView = (FrameLayout) inflater.inflate(R.layout.e6_peso, null);
		RadioGroup radioGroup = (RadioGroup)frameView.findViewById(R.id.rgroupPeso);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiomen50kg:
					// Wizard.dataFromWizard must already exist here; the tests reset it to null
					// before each run.
					Wizard.dataFromWizard.setPeso(kPeso.MENOS50KG);
					break;
				case R.id.radiomais50kg:
					Wizard.dataFromWizard.setPeso(kPeso.MAIS50KG);
					break;
				default:
					break;
				}
				Button bt = (Button)frameView.findViewById(R.id.btContinuar);
				// Continue stays disabled until the first choice, and a user can't uncheck a radio
				// group, so it never locks again.
				bt.setEnabled(true);
				setIsanswered(true);
			}
		});
		return frameView;
	}
}
