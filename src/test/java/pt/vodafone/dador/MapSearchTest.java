/*
 * Covers finding donation sites: the e20 map and its markers, the e22 search by district, distance
 * and day, the e18 sites for the user's blood type, and behaviour with no position fix or no
 * server. Markers and their options are read straight from the map object, and clicks go through
 * clickInfoWindow. Search results reach e15 as a "recolhas" JSON string extra, which titles reads
 * back.
 */
package pt.vodafone.dador;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.vodafone.dador.activities.*;

public class MapSearchTest extends DadorTest {

	static GoogleMap map(Activity_e20_ondedar a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Each title is followed by ";", so two sites give "A;B;". A site without "title" makes
	 * getString throw.
	 */
	static String titles(Intent i) throws Exception {
		JSONArray r = new JSONArray(i.getStringExtra("recolhas"));
		String s = "";
		for (int k = 0; k < r.length(); k++)
			s += r.getJSONObject(k).getString("title") + ";";
		return s;
	}

	@Test
	public void mapShowsSitesAndOpensThem() throws Exception {
		Activity_e20_ondedar a = launch(Activity_e20_ondedar.class);
		GoogleMap map = map(a);
		// Marker 0 is the device position, "Onde estou", followed by the sites. Without a fix at
		// 432 there are seven, because that marker is left out and the sites move up one index.
		assertEquals(8, map.markers.size());
		Marker me = map.markers.get(0), lisboa = map.markers.get(1), sintra = map.markers.get(2), cascais = map.markers.get(3);
		assertEquals("Onde estou", me.getTitle());
		assertEquals(-9.14, me.options.position.longitude, 0);
		// The fixed Lisbon centre gets the red pin and the mobile Cascais brigade the blue one.
		assertEquals(R.drawable.pdi_vermelho, lisboa.options.icon.resourceId);
		assertEquals(R.drawable.pdi_azul, cascais.options.icon.resourceId);
		// The position marker opens nothing; a site marker opens e21 with that site's JSON in
		// "jsonobj".
		map.clickInfoWindow(me);
		assertNull(shadowOf(a).getNextStartedActivity());
		map.clickInfoWindow(sintra);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Activity_e21_detalhesBrigada.class.getName(), i.getComponent().getClassName());
		assertEquals("Largo Rainha D. Amélia", new JSONObject(i.getStringExtra("jsonobj")).getJSONObject("address").getString("thoroughfare"));
		((ViewGroup) a.findViewById(R.id.map).getParent()).getChildAt(1).performClick();
		// Sibling 1 of the map view is the button that opens the e22 search.
		assertEquals(Activity_e22_procurar.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// without a position fix, a site still opens
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders())
			shadowOf(lm).setLastKnownLocation(provider, null);
		a = launch(Activity_e20_ondedar.class);
		assertEquals(7, map(a).markers.size());
		map(a).clickInfoWindow(map(a).markers.get(1));
		assertEquals(Activity_e21_detalhesBrigada.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchByDistrictDistanceAndDay() throws Exception {
		Activity_e22_procurar a = launch(Activity_e22_procurar.class);
		Spinner sp = (Spinner) a.findViewById(R.id.e20_spindistritos);
		String s = "";
		for (int k = 0; k < sp.getCount(); k++)
			s += sp.getItemAtPosition(k) + ";";
		assertEquals("Todos;Lisboa;Porto;Coimbra;Faro;", s);
		SeekBar sk = (SeekBar) a.findViewById(R.id.e22_seek);
		// The distance label uses "Km" for 1 and "Kms" for other values.
		sk.setProgress(1);
		assertEquals("1 Km", text(a.findViewById(R.id.e22_tvkms)));
		sk.setProgress(30);
		assertEquals("30 Kms", text(a.findViewById(R.id.e22_tvkms)));
		sp.setSelection(1);
		a.findViewById(R.id.e20_rdhoje).performClick();
		ViewGroup form = (ViewGroup) a.findViewById(R.id.e22_rgquando).getParent();
		// The last child of the form is the search button. With Lisboa, 30 km and today, two of
		// the district's three sites are passed to e15.
		form.getChildAt(form.getChildCount() - 1).performClick();
		settle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Activity_e15_ListagemDistritos.class.getName(), i.getComponent().getClassName());
		assertEquals("Centro de Sangue de Lisboa;Brigada móvel de Sintra;", titles(i));
	}

	@Test
	public void whereForMyBloodType() throws Exception {
		login();
		Activity_e18 a = launch(Activity_e18.class);
		// -1 is AlertDialog.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		settle();
		assertEquals("O-", text(a.findViewById(R.id.e18_bloodtype)));
		assertTrue(text(a.findViewById(R.id.e18_textreservas)).contains("O- estão em nível crítico"));
		ImageView iv = (ImageView) a.findViewById(R.id.e18_imgreservas);
		// A critical O- reserve sets the low-reserve drop image on e18.
		assertEquals(R.drawable.reservas_gota_02dias, shadowOf(iv.getDrawable()).getCreatedFromResId());
		ListView lv = (ListView) a.findViewById(R.id.e18_listLocais);
		shadowOf(lv).populateItems();
		// The list holds one district near the device, with its three sites.
		assertEquals(1, lv.getChildCount());
		assertEquals("Lisboa(3) locais", text(lv.getChildAt(0).findViewById(R.id.desc_location)) + text(lv.getChildAt(0).findViewById(R.id.num_location)));
	}

	@Test
	public void noBloodTypeWithoutLogin() {
		Activity_e18 a = launch(Activity_e18.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(-2).performClick();
		settle();
		// Without login, the blood type and reserve image are hidden, the text asks for a blood
		// type, and the list holds all four districts.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.e18_bloodtype).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.e18_imgreservas).getVisibility());
		assertTrue(text(a.findViewById(R.id.e18_textreservas)).startsWith("Indique o seu tipo de sangue"));
		assertEquals(4, ((ListView) a.findViewById(R.id.e18_listLocais)).getCount());
	}

	@Test
	public void mapAndSearchWithoutServer() {
		// With the server stopped, e20 raises the connection alert and shows only the position
		// marker.
		server.stop();
		Activity_e20_ondedar a = launch(Activity_e20_ondedar.class);
		assertEquals("Ligação Servidor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(1, map(a).markers.size());
		// no districts came: the search goes out for all and finds nothing
		Activity_e22_procurar s = launch(Activity_e22_procurar.class);
		ViewGroup form = (ViewGroup) s.findViewById(R.id.e22_rgquando).getParent();
		form.getChildAt(form.getChildCount() - 1).performClick();
		settle();
		// The search still runs with no districts loaded, but finds nothing and starts no
		// activity.
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void shareBeforeSearch() {
		login();
		Activity_e22_procurar a = launch(Activity_e22_procurar.class);
		// Menu item 11 opens a chooser before any search, and the district spinner still has its
		// five entries afterwards.
		shadowOf(a).clickMenuItem(11);
		settle();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		assertEquals(5, ((Spinner) a.findViewById(R.id.e20_spindistritos)).getCount());
	}
}
