/*
 * Follows the app's start. The splash screen opens the database and hands over to login, which
 * checks the device with the backend and then either signs a new user up or goes straight to Home.
 * Further tests cover a road list received at Home, Home's buttons and exit dialog, and the GPS
 * prompt. newDeviceAtLogin returns the login screen once its check has ended, and submit fills and
 * sends the login form.
 */
package com.pellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pellalia.utility.Constant;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	private UserLoginActivity newDeviceAtLogin() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(Constant.DB.isOpen());
		// The splash waits before moving on; five seconds of main-looper time lets that delay
		// pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(splash.isFinishing());
		UserLoginActivity login = next(UserLoginActivity.class);
		// The login screen's progress dialog closes when the backend has answered the user check.
		waitFor("the user check", () -> !ShadowDialog.getLatestDialog().isShowing());
		return login;
	}

	private void submit(UserLoginActivity login, String name, String email) {
		((EditText) login.findViewById(R.id.txtUserNameFromLogin)).setText(name);
		((EditText) login.findViewById(R.id.txtEmailIdFromLogin)).setText(email);
		login.findViewById(R.id.btnSubmitUser).performClick();
	}

	@Test
	public void splashOpensLoginAndNewUserSignsUpToHome() throws Exception {
		UserLoginActivity login = newDeviceAtLogin();
		// For an unknown device the login screen stays and starts nothing.
		assertNull(shadowOf(app).peekNextStartedActivity());
		// The '&' in the name must reach the server whole, as the read-back below shows.
		submit(login, "Ann & Bo", "ann@example.org");
		waitFor("Home", () -> shadowOf(app).peekNextStartedActivity() != null);
		next(HomeActivity.class);
		assertEquals("Ann & Bo", Constant.USER_NAME);
		assertTrue(get("getuserinfo.php?userid=" + DEVICE + "&usertype=android").contains("\"username\":\"Ann & Bo\""));
	}

	@Test
	public void knownUserAndSavedUserGoStraightToHome() throws Exception {
		home();
		assertEquals("Ann Driver", Constant.USER_NAME);
		// With a saved user name and the backend stopped, login must go to Home without any server
		// answer.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "Ann Driver").commit();
		backend.stop();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		next(HomeActivity.class);
		// Login closes itself as it opens Home.
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWhatTheServerRefuses() throws Exception {
		UserLoginActivity login = newDeviceAtLogin();
		// A name of one space counts as empty. Both empty fields are refused with a toast.
		submit(login, " ", "ann@example.org");
		assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
		submit(login, "Ann", "");
		assertEquals("Please enter your email id.", ShadowToast.getTextOfLatestToast());
		// A malformed address passes the local checks and is refused by the server, which stores
		// the user with status "0".
		submit(login, "Ann", "not an address");
		waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("valid email"));
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertTrue(get("getuserinfo.php?userid=" + DEVICE + "&usertype=android").contains("\"status\":\"0\""));
	}

	@Test
	public void aBrokenRoadListKeepsTheRowsBeforeItAndEndsItsTransaction() throws Exception {
		HomeActivity home = home();
		// The second road lacks road_id. The first is still stored and the transaction is ended,
		// so the database stays usable.
		deliver(home.handlerRoadsRoutesData, "{\"roads\":[{\"road_id\":4,\"road_name\":\"Lake Road\"},{\"road_name\":\"No id\"}]}");
		assertFalse(Constant.DB.getWritableDatabase().inTransaction());
		// Lake Road is added after the three roads already known.
		assertEquals("[Coast Road, Ring Road, Hill Road, Lake Road]", Constant.DB.getRoadName().toString());
	}

	@Test
	public void homeButtonsOpenTheirScreens() throws Exception {
		HomeActivity home = home();
		assertEquals("[1, 2, 3]", Constant.DB.getRoadId().toString());
		// Each pair is a Home button and the tab TabHostActivity must select for it.
		int[][] tabs = { { R.id.btnViewReport, 0 }, { R.id.btnReportTraffic, 1 }, { R.id.btnChat, 2 }, { R.id.btnSearch, 4 } };
		for (int[] tab : tabs) {
			home.findViewById(tab[0]).performClick();
			// started gives the class name of the activity each click started.
			assertEquals(TabHostActivity.class.getName(), started());
			assertEquals(tab[1], TabHostActivity.selectedTab);
		}
		home.findViewById(R.id.btnProfile).performClick();
		assertEquals(SettingsActivity.class.getName(), started());
		home.findViewById(R.id.btnTwitter).performClick();
		assertEquals(TwitterFeedActivity.class.getName(), started());
	}

	@Test
	public void backOpensTheExitDialog() throws Exception {
		HomeActivity home = home();
		int[][] buttons = { { R.id.btnRateThisAppFromExitLayout }, { R.id.btnMoreAppsFromExit }, { R.id.btnCancelFromExit } };
		// Rate and more-apps open their links; cancel opens nothing, hence null.
		String[] links = { Constant.rateThisAppLink, Constant.moreAppsLink, null };
		for (int i = 0; i < buttons.length; i++) {
			assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(buttons[i][0]).performClick();
			// Each of these buttons closes the dialog, and none of them ends Home.
			assertFalse(dialog.isShowing());
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(links[i], opened == null ? null : opened.getDataString());
		}
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only the exit button finishes Home.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExitFromExitLayout).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void withGpsOffAndNoPositionHomeAsksToEnableIt() {
		LocationManager locations = app.getSystemService(LocationManager.class);
		// With the GPS provider off, Home asks about it during setup.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your GPS is disabled. Would you like to enable it?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// Accepting opens the location settings and closes Home.
		assertTrue(home.isFinishing());
	}
}
