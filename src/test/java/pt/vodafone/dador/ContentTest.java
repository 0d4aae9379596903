/*
 * Tests the content screens against the test server: blood reserves and when to give, articles,
 * medals with sharing and logout, and the medal image cache. Screens open through launch or next,
 * and next builds each started screen from its own intent. points reads the score straight from
 * the server.
 */
package pt.vodafone.dador;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.R2stD2oid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pt.vodafone.dador.activities.*;
import server.DadorServer;

/** Reserves, articles, medals. */
public class ContentTest extends DadorTest {

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static boolean logoutItem(Activity_e16_Medalhas a) {
		MenuBuilder m = new MenuBuilder(a);
		// Builds the options menu off screen and looks for item 16, the logout entry clicked
		// below.
		a.onCreateOptionsMenu(m);
		return m.findItem(16) != null;
	}

	static void click(View in, String label) {
		ArrayList<View> l = new ArrayList<View>();
		in.findViewsWithText(l, label, View.FIND_VIEWS_WITH_TEXT);
		// Unlike AccountTest's click, this takes the first view that merely contains the label,
		// ignoring case.
		l.get(0).performClick();
		settle();
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// Building from the intent passes its extras to the new screen; the assertion fails first
		// if a different screen was started.
		T a = Robolectric.buildActivity(screen, i).setup().get();
		settle();
		return a;
	}

	static ViewGroup medal(Activity a, int row, int col) {
		// Indexes the rows of e16_tlStart, then the cells: medal(a, 1, 1) is the second medal of
		// the second row.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.e16_tlStart)).getChildAt(row)).getChildAt(col);
	}

	static int points() {
		// Method 0 posts an empty form; optInt gives 0 when pontuacao is missing.
		return new R2stD2oid().sendRequest(HandleRequests.getRequest("http://dador.pt/api/1.0/jogo/pontuacao.json", (byte) 0)).getJSONObj().optInt("pontuacao");
	}

	@Test
	public void reservesThenWhenToGive() {
		Activity_e40_reservas a = launch(Activity_e40_reservas.class);
		View om = (View) a.findViewById(R.id.e40_view_Om);
		assertEquals("O-", text(om, R.id.e40_tv_bloodtype));
		assertEquals("Precisamos de dadores com urgência!", text(om, R.id.e40_tv_wCall));
		assertEquals("Reservas críticas", text(om, R.id.e40_tv_wLevel));
		click((View) om.getParent(), "Quando dar");
		Activity_e41_QuandoDar q = next(a, Activity_e41_QuandoDar.class);
		assertEquals("Dê sangue hoje.", text(q, R.id.e41_tvtype_Om));
		assertEquals("Pode esperar pela próxima dádiva.", text(q, R.id.e41_tvtype_ABp));
		// no reserves came: e41 opens without calls
		server.stop();
		a = launch(Activity_e40_reservas.class);
		click((View) a.findViewById(R.id.e40_view_Om).getParent(), "Quando dar");
		assertEquals("", text(next(a, Activity_e41_QuandoDar.class), R.id.e41_tvtype_Om));
	}

	@Test
	public void reserveStateGivesDropBlankWarningHides() {
		Activity_e40_reservas a = launch(Activity_e40_reservas.class);
		int[][] drops = { { R.id.e40_view_Om, R.drawable.reservas_gota_02dias }, { R.id.e40_view_Am, R.drawable.reservas_gota_07dias },
				{ R.id.e40_view_Op, R.drawable.reservas_gota_15dias }, { R.id.e40_view_Bp, R.drawable.reservas_gota_cheio } };
		// Each blood type's drop image follows its reserve level: 2, 7 or 15 days, or full.
		for (int[] d : drops)
			assertEquals(d[1], shadowOf(((ImageView) ((View) a.findViewById(d[0])).findViewById(R.id.e40_img_Icon)).getDrawable()).getCreatedFromResId());
		// INVISIBLE, not GONE: the hidden call text keeps its place in the layout.
		assertEquals(View.INVISIBLE, ((View) a.findViewById(R.id.e40_view_Op)).findViewById(R.id.e40_tv_wCall).getVisibility());
	}

	@Test
	public void articleOpensWithImageAndReportsClick() {
		login();
		// Reading points before and after shows that opening an article adds exactly one point.
		int before = points();
		Activity_e17 a = launch(Activity_e17.class);
		ListView l = (ListView) a.findViewById(R.id.e17_list);
		assertEquals("Depois da dádiva", l.getItemAtPosition(1));
		shadowOf(l).performItemClick(1);
		settle();
		Activity_e51_detalheartigo d = next(a, Activity_e51_detalheartigo.class);
		assertEquals("Depois da dádiva", text(d, R.id.e51_tvtitle));
		ViewGroup ll = (ViewGroup) d.findViewById(R.id.e51_llDescricao);
		assertTrue(((TextView) ll.getChildAt(1)).getText().toString().startsWith("Beba líquidos"));
		assertEquals(96, ((ImageView) ll.getChildAt(2)).getDrawable().getIntrinsicWidth());
		assertEquals(before + 1, points());
	}

