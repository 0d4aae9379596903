/*
 * Checks sharing from the menu. Item 11 shares by e-mail through a chooser, and item 10 first logs
 * in to the social service, then shows a post dialog, or an image dialog on e40. Each action is
 * checked by the points it adds on the server. The test also checks that the DataShow date picker
 * shows its calendar only with the xlarge qualifier.
 */
package pt.vodafone.dador;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;


import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.R2stD2oid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pt.vodafone.dador.activities.*;

public class ShareTest extends DadorTest {

	/** The logged user's points on the server: each game action adds its own. */
	static int points() throws Exception {
		// Reads "pontuacao" from the server's JSON answer, so a test can compare the score before
		// and after an action.
		return new R2stD2oid().sendRequest(HandleRequests.getRequest("http://dador.pt/api/1.0/jogo/pontuacao.json", (byte) 0)).getJSONObj().getInt("pontuacao");
	}

	/**
	 * Clicks the menu item and lets its work run. The dialog returned is the latest one shown,
	 * which can be an older dialog if the click opened none.
	 */
	static AlertDialog share(BaseActivity a, int item) {
		shadowOf(a).clickMenuItem(item);
		settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void email() throws Exception {
		// a saved login: the start screen logs in and fetches the share tokens
		Dador_Application app = (Dador_Application) RuntimeEnvironment.getApplication();
		// The credentials are stored in the application's preferences before any screen starts;
		// only the second launched activity is used.
		app.setSharedPreferences(app);
		app.setLoginData("ana.silva@example.com", "dador123");
		launch(Activity_e2_Inicio.class);
		Activity_e2_Inicio a = launch(Activity_e2_Inicio.class);
		int p = points();
		share(a, 11);
		// The chooser intent carries the mail intent in EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Dador - Partilha o nosso site", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail text ends with the site link followed by the "site_mail_open" share token.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" - Saiba mais em http://dador.pt/" + app.getShareToken("site_mail_open")));
		assertTrue(app.getShareToken("site_mail_open").length() > 0);
		assertEquals(p + 3, points()); // site_mail_click
	}

	@Test
	public void facebook() throws Exception {
		login();
		int p = points();
		Activity_e2_Inicio a = launch(Activity_e2_Inicio.class);
		// The first press only starts the login and shows a toast; the second opens the post
		// dialog.
		share(a, 10);
		assertEquals("Efectuando login no Facebook...", ShadowToast.getTextOfLatestToast());
		AlertDialog d = share(a, 10);
		String feed = shadowOf(d).getMessage().toString();
		assertTrue(feed, feed.contains("name: Dador.pt\ncaption: Partilha o nosso site") && feed.contains("link: http://dador.pt/"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Partilha efectuada com sucesso!", ShadowToast.getTextOfLatestToast());
		assertEquals(p + 5 + 1 + 1 + 5, points()); // login_facebook, site_face_click twice, site_face_post
		// The negative button cancels the post and shows a toast.
		share(a, 10).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("Publicação cancelada", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookImage() {
		login();
		Activity_e40_reservas a = launch(Activity_e40_reservas.class);
		share(a, 10);
		// logged in to Facebook: the captured screen goes to the image dialog
		AlertDialog d = share(a, 10);
		assertEquals("Reservas de Sangue", ((TextView) d.findViewById(R.id.fbsh_caption)).getText().toString());
		// The image in the dialog is as tall as the activity's content view, so the whole screen
		// was captured.
		assertEquals(a.findViewById(android.R.id.content).getHeight(), ((BitmapDrawable) ((ImageView) d.findViewById(R.id.fbsh_img)).getDrawable()).getBitmap().getHeight());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Partilha efectuada com sucesso!", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
	}

	static DatePicker picker() {
		// The picker is the first child of the first child of date_show.
		ViewGroup v = (ViewGroup) Robolectric.buildActivity(DataShow.class).setup().get().findViewById(R.id.date_show);
		return (DatePicker) ((ViewGroup) v.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void dataShow() {
		DatePicker p = picker();
		assertTrue(p.isShown());
		assertFalse(p.getCalendarViewShown());
		// The qualifier applies to activities built afterwards, so picker() builds a new activity
		// before the check.
		RuntimeEnvironment.setQualifiers("xlarge");
		assertTrue(picker().getCalendarViewShown());
	}
}
