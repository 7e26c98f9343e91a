/*
 * Handles the push service's callbacks. A new registration id is stored in Constant.DEVICE_ID and
 * posted to the backend through ServerUtilities. Each incoming message's "message" extra is
 * rebroadcast as a DISPLAY_MESSAGE intent for any screen that listens for it.
 */
package com.pellalia;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.pellalia.utility.CommonUtilities;
import com.pellalia.utility.Constant;
import com.pellalia.utility.ServerUtilities;

/** Started by GCMBroadcastReceiver: registers the push id with the backend and shows incoming messages. */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The id is stored before the network call, so the app holds it even when registering with
		// the backend fails.
		Constant.DEVICE_ID = registrationId;
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Intent display = new Intent("com.pellalia.DISPLAY_MESSAGE");
		display.putExtra("message", intent.getStringExtra("message"));
		context.sendBroadcast(display);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e("GCM", "error: " + errorId);
	}
}
