/*
 * Drives the donation screens in Robolectric. The e11 consent dialog chooses between a search
 * around the device and a list of every district. A tapped district opens the e15 site list, with
 * its sites passed as a "recolhas" JSON string extra. A tapped site opens the e21 details screen
 * and its route button. The field a always holds the activity that text, route and details read,
 * so a test that goes back to an earlier screen must put that activity back into a itself.
 */
package pt.vodafone.dador;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.vodafone.dador.activities.*;

public class DonateTest extends DadorTest {

	/**
	 * Current screen, replaced by e11 and tap and set directly by tests; every view lookup in this
	 * class goes through it.
	 */
	Activity a;

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Answers e11's consent dialog; gives the district list. */
	ListView e11(int button) {
		// The dialog's button is clicked before settle so the work queued by the answer has run
		// when the district list is read.
		a = launch(Activity_e11_PodeDarSangue.class);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		settle();
		return (ListView) a.findViewById(R.id.e11_locations);
	}

	/** Taps row i of a list; opens the screen it starts. */
	Intent tap(ListView lv, int i, Class<? extends Activity> screen) {
		// performItemClick runs the list's item listener; the intent it started is then used to
		// build and set up the real target activity, so extras such as "recolhas" reach it as they
		// would in the app.
		shadowOf(lv).performItemClick(i);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		a = Robolectric.buildActivity(screen, it).setup().get();
		return it;
	}

