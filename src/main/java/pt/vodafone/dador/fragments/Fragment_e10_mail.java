/*
 * Wizard page for the e-mail address. onCreateView inflates the e10_mail layout and watches its
 * text box, passing the whole text to the shared Wizard.dataFromWizard after each edit. The page
 * counts as answered only while setMail returns true, so that setter's result decides what
 * getIsanswered reports.
 */
package pt.vodafone.dador.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import net.simonvt.datepicker.DatePicker;

import pt.vodafone.dador.R;
import pt.vodafone.dador.activities.Wizard;

public class Fragment_e10_mail extends Fragment_Wizard {
	
DatePicker datePicker = null;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		FrameLayout frameView = (FrameLayout) inflater.inflate(R.layout.e10_mail, null);
		EditText mailBox = (EditText)frameView.findViewById(R.id.mail_e10);
		
		mailBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String mailIntroduzido = mailBox.getEditableText().toString();
				// This runs again on every change, so deleting characters can turn the page back
				// to unanswered if setMail then returns false.
				setIsanswered( Wizard.dataFromWizard.setMail(mailIntroduzido) );
			}
		});
		return frameView;
	}
}
