/*
 * Holds the push registration endpoint and sender id. SERVER_URL is built from Constant.baseUrl
 * once, when the class loads.
 */
package com.pellalia.utility;

/** Push registration: where the backend takes the device's id, and the app's GCM sender id. */
public final class CommonUtilities {

	public static String SERVER_URL = Constant.baseUrl + "register.php";

	public static final String SENDER_ID = "pellalia-traffic";
}
