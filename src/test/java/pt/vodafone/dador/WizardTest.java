/*
 * Walks the donation wizard Activity_Wizard page by page through its ViewPager, answering each
 * radio group and pressing that page's Continuar button. It then submits an e-mail and reads which
 * result screen was started. The first test reaches the wizard from the start screen and expects
 * the eligible screen. The second rebuilds the activity midway with recreate() to check that the
 * pages, the validation dialogs and the gender-dependent option still work, and it ends on the
 * not-eligible screen. The fields w and vp are set by open and must be set again after every
 * recreate, because the old views belong to the destroyed activity.
 */
package pt.vodafone.dador;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import net.simonvt.datepicker.DatePicker;
import pt.vodafone.dador.activities.*;

public class WizardTest extends DadorTest {

	Activity_Wizard w;
	ViewPager vp;

	void open(ActivityController<Activity_Wizard> c) {
		w = c.get();
		// The pager is taken to be the first child of the content view, so a change to the layout
		// root breaks every test here.
		vp = (ViewPager) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Checks an option of a page and presses that page's "Continuar". */
	void answer(int group, int option) {
		View g = w.findViewById(group);
		g.findViewById(option).performClick();
		((View) g.getParent()).findViewById(R.id.btContinuar).performClick();
		settle();
	}

	/** Types the e-mail, presses "Enviar", gives the screen it opened. */
	String send(String mail) {
		EditText m = (EditText) w.findViewById(R.id.mail_e10);
		m.setText(mail);
		((ViewGroup) ((ViewGroup) m.getParent()).getChildAt(2)).getChildAt(1).performClick();
		settle();
		Intent it = shadowOf(w).getNextStartedActivity();
		// Null when the screen starts nothing, for example when it shows a validation dialog
		// instead.
		return it == null ? null : it.getComponent().getShortClassName();
	}

	@Test
	public void answersThatAllowGivingOpenE11() {
		Activity_e2_Inicio e2 = launch(Activity_e2_Inicio.class);
		e2.findViewById(R.id.e2_btPoderDarSangue).performClick();
		open(Robolectric.buildActivity(Activity_Wizard.class, shadowOf(e2).getNextStartedActivity()).setup());
		DatePicker dp = (DatePicker) w.findViewById(R.id.datePicker_birth);
		// Months count from 0, so 4 is May, which gives the 1990-05-17 checked below; no change
		// listener is needed.
		dp.init(1990, 4, 17, null);
		((View) dp.getParent()).findViewById(R.id.btContinuar).performClick();
		answer(R.id.rgroupPeso, R.id.radiomais50kg);
		answer(R.id.rgroupGenero, R.id.radioGeneroMale);
		answer(R.id.rgroupDeiSangue, R.id.radiomais4Meses);
		answer(R.id.rgroupRecSangue, R.id.radioNunca);
		assertEquals("1990-05-17", Wizard.dataFromWizard.getDataNascimento());
		// The short class name is relative to the app package, hence the leading dot.
		assertEquals(".activities.Activity_e11_PodeDarSangue", send("ana@example.com"));
	}

	@Test
	public void pagesBackKeyGenderAndChecks() {
		// turned on the first page, the birth date is not kept: the request goes without it
		ActivityController<Activity_Wizard> c = Robolectric.buildActivity(Activity_Wizard.class).setup().recreate();
		open(c);
		// Jumps straight to the e-mail page (index 5) without any answers. The send is refused
		// with a weight dialog, and the pager goes back to the weight page, index 1.
		vp.setCurrentItem(5);
		assertNull(send("ana@example.com"));
		assertEquals("Tem de indicar o seu peso.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(1, vp.getCurrentItem());
		answer(R.id.rgroupPeso, R.id.radiomais50kg);
		// made again on the gender page, the pages come back and still work together
		open(c.recreate());
		// The weight answer moved the pager to the gender page, and the recreated activity reopens
		// there.
		assertEquals(2, vp.getCurrentItem());
		// Taken before the gender answer, so the same view shows the option hidden for male and
		// shown again for female.
		View fourMonths = w.findViewById(R.id.rgroupDeiSangue).findViewById(R.id.radiomen4Meses);
		answer(R.id.rgroupGenero, R.id.radioGeneroMale);
		assertEquals(View.GONE, fourMonths.getVisibility());
		// Answering moved the pager to page 3; back steps one page back to 2 instead of leaving
		// the wizard.
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, vp.getCurrentItem());
		answer(R.id.rgroupGenero, R.id.radioGeneroFemale);
		assertEquals(View.VISIBLE, fourMonths.getVisibility());
		answer(R.id.rgroupDeiSangue, R.id.radiomen4Meses);
		answer(R.id.rgroupRecSangue, R.id.radioNunca);
		// "ana@" fails the e-mail check, so nothing starts and the wizard stays on page 5.
		assertNull(send("ana@"));
		assertEquals("Certifique-se que introduziu um e-mail válido", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(5, vp.getCurrentItem());
		// A female who gave blood less than four months ago gets the not-eligible screen.
		assertEquals(".activities.Activity_e13_NPodeDarSangue", send("ana@example.com"));
	}
}
