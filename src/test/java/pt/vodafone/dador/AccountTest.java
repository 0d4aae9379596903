/*
 * Tests the account flows end to end against the test server: auto-login, the menu's login gate,
 * the login screen, password recovery, Facebook login and the push id. Helpers drive the UI
 * through Robolectric shadows and settle. ask talks to the server directly, and because the cookie
 * is static it acts under whatever session the app last got.
 */
package pt.vodafone.dador;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import java.lang.reflect.Field;
import java.util.ArrayList;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.R2stD2oid;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.vodafone.dador.activities.*;

/** Auto-login, login gate, login screen, push id. */
public class AccountTest extends DadorTest {

	static Dador_Application app() {
		Dador_Application app = (Dador_Application) RuntimeEnvironment.getApplication();
		app.setSharedPreferences(app);
		return app;
	}

	static String alert() {
		// A dialog must have been shown; with none, getLatestAlertDialog is null and this throws.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void press(int button) {
		// settle lets any request started by the button finish before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	/** Clicks the view showing exactly this text. */
	static void click(Activity a, String text) {
		ArrayList<View> l = new ArrayList<View>();
		// findViewsWithText matches any view containing the text, ignoring case, so the loop keeps
		// only exact matches and stops at the first click a listener handled.
		a.getWindow().getDecorView().findViewsWithText(l, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : l)
			if (((TextView) v).getText().toString().equals(text) && v.performClick())
				break;
		settle();
	}

	static void fill(Activity a, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++)
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
	}

	static Class<?> next(Activity a) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so each started screen is seen
		// once; with none, this throws.
		return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static ResponseR2D2 ask(String path, String... pars) {
		// Method 0 posts the pairs as a form, and dador.server redirects the host to the test
		// server. pars must hold name, value pairs in turn.
		RequestR2D2 r = HandleRequests.getRequest("https://dador.pt/api/1.0/" + path, (byte) 0);
		for (int i = 0; i < pars.length; i += 2)
			r.addParValue(pars[i], pars[i + 1]);
		return new R2stD2oid().sendRequest(r);
	}

	Activity_e56_login loginAs(String mail, String pwd) {
		Activity_e56_login a = launch(Activity_e56_login.class);
		((android.widget.CheckBox) a.findViewById(R.id.e56_cbtermos)).setChecked(true);
		fill(a, new int[] { R.id.e56_etemail, R.id.e56_etpwd }, mail, pwd);
		click(a, "Entrar");
		return a;
	}

	String pushToken() throws Exception {
		java.lang.reflect.Field f = server.getClass().getDeclaredField("users");
		f.setAccessible(true);
		// Reads the server's private users list by reflection; the seeded account is its first
		// entry.
		return ((JSONArray) f.get(server)).getJSONObject(0).getJSONObject("push").getString("token");
	}

	@Test
	public void autoLogin() throws Exception {
		app().setLoginData("ana.silva@example.com", "dador123");
		// Stored credentials make the home screen log in without any UI; UID 1 is the seeded
		// account.
		launch(Activity_e2_Inicio.class);
		assertEquals(1, app().getLoggedUID());
		assertTrue(app().getShareToken("home_mail_open").startsWith("?c="));
		assertEquals(2, ask("jogo/pontuacao.json").getJSONObj().getInt("numero_visitas"));
	}

	@Test
	public void autoLoginFailsOrOpensRankingOrUsesFacebook() throws Exception {
		Dador_Application app = app();
		// Three starts share one app state: a wrong password, then a good one with openRanking
		// set, then a cleared user with the Facebook flag.
		app.setLoginData("ana.silva@example.com", "errada");
		launch(Activity_e2_Inicio.class);
		assertEquals(-1, app.getLoggedUID());
		assertTrue(alert().startsWith("Ocorreu um erro ao efectuar login no servidor."));
		app.setLoginData("ana.silva@example.com", "dador123");
		app.setOpenRanking(true);
		assertEquals(Activity_e42_ranking.class, next(launch(Activity_e2_Inicio.class)));
		app.setLoggedUser(null);
		app.setLoggedFacebook(true);
		launch(Activity_e2_Inicio.class);
		assertTrue(app.getLoggedUser().getJSONObject("user").getString("mail").endsWith("@facebook.example"));
	}

	@Test
	public void loginGate() throws Exception {
		Activity_e2_Inicio a = launch(Activity_e2_Inicio.class);
		ListView menu = (ListView) a.getSlidingMenu().findViewById(android.R.id.list);
		// These positions index Fragment_MenuList's arrays: 6 is Ranking and 9 is the notification
		// settings. While logged out, each only shows an alert and starts nothing.
		shadowOf(menu).performItemClick(6);
		assertEquals("Faça login na opção Perfil > Meus Dados para aceder ao ranking", alert());
		shadowOf(menu).performItemClick(9);
		assertEquals("Faça login na opção Perfil > Meus Dados para aceder às preferências", alert());
		assertNull(shadowOf(a).getNextStartedActivity());
		// login() logs in on the server and in the app without UI, so the same items now open
		// their screens.
		login();
		shadowOf(menu).performItemClick(6);
		assertEquals(Activity_e42_ranking.class, next(a));
		shadowOf(menu).performItemClick(9);
		assertEquals(Activity_notSettings.class, next(a));
	}

