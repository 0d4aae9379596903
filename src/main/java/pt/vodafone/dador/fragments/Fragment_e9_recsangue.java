/*
 * Wizard page asking whether blood was ever received. The chosen radio button stores a
 * kQuandoRecebi value in Wizard.dataFromWizard, then the continue button is enabled and the page
 * is marked answered.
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

public class Fragment_e9_recsangue extends Fragment_Wizard
{
	public static enum kQuandoRecebi {
		NUNCA,
		SIM_ACIDENTE,
		SIM_OPERACAO
	}
	
	DatePicker datePicker = null;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		FrameLayout frameView = (FrameLayout) inflater.inflate(R.layout.e9_recebisangue, null);
		RadioGroup radioGroup = (RadioGroup)frameView.findViewById(R.id.rgroupRecSangue);	
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				switch (checkedId) 
				{
					// The e8 layout uses the same id name. The ids checked here come only from
					// this page's radio group, so the match stays local to this page.
					case R.id.radioNunca:
						Wizard.dataFromWizard.setCodRecSangue(kQuandoRecebi.NUNCA);
						break;
					case R.id.radioSAcidente:
						Wizard.dataFromWizard.setCodRecSangue(kQuandoRecebi.SIM_ACIDENTE);
						break;
					case R.id.radioSOperacao:
						Wizard.dataFromWizard.setCodRecSangue(kQuandoRecebi.SIM_OPERACAO);
						break;
					default:
						break;
				}
				// This is reached for every id, including -1 from a cleared group. The button is
				// enabled and the page is answered even when no code was stored.
				Button bt = (Button)frameView.findViewById(R.id.btContinuar);
				bt.setEnabled(true);
				setIsanswered(true);
			}
		});
		return frameView;
	}
}
