/*
 * Base of every test: each one gets a fresh server, the app's requests redirected to it through
 * dador.server, app statics reset, a device position and a package signature. AsyncTasks run on a
 * real background executor and are counted, so settle can wait until every answer has reached the
 * screen.
 */
package pt.vodafone.dador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.facebook.Session;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pt.vodafone.dador.activities.BaseActivity;
import pt.vodafone.dador.activities.Wizard;
import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.R2stD2oid;
import net.bravano.r2std2oid.RequestR2D2;
import server.DadorServer;

/** Base of the app's tests: a fresh server stand-in, the app pointed at it, a device position. */
@RunWith(RobolectricTestRunner.class)
public abstract class DadorTest {

	protected DadorServer server;

	@Before
	public void startServer() {
		server = DadorServer.start();
		System.setProperty("dador.server", server.url());
		// These statics outlive a test, and clearing them keeps one test's user or wizard answers
		// out of the next.
		BaseActivity.mDadorAplication = null;
		Wizard.dataFromWizard = null;
		placeDevice(38.72, -9.14);
		// a device's package is signed; Robolectric's has no signature
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("pt.vodafone.dador").signatures = new Signature[] { new Signature("0a") };
	}

	@After
	public void stopServer() {
		server.stop();
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
	}

	protected static void placeDevice(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers get the same position, so GPSTracker finds the GPS one first.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lng);
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, l);
		}
	}

	/** Requests run on AsyncTask's serial executor as on a device, counted until their answer is posted. */
	static final AtomicInteger running = new AtomicInteger();

	@Before
	public void countTasks() {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				// The finally keeps the count right even when a task throws.
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	/** Lets every request reach the server and its answer reach the screen. */
	public static void settle() {
		// Up to 1000 rounds of 5 ms, about 5 s; on timeout it returns without failing.
		for (int i = 0; i < 1000; i++) {
			// Idling runs posted onPostExecute calls, which may start new requests, so both checks
			// repeat in each round.
			shadowOf(Looper.getMainLooper()).idle();
			if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle())
				return;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Logs the seeded user in on the server (the library keeps the cookie) and in the app. */
	protected static void login() {
		// Method 0 posts the username and password as a form, and the response JSON becomes the
		// logged user.
		RequestR2D2 r = HandleRequests.getRequest("https://dador.pt/api/1.0/user/login.json", (byte) 0);
		r.addParValue("username", "ana.silva@example.com");
		r.addParValue("password", "dador123");
		((Dador_Application) RuntimeEnvironment.getApplication()).setLoggedUser(new R2stD2oid().sendRequest(r).getJSONObj());
	}

	public static <T extends Activity> T launch(Class<T> screen) {
		// setup runs create, start and resume; settle then waits for the requests they started.
		T activity = Robolectric.buildActivity(screen).setup().get();
		settle();
		return activity;
	}
}
