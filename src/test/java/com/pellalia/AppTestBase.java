/*
 * Base class for the Robolectric tests. Before each test it starts the backend on a free port,
 * points every URL field at it, resets the shared static state and gives the phone a device id;
 * after each test it stops the backend and closes the database. Helpers drive the app the way
 * Android would: next() launches the activity the app started last, waitFor() pumps the main
 * looper until a condition holds, and settle() waits for progress dialogs to close. home() and
 * tabs() build on these to reach a logged-in Home and the tab host.
 */
package com.pellalia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.pellalia.utility.CommonUtilities;
import com.pellalia.utility.Constant;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;

/**
 * Plays Android for the app: a phone with a device id, the stand-in backend on a free port, and
 * the activities that the app starts brought up one after the other.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static final String DEVICE = "356938035643809";

	static {
		// As on Android, URLConnection.getContent() gives the body's stream whatever its type.
		try {
			// A content handler factory can be set only once per JVM, so the Error thrown on a
			// second attempt, as when several test classes share a JVM, is ignored.
			java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
				public Object getContent(java.net.URLConnection connection) throws java.io.IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	protected Backend backend;
	protected Application app;

	@Before
	public void startBackendAndDevice() throws Exception {
		// Port 0 lets the backend pick a free port, which url() then reports.
		backend = Backend.start(0);
		Constant.baseUrl = backend.url();
		Constant.imageUrl = Constant.baseUrl + "uploads/profileimage/";
		Constant.mapImageUrl = Constant.baseUrl + "uploads/accident/";
		// These fields are computed from baseUrl when their classes load, so each one must be set
		// again here or it would keep the old address.
		CommonUtilities.SERVER_URL = Constant.baseUrl + "register.php";
		// Static fields outlive a test in the same JVM, so each one a test may change is reset. DB
		// is nulled so that no helper from an earlier test is reused.
		Constant.DB = null;
		Constant.USER_NAME = "";
		Constant.DEVICE_ID = "";
		Constant.LATITUDE = 0.0;
		Constant.LONGITUDE = 0.0;
		Constant.isSelectedRooadName = false;
		Constant.isImageUploadedInServer = false;
		app = RuntimeEnvironment.getApplication();
		// The permission is granted so the device id can be read through TelephonyManager.
		shadowOf(app).grantPermissions(permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE);
	}

	@After
	public void stopBackend() {
		backend.stop();
		// DB can still be null when the test never reached a screen that sets it.
		if (Constant.DB != null)
			Constant.DB.close();
	}

	/** A page of the backend, asked as another client would; the answer's text. */
	public String get(String page) throws Exception {
		// Spaces are sent as %20, as RequestResponseService does, so page paths containing names
		// can be written plainly.
		try (java.io.InputStream in = new java.net.URL(backend.url() + page.replace(" ", "%20")).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** This phone's user, known to the backend, logged in: Home is up with the roads loaded. */
	public HomeActivity home() throws Exception {
		get("setuser.php?userid=" + DEVICE + "&username=Ann Driver&email=ann@example.org&usertype=android");
		Robolectric.buildActivity(UserLoginActivity.class).setup();
		waitFor("Home", () -> shadowOf(app).peekNextStartedActivity() != null);
		HomeActivity home = next(HomeActivity.class);
		// Waits until the database lists three chosen roads, the count this helper expects once
		// the road load has finished.
		waitFor("roads", () -> Constant.DB.getRoadName().size() == 3);
		return home;
	}

	/** Home's button opens the tab host, Android starts it, and its first screen has loaded. */
	public TabHostActivity tabs(HomeActivity home, int button) {
		home.findViewById(button).performClick();
		TabHostActivity tabs = next(TabHostActivity.class);
		settle();
		return tabs;
	}

	/** Waits until no progress dialog shows. */
	public static void settle() {
		// Only the latest dialog is checked; the wait ends when there is none or it is no longer
		// showing.
		waitFor("the screen to load", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The activity that a tab's group shows. */
	public static Activity child(int tab) {
		// The tab is switched first, then the tab's activity group reports its current child
		// activity.
		TabHostActivity.tabHost.setCurrentTab(tab);
		settle();
		return ((android.app.ActivityGroup) TabHostActivity.getInstance().getLocalActivityManager().getCurrentActivity())
				.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main thread until the condition holds, while the app's worker threads do their part. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 10 ms for up to 10 seconds of wall time. Each pass idles the main looper, so
		// results that worker threads posted get handled.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws an AssertionError, which ends the test.
		fail("Timed out waiting for " + what);
	}

	/** Hands a screen's handler an answer, as RequestResponseService hands it one from the server. */
	public static void deliver(android.os.Handler handler, String body) {
		// Skips the network: the body goes into the same static field and message 0 is dispatched
		// at once, which is the contract the handlers expect.
		com.pellalia.utility.RequestResponseService.inputStream = new java.io.ByteArrayInputStream(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		handler.dispatchMessage(android.os.Message.obtain(handler, 0));
	}

	/** Runs the service that the app started last, as Android would. */
	public static void runStartedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// startCommand runs onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/** The text shown by the view with this id under parent. */
	public static String text(android.view.View parent, int id) {
		return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
	}

	/** The class of the activity that the app started last. */
	public static String started() {
		// getNextStartedActivity removes the intent from the queue, so a later next() will not see
		// it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	/** The last activity brought up by next(), to pause and resume it as Android would. */
	public static org.robolectric.android.controller.ActivityController<? extends Activity> shown;

	/** Brings up the activity that the app started last, as Android would. */
	public static <T extends Activity> T next(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started intent is taken from the queue. A missing intent, or one for another class,
		// fails the test and shows the intent.
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
			fail("Expected " + expected.getSimpleName() + " to be started, got " + intent);
		// setup() runs create, start, postCreate and resume and makes the activity visible, as
		// happens when an activity opens.
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
		shown = controller;
		return controller.get();
	}
}
