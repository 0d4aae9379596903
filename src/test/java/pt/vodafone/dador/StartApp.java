/*
 * Boots the app the way a launcher would under Robolectric with native graphics. It asks the
 * package manager for the launch intent, so the test follows whichever activity carries the
 * launcher entry instead of naming one. The visible texts of the window are then printed depth
 * first, and the drawn window is saved as a PNG.
 */
package pt.vodafone.dador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher does (README: the start command), prints the screen and saves it as target/start-screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends DadorTest {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Class.forName only gives Class<?>, hence the unchecked cast; if the app declares no
		// launcher activity, launcher is null and this line throws NullPointerException.
		Class<Activity> screen = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
		// The launcher intent is handed over so the activity's getIntent sees the same MAIN action
		// it would get from a real launch.
		Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
		settle();
		System.out.println("== " + activity.getTitle() + " ==");
		View decor = activity.getWindow().getDecorView();
		print(decor);
		// The decor view must already be laid out: a zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The relative path resolves against the working directory, and FileOutputStream fails if
		// the target folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-screen.png");
	}

	private static void print(View v) {
		// isShown also checks the ancestors, so a hidden group skips its whole subtree; a group's
		// own text prints before its children.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
