/*
 * Posts the push registration id and the user's id as a URL-encoded form to the registration
 * endpoint. Success is recorded with GCMRegistrar only on HTTP 200.
 */
package com.pellalia.utility;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ServerUtilities {

	/** Sends the device's push id, with the user's id, to the backend and marks it registered there. */
	public static void register(Context context, String regId) {
		// Both values are encoded, so characters such as & or = in an id cannot split the form
		// fields.
		String body = "regId=" + Uri.encode(regId) + "&userid=" + Uri.encode(Constant.USER_ID);
		try {
			// The request runs on the calling thread, and SERVER_URL is read at call time.
			HttpURLConnection connection = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any other status, and any exception, is only logged. The device then stays unmarked
			// as registered on the server, and the caller gets no signal.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				GCMRegistrar.setRegisteredOnServer(context, true);
			else
				Log.e("ServerUtilities", "register failed: " + connection.getResponseCode());
		} catch (Exception e) {
			Log.e("ServerUtilities", "register failed: " + e);
		}
	}
}
