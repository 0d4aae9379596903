/*
 * Exercises the form screens built on Activity_Commuter: the questionnaire, notification settings,
 * notification list and story form. Each test drives the screen's views, closes the latest alert
 * through closeAlert, and then launches the screen again to check that what the submit stored
 * comes back. Tests that call login get saved answers. The questionnaire test without login checks
 * the error alert instead.
 */
package pt.vodafone.dador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.R2stD2oid;
import net.simonvt.datepicker.DatePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.vodafone.dador.activities.Activity_Commuter;
import pt.vodafone.dador.activities.Activity_NotList;
import pt.vodafone.dador.activities.Activity_e55_Questionario;
import pt.vodafone.dador.activities.Activity_estory;
import pt.vodafone.dador.activities.Activity_notSettings;

public class FormsTest extends DadorTest {

	/** The view of question i (its last child: checkbox, date button or field). */
	static View question(Activity_Commuter a, int i) {
		// The notification settings screen uses the same e55_llItems and e55_btsubmit ids, so this
		// helper serves both screens.
		ViewGroup q = (ViewGroup) ((ViewGroup) a.findViewById(R.id.e55_llItems)).getChildAt(i);
		return q.getChildAt(q.getChildCount() - 1);
	}

	static String closeAlert() {
		// The message is read after the neutral click because dismissing leaves it on the dialog,
		// and settle lets work queued by the click run, such as finishing the screen.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		settle();
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void questionnaireSavesAnswers() {
		login();
		Activity_Commuter a = launch(Activity_e55_Questionario.class);
		question(a, 0).performClick();
		question(a, 1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(d).getView()).init(2020, 1, 3, null);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		((EditText) question(a, 2)).setText("Nenhuma");
		((EditText) question(a, 3)).setText("7");
		a.findViewById(R.id.e55_btsubmit).performClick();
		settle();
		assertEquals("Respostas gravadas com sucesso", closeAlert());
		assertTrue(a.isFinishing());
		a = launch(Activity_e55_Questionario.class);
		assertTrue(((CheckBox) question(a, 0)).isChecked());
		assertEquals("2020-02-03", ((Button) question(a, 1)).getText().toString());
		assertEquals("Nenhuma", ((EditText) question(a, 2)).getText().toString());
		assertEquals("7", ((EditText) question(a, 3)).getText().toString());
	}

	@Test
	public void questionnaireWithoutLoginAlerts() {
		launch(Activity_e55_Questionario.class);
		assertEquals("Ocorreu um erro a preencher o formulário", closeAlert());
	}

	@Test
	public void notificationSettingsKeepOpenRanking() {
		login();
		Activity_Commuter a = launch(Activity_notSettings.class);
		// Each click flips a checkbox. After saving, question 0 reads unchecked and question 2
		// checked, and question 2's answer is also kept in shared preferences as "open_ranking".
		question(a, 0).performClick();
		question(a, 2).performClick();
		a.findViewById(R.id.e55_btsubmit).performClick();
		settle();
		assertEquals("Respostas gravadas com sucesso", closeAlert());
		assertTrue(a.getSharedPreferences("Dador_Application", Context.MODE_PRIVATE).getBoolean("open_ranking", false));
		a = launch(Activity_notSettings.class);
		assertEquals(false, ((CheckBox) question(a, 0)).isChecked());
		assertTrue(((CheckBox) question(a, 2)).isChecked());
	}

	@Test
	public void notificationsClearChecked() {
		login();
		Activity_Commuter a = launch(Activity_NotList.class);
		ListView lv = (ListView) a.findViewById(R.id.enotlist_lv);
		// populateItems makes the ListView create its row views, so getChildCount counts the rows
		// the adapter holds.
		shadowOf(lv).populateItems();
		assertEquals(2, lv.getChildCount());
		// The first row's checkbox is checked, and sibling 1 of the list's parent is the clear
		// button, which removes the checked rows.
		lv.getChildAt(0).findViewById(R.id.enot_cb).performClick();
		((ViewGroup) lv.getParent()).getChildAt(1).performClick();
		settle();
		shadowOf(lv).populateItems();
		assertEquals(1, lv.getChildCount());
		// One of the two rows is left after clearing, and its checkbox text is the notification
		// title.
		assertEquals("Reservas de O- críticas", ((TextView) lv.getChildAt(0).findViewById(R.id.enot_cb)).getText().toString());
		// clearing the last row leaves an empty list
		lv.getChildAt(0).findViewById(R.id.enot_cb).performClick();
		((ViewGroup) lv.getParent()).getChildAt(1).performClick();
		settle();
		shadowOf(lv).populateItems();
		assertEquals(0, lv.getChildCount());
		// no list came: clearing asks the server again
		server.stop();
		// With the server stopped, the launch gets no list and raises an alert, closed here.
		// Clearing then asks the server again, and that request fails with a connection message.
		a = launch(Activity_NotList.class);
		closeAlert();
		((ViewGroup) a.findViewById(R.id.enotlist_lv).getParent()).getChildAt(1).performClick();
		settle();
		assertTrue(closeAlert().contains("verifique a sua ligação"));
	}

	@Test
	public void storyIsSent() {
		login();
		Activity_Commuter a = launch(Activity_estory.class);
		ViewGroup form = (ViewGroup) a.findViewById(R.id.estory_title).getParent();
		// Child 4 of the form is the submit button. With an empty title or message it alerts and
		// sends nothing.
		form.getChildAt(4).performClick();
		assertEquals("Certifique-se que os campos de título e mensagem estão preenchidos", closeAlert());
		((EditText) a.findViewById(R.id.estory_title)).setText("Primeira dádiva");
		((EditText) a.findViewById(R.id.estory_story)).setText("Correu bem.");
		form.getChildAt(4).performClick();
		settle();
		String m = closeAlert(); assertTrue(m, m.startsWith("Obrigado por ter submetido a sua história."));
		assertTrue(a.isFinishing());
		// The stored history is fetched straight from the server with the same request library, to
		// show that the story's title arrived.
		assertTrue(new R2stD2oid().sendRequest(HandleRequests.getRequest("http://x/api/1.0/history/", (byte) 1)).getMessage().contains("Primeira dádiva"));
	}
}