	@Test
	public void medalsOpenDetailThatSharesOnlyWhenComplete() {
		login();
		Activity_e16_Medalhas a = launch(Activity_e16_Medalhas.class);
		assertEquals("100%", text(medal(a, 0, 0), R.id.e16medal_tvperc));
		assertEquals("Dador fiel", text(medal(a, 1, 1), R.id.e16medal_tvtitle));
		// Medal (0, 1) is at 0% with 2 of 2 tasks open, so share item 11 only shows an alert and
		// starts nothing.
		medal(a, 0, 1).performClick();
		Activity_e50_detalheMedalha d = next(a, Activity_e50_detalheMedalha.class);
		assertEquals("Partilhar é ajudar", text(d, R.id.e50_tvTitle));
		assertEquals("0%", text(d, R.id.e50_tvpercent));
		assertEquals("Tarefas por fazer: 2 de 2", text(d, R.id.e50_tv_pconquistar));
		ViewGroup tasks = (ViewGroup) d.findViewById(R.id.e50_ll_tasks);
		assertEquals("Publicar no Facebook", ((CheckBox) tasks.getChildAt(1)).getText());
		assertFalse(((CheckBox) tasks.getChildAt(1)).isChecked());
		shadowOf(d).clickMenuItem(11);
		assertEquals("Deve completar a medalha (100%) para a poder partilhar", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(d).getNextStartedActivity());
		medal(a, 0, 0).performClick();
		d = next(a, Activity_e50_detalheMedalha.class);
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.e50_pbpercent)).getProgress());
		shadowOf(d).clickMenuItem(11);
		// A complete medal, at progress 100, shares through the system chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
	}

	@Test
	public void logoutEndsSessionsAndDataButtonFollowsLogin() {
		login();
		Activity_e16_Medalhas a = launch(Activity_e16_Medalhas.class);
		click((View) a.findViewById(R.id.e16_tlStart).getParent(), "Meus dados");
		assertEquals(Activity_e14_meusdados.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(logoutItem(a));
		// Item 16 logs out in the app and on the server, so the shared cookie now gets 403 for the
		// profile.
		shadowOf(a).clickMenuItem(16);
		settle();
		assertEquals(-1, a.getDadorAplication().getLoggedUID());
		assertEquals(403, new R2stD2oid().sendRequest(HandleRequests.getRequest("http://dador.pt/api/1.0/custom_user/profile.json", (byte) 0)).getCode());
		next(a, Activity_e2_Inicio.class);
		// Logout opens home and finishes the medals screen.
		assertTrue(a.isFinishing());
		a = launch(Activity_e16_Medalhas.class);
		// Once logged out, the menu has no logout item and Meus dados leads to login.
		assertFalse(logoutItem(a));
		click((View) a.findViewById(R.id.e16_tlStart).getParent(), "Meus dados");
		assertEquals(Activity_e56_login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static int run(List<Runnable> tasks) {
		// Snapshots and clears the queue first, so tasks queued while these run wait for the next
		// call. Idling the main looper then delivers their results, and the count of tasks run is
		// returned.
		List<Runnable> now = new ArrayList<Runnable>(tasks);
		tasks.clear();
		now.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		return now.size();
	}

	@Test
	public void medalImagesCachedOnceFailedOnesLeftBlank() {
		login();
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Replaces DadorTest's counting executor with a plain list, so tasks run only when run is
		// called and settle no longer waits for them.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Activity_e16_Medalhas a = Robolectric.buildActivity(Activity_e16_Medalhas.class).setup().get();
		// The first round loads the medal data, and the server is then stopped before the 4 image
		// downloads run.
		run(tasks);
		server.stop();
		assertEquals(4, run(tasks));
		// A failed download saves nothing, because saveBitmap refuses a null image, yet the medal
		// still opens its detail.
		assertFalse(Util.fileExists(a, "medalha3.png"));
		medal(a, 1, 1).performClick();
		assertEquals("Dador fiel", text(next(a, Activity_e50_detalheMedalha.class), R.id.e50_tvTitle));
		server = DadorServer.start();
		// A new server has a new address, so the property must be set again.
		System.setProperty("dador.server", server.url());
		Robolectric.buildActivity(Activity_e16_Medalhas.class).setup();
		run(tasks);
		// With the server back, the 4 downloads succeed and are stored.
		assertEquals(4, run(tasks));
		assertTrue(Util.fileExists(a, "medalha3.png"));
		a = Robolectric.buildActivity(Activity_e16_Medalhas.class).setup().get();
		run(tasks);
		// A later screen finds every image in storage and starts no downloads.
		assertEquals(0, run(tasks));
		assertEquals("0%", text(medal(a, 1, 1), R.id.e16medal_tvperc));
	}
}
