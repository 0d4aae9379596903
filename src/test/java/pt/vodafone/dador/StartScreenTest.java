/*
 * Drives the start screen Activity_e2_Inicio through its title, its hint text, the donate button,
 * the sliding menu and the exit handling. Each screen it opens is checked through Robolectric's
 * record of the next started activity. The tasks helper fakes the running task so the screen can
 * tell whether it is alone in its task. The exit test switches that count between 1 and 2 to reach
 * both branches of back and home.
 */
package pt.vodafone.dador;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.vodafone.dador.activities.*;

public class StartScreenTest extends DadorTest {

	/** The running task as a device reports it: the screen on top of n screens. */
	static void tasks(BaseActivity a, int n) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.numActivities = n;
		t.topActivity = a.getComponentName();
		// Each call replaces the shadow's task list with this single task, so the latest call
		// decides what the screen sees.
		shadowOf((ActivityManager) a.getSystemService(BaseActivity.ACTIVITY_SERVICE)).setTasks(Arrays.asList(t));
	}

	@Test
	public void startScreen() throws Exception {
		Activity_e2_Inicio a = launch(Activity_e2_Inicio.class);
		assertEquals("Início", a.getSupportActionBar().getTitle());
		assertTrue(a.getSupportActionBar().isShowing());
		String hint = ((TextView) a.findViewById(R.id.e2_tvmessage)).getText().toString();
		// The hint must appear as a quoted string somewhere in the server's seed.json, which is
		// read as UTF-8 so accented text compares. The assertion message shows the hint when it
		// fails.
		assertTrue(hint, new String(getClass().getResourceAsStream("/server/seed.json").readAllBytes(), "UTF-8").contains("\"" + hint + "\""));
		a.findViewById(R.id.e2_btPoderDarSangue).performClick();
		assertEquals(Activity_Wizard.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void slidingMenu() {
		Activity_e2_Inicio a = launch(Activity_e2_Inicio.class);
		View menu = a.getSlidingMenu();
		assertFalse(menu.isShown());
		// The menu key shows the hidden menu; a second press would hide it again.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(menu.isShown());
		ListView list = (ListView) menu.findViewById(android.R.id.list);
		// The list holds ten entries, and position 3 is "Reservas de sangue", the entry that is
		// clicked next.
		assertEquals(10, list.getCount());
		assertEquals("Reservas de sangue", list.getItemAtPosition(3));
		shadowOf(list).performItemClick(3);
		assertEquals(Activity_e40_reservas.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Picking an entry both starts its screen and hides the menu again.
		assertFalse(menu.isShown());
		// With only this screen in the task, home opens the menu; with two screens, home closes
		// the screen instead.
		tasks(a, 1);
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(menu.isShown());
	}

	@Test
	public void exit() {
		Activity_e2_Inicio a = launch(Activity_e2_Inicio.class);
		tasks(a, 1);
		// Both halves of the back press are sent, as a device sends them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pretende sair da aplicação?", shadowOf(d).getMessage());
		// The negative answer only dismisses the dialog, so the screen keeps running.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
		// not the last screen: back asks nothing and home closes it
		ShadowAlertDialog.reset();
		tasks(a, 2);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());
	}
}
