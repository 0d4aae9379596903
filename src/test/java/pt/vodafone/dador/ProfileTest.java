/*
 * Covers registration, the terms page and the my-data profile screen. The helpers fill, click,
 * alert, press, next and ask come from AccountTest, and launch, login and settle from DadorTest;
 * ask is used to query the server directly. Profile changes are saved with the "Guardar" button
 * and checked by launching the screen again.
 */
package pt.vodafone.dador;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.vodafone.dador.AccountTest.*;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import net.simonvt.datepicker.DatePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.vodafone.dador.activities.*;

/** Register, terms, my data. */
public class ProfileTest extends DadorTest {

	/**
	 * The order of these fields matches the order of the values given to fill: e-mail,
	 * confirmation, password, confirmation.
	 */
	static final int[] FORM = { R.id.enew_etemail, R.id.enew_etconfemail, R.id.enew_etpwd, R.id.enew_etconfpwd };

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/**
	 * Selects the last matching item and leaves the selection as it was if nothing matches; settle
	 * lets the spinner's listener run, which for a district refills the county spinner.
	 */
	static void choose(Activity a, int id, String item) {
		Spinner s = spinner(a, id);
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(item))
				s.setSelection(i);
		settle();
	}

	@Test
	public void register() throws Exception {
		Activity_Register a = launch(Activity_Register.class);
		fill(a, FORM, "rui@example.com", "rui@example.com", "segredo", "segredo");
		click(a, "Registar");
		assertTrue(alert().startsWith("Registo efectuado com sucesso."));
		press(BUTTON_NEUTRAL);
		assertEquals(Activity_e56_login.class, next(a));
		assertEquals("0", ask("user/login.json", "username", "rui@example.com", "password", "segredo").getJSONObj().getJSONObject("user").getString("status"));
	}

	@Test
	public void registerRefused() {
		Activity_Register a = launch(Activity_Register.class);
		String said = "";
		// The five forms give, in order: a blank confirmation ("Campo vazio"), a value that is not
		// an e-mail ("Erro"), mismatched e-mails, mismatched passwords ("Campos não coincidem"),
		// and an address that is already registered ("Erro"), whose message is checked afterwards.
		for (String[] form : new String[][] { { "rui@example.com", "", "a", "a" }, { "rui", "rui", "a", "a" }, { "rui@example.com", "ruy@example.com", "a", "a" },
				{ "rui@example.com", "rui@example.com", "a", "b" }, { "ana.silva@example.com", "ana.silva@example.com", "a", "a" } }) {
			fill(a, FORM, form);
			click(a, "Registar");
			said += shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + "|";
		}
		assertEquals("Campo vazio|Erro|Campos não coincidem|Campos não coincidem|Erro|", said);
		assertEquals("Ocorreu um erro no registo ", alert());
	}

	@Test
	public void terms() {
		Activity_Termos a = launch(Activity_Termos.class);
		assertEquals("Termos e condições", a.getTitle());
		assertEquals("file:///android_asset/termoscondicoes.html", shadowOf((WebView) a.findViewById(R.id.eterm_webView)).getLastLoadedUrl());
	}

	@Test
	public void meusDados() throws Exception {
		login();
		Activity_e14_meusdados a = launch(Activity_e14_meusdados.class);
		// All of these values come from the logged-in profile.
		assertEquals("Ana|4521|912345678|Nascimento: 1990-05-17|Última dádiva: 2024-11-04|É dador de sangue?", text(a, R.id.e14_etnome) + "|" + text(a, R.id.e14_etndador) + "|"
				+ text(a, R.id.e14_ettelemovel) + "|" + text(a, R.id.e14_btdnascimento) + "|" + text(a, R.id.e14_btprefData) + "|" + text(a, R.id.e14_txQuestao));
		assertTrue(text(a, R.id.e14_textreservas).contains("O- estão em nível crítico"));
		String shown = "";
		for (int id : new int[] { R.id.e14_spSexo, R.id.e14_spDistrito, R.id.e14_spConcelho, R.id.e14_spprefDistrito, R.id.e14_spprefConcelho, R.id.e14_spbloodt, R.id.e14_sp_respostas })
			shown += spinner(a, id).getSelectedItem() + "|";
		assertEquals("Feminino|Lisboa|Sintra|Lisboa|Lisboa|O-|Sim|", shown);
		fill(a, new int[] { R.id.e14_etnome }, "Joana");
		choose(a, R.id.e14_spSexo, "Masculino");
		choose(a, R.id.e14_spDistrito, "Porto");
		// Choosing Porto reloads the county spinner with that district's three counties.
		assertEquals(3, spinner(a, R.id.e14_spConcelho).getCount());
		choose(a, R.id.e14_spConcelho, "Vila Nova de Gaia");
		choose(a, R.id.e14_spbloodt, "A+");
		choose(a, R.id.e14_sp_respostas, "Não");
		a.findViewById(R.id.e14_btdnascimento).performClick();
		((DatePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).init(1985, 2, 9, null);
		press(BUTTON_POSITIVE);
		assertEquals("Nascimento: 1985-03-09", text(a, R.id.e14_btdnascimento));
		click(a, "Guardar");
		assertEquals("Os seus dados de perfil foram guardados com sucesso", alert());
		// the screen keeps the saved choices, and a second save keeps them on the server
		assertEquals("Porto|A+", spinner(a, R.id.e14_spDistrito).getSelectedItem() + "|" + spinner(a, R.id.e14_spbloodt).getSelectedItem());
		click(a, "Guardar");
		a = launch(Activity_e14_meusdados.class);
		shown = text(a, R.id.e14_etnome) + "|" + text(a, R.id.e14_btdnascimento) + "|";
		for (int id : new int[] { R.id.e14_spSexo, R.id.e14_spDistrito, R.id.e14_spConcelho, R.id.e14_spbloodt, R.id.e14_sp_respostas })
			shown += spinner(a, id).getSelectedItem() + "|";
		assertEquals("Joana|Nascimento: 1985-03-09|Masculino|Porto|Vila Nova de Gaia|A+|Não|", shown);
		click(a, "Questionário");
		assertEquals(Activity_e55_Questionario.class, next(a));
		click(a, "A minha história");
		assertEquals(Activity_estory.class, next(a));
	}

	@Test
	public void meusDadosWithoutProfile() throws Exception {
		launch(Activity_e14_meusdados.class);
		assertEquals("Acesso negado: inicie sessão.", alert());
		// Connecting with a new token gives a session with no profile data: the spinners show
		// their placeholder items, and saving still succeeds.
		ask("fboauth/connect.json", "access_token", "novo");
		Activity_e14_meusdados a = launch(Activity_e14_meusdados.class);
		assertEquals("Distrito|Tipo de Sangue", spinner(a, R.id.e14_spDistrito).getSelectedItem() + "|" + spinner(a, R.id.e14_spbloodt).getSelectedItem());
		click(a, "Guardar");
		assertEquals("Os seus dados de perfil foram guardados com sucesso", alert());
		// This property is set to an address where nothing answers, so the launch alerts about the
		// connection and the save reports a server error.
		System.setProperty("dador.server", "http://127.0.0.1:1");
		a = launch(Activity_e14_meusdados.class);
		assertTrue(alert().contains("verifique a sua ligação"));
		click(a, "Guardar");
		assertEquals("Ocorreu um erro a comunicar com o servidor", alert());
	}
}
