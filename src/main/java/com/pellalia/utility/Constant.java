/*
 * Holds app-wide mutable state as public static fields: the shared database helper, the user's
 * identity and position, the pending accident report and the backend URLs.
 */
package com.pellalia.utility;

import com.pellalia.data.DBHelper;

/**
 * Values shared by the screens. baseUrl is the backend's address; by default the stand-in backend
 * on this machine (stubs/backend), and the one setting to change to point the app elsewhere.
 */
public class Constant {

	/**
	 * This is null until it is assigned; every screen shares whichever helper is stored here.
	 */
	public static DBHelper DB;

	// 0.0/0.0 means no position yet
	public static double LATITUDE = 0.0;
	public static double LONGITUDE = 0.0;

	/**
	 * Unlike the string fields around it, this has no default, so it stays null until it is set.
	 */
	public static String USER_ID;
	public static String USER_NAME = "";
	public static String DEVICE_ID = "";
	public static String userEmail = "";
	public static String userPoint = "";
	public static String userStatus = "";
	public static String imageType = "jpg";
	public static String roadListString = "";
	public static int isAlertOn = 0;

	// the accident report handed to UploadAccidentImage
	public static String roadId = "";
	public static String routeId = "";
	public static String incidentId = "";
	public static String comments = "";
	public static boolean isImageUploadedInServer = false;

	// a road chosen in View reports, preselected by Report traffic
	public static String selectedRooadName = "";
	public static boolean isSelectedRooadName = false;

	public static String baseUrl = "http://localhost:8089/";
	/**
	 * imageUrl and mapImageUrl are built from baseUrl when the class loads, so changing baseUrl
	 * later does not update them. Set them again as well, as AppTestBase does.
	 */
	public static String imageUrl = baseUrl + "uploads/profileimage/";
	public static String mapImageUrl = baseUrl + "uploads/accident/";

	public static String rateThisAppLink = "market://details?id=com.pellalia";
	public static String moreAppsLink = "market://search?q=pub:PellaLia";
}
