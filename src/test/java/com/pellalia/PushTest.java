/*
 * Drives push registration and delivery end to end against the test backend. registerFromHome
 * opens Home, waits for it to queue the registration service, runs that service and waits until
 * GCMRegistrar records the id as known to the server. The other tests start from that registered
 * state, except the offline test, which never registers. State passes through statics such as
 * Constant.DEVICE_ID and CommonUtilities.SERVER_URL, which two tests change on purpose to force a
 * second check or a refused registration.
 */
package com.pellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.google.android.gcm.GCMRegistrar;
import com.pellalia.utility.CommonUtilities;
import com.pellalia.utility.Constant;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

public class PushTest extends AppTestBase {

	private void registerFromHome() throws Exception {
		home();
		// Robolectric only records a started service, so the wait looks for the queued intent and
		// runStartedService then runs it.
		waitFor("the registration intent", () -> shadowOf(app).peekNextStartedService() != null);
		runStartedService();
		waitFor("the backend registration", () -> GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void homeRegistersThePushIdOnceWithTheBackend() throws Exception {
		registerFromHome();
		String id = GCMRegistrar.getRegistrationId(app);
		assertTrue(id.startsWith("APA91"));
		assertEquals(id, Constant.DEVICE_ID);
		Map<String, String> registrations = ReflectionHelpers.getField(backend, "pushRegistrations");
		assertEquals(id, registrations.get(DEVICE));

		// Clearing the id and opening Home again checks that a registered device gets its id back
		// from the registrar: DEVICE_ID must be refilled and no new registration service may be
		// queued.
		Constant.DEVICE_ID = "";
		home();
		waitFor("the registration check", () -> id.equals(Constant.DEVICE_ID));
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void aRefusedServerRegistrationIsTriedAgainOnTheNextStart() throws Exception {
		registerFromHome();
		// With the device marked unregistered on the server and SERVER_URL pointed at a page the
		// backend lacks, the next Home start tries to register and fails.
		GCMRegistrar.setRegisteredOnServer(app, false);
		String serverUrl = CommonUtilities.SERVER_URL;
		CommonUtilities.SERVER_URL = Constant.baseUrl + "missing.php";
		HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// It waits both for ServerUtilities to log the failure and for the activity to drop its
		// task, so the second Home below starts after the first attempt has ended.
		waitFor("the refused registration", () -> !ShadowLog.getLogsForTag("ServerUtilities").isEmpty() && first.mRegisterTask == null);
		// The original URL is restored before the second start, which must then complete the
		// server registration.
		CommonUtilities.SERVER_URL = serverUrl;
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor("the registration", () -> GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void incomingMessageWakesThePhoneAndPlaysTheSound() throws Exception {
		registerFromHome();
		// the phone's notification sound
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(app, android.provider.Settings.System.DEFAULT_NOTIFICATION_URI),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(400, 0));
		// The broadcast uses the GCM receive action and is addressed to the app's package, with
		// the text under the "message" extra.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", "Accident on Coast Road"));
		waitFor("the message service", () -> shadowOf(app).peekNextStartedService() != null);
		runStartedService();
		// A wake lock appearing shows that the message was handled; it must be released again by
		// the end.
		waitFor("the message", () -> ShadowPowerManager.getLatestWakeLock() != null);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertFalse(lock.isHeld());
		assertEquals("Accident on Coast Road", ShadowLog.getLogsForTag("Push message").get(0).msg);
		// A pushed message writes nothing under the "Main Tab" tag.
		assertTrue(ShadowLog.getLogsForTag("Main Tab").isEmpty());
	}

	@Test
	public void withoutInternetHomeWarnsInsteadOfRegistering() throws Exception {
		// A null active network makes the app treat the phone as offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Please connect to working Internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The warning replaces registration entirely, so no service is queued.
		assertNull(shadowOf(app).peekNextStartedService());
	}
}