	String row(ListView lv, int i, int id) {
		// A fresh row is built from the adapter with no recycled view, so the bound text can be
		// read without the list being laid out.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void yesSearchesAroundTheDevice() throws Exception {
		// The positive answer keeps only districts with a site within 100 km: here one, Lisboa,
		// whose row counts three sites and whose tap passes those three sites on as a JSON array.
		ListView lv = e11(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Pode dar sangue!", text(R.id.e11_tvtitulo));
		assertEquals("Estes são os locais de recolha a menos de 100 km de si.", text(R.id.e11_tvDarsangue));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Lisboa", row(lv, 0, R.id.desc_location));
		assertEquals("(3) locais", row(lv, 0, R.id.num_location));
		assertEquals(3, new JSONArray(tap(lv, 0, Activity_e15_ListagemDistritos.class).getStringExtra("recolhas")).length());
	}

	@Test
	public void noSearchesAllAndNothingFound() {
		ListView lv = e11(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Estes são os locais de recolha de todo o país, por distrito.", text(R.id.e11_tvDarsangue));
		assertEquals(4, lv.getAdapter().getCount());
		// Row 2 of the four districts holds a single site, and its label uses the singular form.
		assertEquals("(1) local", row(lv, 2, R.id.num_location));
		// no position: the GPS alert, and nothing within 100 km
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With no last known location on any provider, the next positive answer raises the GPS
		// settings alert and leaves an empty list under the "Sem locais de recolha" title.
		for (String p : lm.getAllProviders())
			shadowOf(lm).setLastKnownLocation(p, null);
		lv = e11(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Definições GPS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Sem locais de recolha", text(R.id.e11_tvtitulo));
		assertEquals(0, lv.getAdapter().getCount());
		// Without a position, the route button on e21 raises its own alert, with a different title
		// from the one on e11.
		a = launch(Activity_e21_detalhesBrigada.class);
		route();
		assertEquals("Settings GPS Inválidas", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// an empty list: alert, then the screen closes
		a = Robolectric.buildActivity(Activity_e15_ListagemDistritos.class, new Intent().putExtra("recolhas", "[]")).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// An empty "recolhas" array makes e15 show an alert, and its neutral button finishes the
		// screen; settle lets that take effect before isFinishing is checked.
		settle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void cannotGiveShowsMessageAndButtons() {
		a = launch(Activity_e13_NPodeDarSangue.class);
		assertEquals("Por agora não pode dar sangue. Pode ajudar de outras formas: partilhe a app e conquiste medalhas.", text(R.id.e13_tvNDarsangue));
		// The first child of the content root is the layout; children 1 and 2 are the medals and
		// my-data buttons, so reordering that layout breaks these indexes.
		ViewGroup g = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		g.getChildAt(1).performClick();
		assertEquals(Activity_e16_Medalhas.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		g.getChildAt(2).performClick();
		assertEquals(Activity_e14_meusdados.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listsTheDistrictsSites() {
		ListView lv = e11(AlertDialog.BUTTON_POSITIVE);
		tap(lv, 0, Activity_e15_ListagemDistritos.class);
		lv = (ListView) a.findViewById(R.id.e15_lvDataLocal);
		assertEquals("Sintra", row(lv, 1, R.id.e15_row_distrito));
		assertEquals("Largo Rainha D. Amélia", row(lv, 1, R.id.e15_row_local));
		// Row 0 is a fixed site with a weekly schedule. The mobile rows show a day relative to
		// today ("Hoje", "Amanhã") before their hours.
		assertEquals("Segunda a sábado, 08:00-19:30", row(lv, 0, R.id.e15_row_data));
		assertEquals("Hoje,09:00-13:00", row(lv, 1, R.id.e15_row_data));
		assertEquals("Amanhã,10:00-13:00", row(lv, 2, R.id.e15_row_data));
		assertEquals("Público", row(lv, 1, R.id.e15_tvaccess));
		assertEquals("Restrito", row(lv, 2, R.id.e15_tvaccess));
		// Row 0 has no access label, so its access group is INVISIBLE and still keeps its space in
		// the row.
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.e15_llaccess).getVisibility());
		tap(lv, 2, Activity_e21_detalhesBrigada.class);
		assertEquals("Brigada da Escola Secundária de Cascais", text(R.id.e21_tvBrigada));
	}

	@Test
	public void detailsOfFixedAndMobileSitesAndRoute() {
		ListView lv = e11(AlertDialog.BUTTON_POSITIVE);
		tap(lv, 0, Activity_e15_ListagemDistritos.class);
		ListView sites = (ListView) a.findViewById(R.id.e15_lvDataLocal);
		// Keeping the e15 activity lets the test tap a second row after tap has replaced a with
		// the details screen.
		Activity list = a;
		tap(sites, 0, Activity_e21_detalhesBrigada.class);
		// The fixed site shows no date or second schedule, so details skips them. The mobile
		// site's date is tomorrow in ISO form, built with LocalDate.now().plusDays(1) so the
		// assertion holds on any day, and its second schedule shows "-".
		assertEquals("Lisboa|Lisboa|Avenida do Brasil, 53|Centro de Sangue de Lisboa|Segunda a sábado, 08:00-19:30|Exatas", details());
		a = list;
		tap(sites, 2, Activity_e21_detalhesBrigada.class);
		assertEquals("Lisboa|Cascais|Rua Afonso Sanches|Brigada da Escola Secundária de Cascais|" + LocalDate.now().plusDays(1) + "|10:00-13:00|-|Aproximadas", details());
		route();
		// The maps link takes the device position as saddr and the site's coordinates as daddr.
		assertEquals("http://maps.google.com/maps?saddr=38.72,-9.14&daddr=38.6979,-9.4215", shadowOf(a).getNextStartedActivity().getDataString());
	}

	/** Presses e21's "Como chegar". */
	void route() {
		// The button is taken as the last child of e21_tvLocal's parent, so it must stay last in
		// that layout.
		ViewGroup g = (ViewGroup) a.findViewById(R.id.e21_tvLocal).getParent();
		g.getChildAt(g.getChildCount() - 1).performClick();
	}

	String details() {
		// A "|" is added only between non-empty values: for "A", "", "B" the result is "A|B".
		String s = "";
		for (int id : new int[] { R.id.e21_tvDistrito, R.id.e21_tvConcelho, R.id.e21_tvLocal, R.id.e21_tvBrigada, R.id.e21_tvData, R.id.e21_tv1horario, R.id.e21_tv2horario, R.id.e21_tvCoordenada })
			s += text(id).isEmpty() ? "" : (s.isEmpty() ? "" : "|") + text(id);
		return s;
	}
}