	@Test
	public void loginScreen() throws Exception {
		Activity_e56_login a = loginAs("ana.silva@example.com", "dador123");
		assertEquals("Login efectuado com sucesso!", alert());
		// Closing the success alert brings the notifications question; declining it stores answer
		// 0 on the server and opens Meus dados.
		press(BUTTON_NEUTRAL);
		assertEquals("Pretende activar as notificações no seu telemóvel?", alert());
		press(BUTTON_NEGATIVE);
		assertEquals(Activity_e14_meusdados.class, next(a));
		assertEquals(1, app().getLoggedUID());
		assertEquals("0", ask("questionario/questionario.json", "ref_questionario", "notificacao").getJSONArray().getJSONObject(0).getString("resposta"));
		assertEquals(a.getSharedPreferences("gcm", 0).getString("registration_id", ""), pushToken());
	}

	@Test
	public void loginRefused() throws Exception {
		Activity_e56_login a = launch(Activity_e56_login.class);
		click(a, "Entrar");
		assertEquals("Para continuar leia e aceite os termos e condições.", alert());
		click(a, "Registar");
		assertEquals("Para continuar leia e aceite os termos e condições.", alert());
		assertNull(shadowOf(a).getNextStartedActivity());
		loginAs("ana.silva@example.com", "errada");
		assertEquals("Os seus dados não foram encontrados.", alert());
		RequestR2D2 r = HandleRequests.getRequest("https://dador.pt/api/1.0/custom_user/register.json", (byte) 0);
		r.setJson(new JSONObject("{user_info:{name:'novo@example.com',mail:'novo@example.com',pass:'segredo'}}"));
		new R2stD2oid().sendRequest(r);
		a = loginAs("novo@example.com", "segredo");
		// An unconfirmed account is refused with the mail-check message and stays logged out, with
		// UID -1.
		assertEquals("Por favor verifique o seu correio electrónico para concluir o registo.", alert());
		assertEquals(-1, app().getLoggedUID());
		// loginAs ticked the terms, so Registar and the terms link now open their screens.
		click(a, "Registar");
		assertEquals(Activity_Register.class, next(a));
		click(a, "Termos e condições");
		assertEquals(Activity_Termos.class, next(a));
	}

	@Test
	public void recoverPassword() {
		Activity_e56_login a = launch(Activity_e56_login.class);
		String said = "";
		// Tries a malformed address, an unregistered one and a registered one, joining each alert
		// with |.
		for (String mail : new String[] { "ana.silva", "ze@example.com", "ana.silva@example.com" }) {
			click(a, "Recuperar password");
			((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(mail);
			press(BUTTON_POSITIVE);
			said += alert() + "|";
		}
		assertEquals("O e-mail (ana.silva) não é válido!\nPor favor introduza o seu endereço de e-mail num formato válido.|"
				+ "[\"O e-mail ze@example.com não está registado.\"]|Pedido enviado com sucesso. Consulte o seu e-mail|", said);
	}

	@Test
	public void facebookLogin() throws Exception {
		Dador_Application app = app();
		// With notifications already answered, no question follows the login, so one neutral press
		// leads to the ranking.
		app.setNotificationsAnswered(true);
		app.setOpenRanking(true);
		Activity_e56_login a = launch(Activity_e56_login.class);
		a.findViewById(R.id.e56_cbtermos).performClick();
		a.findViewById(R.id.button_faceb).performClick();
		settle();
		assertTrue(app.isLoggedFacebook());
		assertTrue(app.getLoggedUser().getJSONObject("user").getString("mail").endsWith("@facebook.example"));
		press(BUTTON_NEUTRAL);
		assertEquals(Activity_e42_ranking.class, next(a));
		// The score is 7 after the first Facebook login and 14 after the next one.
		assertEquals(7, ask("jogo/pontuacao.json").getJSONObj().getInt("pontuacao"));
		// a new start: the session in memory is gone, the device's storage kept; the same account logs in again
		Field active = Session.class.getDeclaredField("sActiveSession");
		active.setAccessible(true);
		// Clearing Session's static active session by reflection mimics a restart; the stored
		// token then lets home log the same account in.
		active.set(null, null);
		app().setLoggedUser(null);
		launch(Activity_e2_Inicio.class);
		assertEquals(14, ask("jogo/pontuacao.json").getJSONObj().getInt("pontuacao"));
	}

	@Test
	public void pushId() throws Exception {
		login();
		// Opening the login screen while logged in makes the app send the stored registration id
		// to the server.
		Activity_e56_login a = launch(Activity_e56_login.class);
		String id = a.getSharedPreferences("gcm", 0).getString("registration_id", "");
		assertEquals(id, pushToken());
	}
}
