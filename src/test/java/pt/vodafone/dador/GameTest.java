/*
 * Checks the e42_ranking points screen: its score and visit and friend counters, the friend invite
 * by e-mail, the row of twenty drop images, the info pager, and the rise in score from game
 * actions. After each action the screen is launched again and its text compared, so the expected
 * numbers build on one another within a test.
 */
package pt.vodafone.dador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.vodafone.dador.activities.Activity_e18;
import pt.vodafone.dador.activities.Activity_e42_Info;
import pt.vodafone.dador.activities.Activity_e42_ranking;

public class GameTest extends DadorTest {

	static String text(Activity_e42_ranking a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the ImageViews whose drawable was made from res; every child of the row must be an
	 * ImageView, or the cast throws.
	 */
	static int drops(ViewGroup ll, int res) {
		int n = 0;
		for (int i = 0; i < ll.getChildCount(); i++)
			n += shadowOf(((ImageView) ll.getChildAt(i)).getDrawable()).getCreatedFromResId() == res ? 1 : 0;
		return n;
	}

	@Test
	public void rankingShowsPointsInvitesAndInfo() {
		login();
		Activity_e42_ranking a = launch(Activity_e42_ranking.class);
		assertEquals("3/200", text(a, R.id.e42_pontuacaomax));
		assertEquals("1", text(a, R.id.e42_visitas));
		ViewGroup root = (ViewGroup) a.findViewById(R.id.e42_llprogress).getParent();
		// The second-to-last child of the progress row's parent opens e18, and the last opens the
		// invite dialog, so both indexes depend on that layout order.
		root.getChildAt(root.getChildCount() - 2).performClick();
		assertEquals(Activity_e18.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		root.getChildAt(root.getChildCount() - 1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.sendmdg_mail)).setText("rui@example.com");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		a = launch(Activity_e42_ranking.class);
		// The invite raises the score from 3 to 13 and the friend count to 1; 13 of 200 shows one
		// full drop and nineteen empty ones, twenty in all.
		assertEquals("13/200", text(a, R.id.e42_pontuacaomax));
		assertEquals("1", text(a, R.id.e42_amigos));
		ViewGroup ll = (ViewGroup) a.findViewById(R.id.e42_llprogress);
		assertEquals(1, drops(ll, R.drawable.gota_cheia));
		assertEquals(19, drops(ll, R.drawable.gota_vazia));
		// all twenty drops fit the row, whole
		assertEquals(ll.getChildAt(0).getWidth(), ll.getChildAt(19).getWidth());
		assertTrue(ll.getChildAt(19).getRight() <= ll.getWidth());

		// the info item, Menu.FIRST + 14
		shadowOf(a).clickMenuItem(15);
		assertEquals(Activity_e42_Info.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// made again, as after a configuration change, the pages come back with their images
		ViewPager vp = (ViewPager) Robolectric.buildActivity(Activity_e42_Info.class).setup().recreate().get().findViewById("VP".hashCode());
		assertEquals(6, vp.getAdapter().getCount());
		ImageView img = (ImageView) vp.getChildAt(0).findViewById(R.id.e42_img_fl);
		assertEquals(R.drawable.convidar_um_amigo, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void gameActionsRaisePoints() {
		login();
		Activity_e42_ranking a = launch(Activity_e42_ranking.class);
		// share by e-mail
		shadowOf(a).clickMenuItem(11);
		// The e-mail share plus action id 2 take the score from 3 to 8 and the visit count from 1
		// to 2; id 9 names no action and adds nothing.
		HandleJogo jogo = new HandleJogo(a);
		jogo.callgameActions(2);
		// only ids 1 to 3 name an action
		jogo.callgameActions(9);
		settle();
		a = launch(Activity_e42_ranking.class);
		assertEquals("8/200", text(a, R.id.e42_pontuacaomax));
		assertEquals("2", text(a, R.id.e42_visitas));
	}
}
