package pt.vodafone.dador.fragments;

import android.annotation.SuppressLint;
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

/**
 * The lint suppression is needed because a constructor takes an argument; the framework recreates
 * fragments through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class Fragment_e7_genero extends Fragment_Wizard {

	/**
	 * The e8 view must exist before a gender is picked, because getRadioGroup() returns null until
	 * that fragment's onCreateView has run. A page the framework recreated has none and looks the e8
	 * view up in the activity.
	 */
	Fragment_e8_deisangue f8_dsangue;

	public Fragment_e7_genero() {
	}

	public Fragment_e7_genero(Fragment_e8_deisangue f8) {
		f8_dsangue = f8;
	}

	public enum kGenero {
		MASCULINO,
		FEMININO
	}

	DatePicker datePicker = null;

	@Override
	public void onSaveInstanceState(Bundle outState) {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		FrameLayout frameView = (FrameLayout) inflater.inflate(R.layout.e7_genero, null);
		RadioGroup radioGroup = (RadioGroup)frameView.findViewById(R.id.rgroupGenero);
		radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				View f8view = f8_dsangue != null ? f8_dsangue.getRadioGroup() : getActivity().findViewById(R.id.rgroupDeiSangue);
				switch (checkedId) {
				case R.id.radioGeneroMale:
					Wizard.dataFromWizard.setCodGenero(kGenero.MASCULINO);
					// The "less than 4 months" option is hidden for male and shown for female.
					f8view.findViewById(R.id.radiomen4Meses).setVisibility(View.GONE);
					break;
				case R.id.radioGeneroFemale:
					Wizard.dataFromWizard.setCodGenero(kGenero.FEMININO);
					f8view.findViewById(R.id.radiomen4Meses).setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

				// Unknown ids fall through to default and keep the earlier value, so the button
				// enables only once some gender has been stored.
				if(Wizard.dataFromWizard.getCodGenero() != null)
				{
					Button bt = (Button)frameView.findViewById(R.id.btContinuar);
					bt.setEnabled(true);
					setIsanswered(true);
				}
			}

		});
		return frameView;
	}

}
