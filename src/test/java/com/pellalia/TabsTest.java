/*
 * Checks the tab host and what its tabs show from backend data: tab switching and back keys, the
 * View Reports list with one row per road, report details and their map, Lead Reporters, and the
 * full map tab. Before the screens load, report posts plain reports straight to the backend, and
 * accidentWithPicture posts an accident with a picture. Map state is read by reflection from the
 * GoogleMap's markers and infoWindowAdapter fields. deliver replays answers into a screen's
 * handler to test empty and broken responses.
 */
package com.pellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pellalia.staticclass.MapInformations;
import com.pellalia.utility.Constant;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class TabsTest extends AppTestBase {

	private void report(int route, int road, int incident, String comment) throws Exception {
		// The backend answers status "1" for a stored report; anything else fails the test at
		// once.
		assertTrue(get("setincident.php?comment=" + comment + "&userid=" + DEVICE + "&routeid=" + route + "&incidentid="
				+ incident + "&roadid=" + road).contains("\"status\":\"1\""));
	}

	/** An accident report with a picture, posted as the app's upload screen posts it. */
	static void accidentWithPicture(int route, int road, String comment) throws Exception {
		// A blank 40 by 30 picture is enough to carry an image file.
		java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(picture, "jpg", jpeg);
		org.apache.http.entity.mime.MultipartEntity entity = new org.apache.http.entity.mime.MultipartEntity();
		// Incident id 5 is the accident.
		String[][] fields = { { "userid", DEVICE }, { "routeid", "" + route }, { "roadid", "" + road }, { "incidentid", "5" }, { "comment", comment } };
		for (String[] field : fields)
			entity.addPart(field[0], new org.apache.http.entity.mime.content.StringBody(field[1]));
		// The image goes in the "userfile" part as a JPEG named userfile.jpg.
		entity.addPart("userfile", new org.apache.http.entity.mime.content.ByteArrayBody(jpeg.toByteArray(), "userfile.jpg"));
		org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(Constant.baseUrl + "setincidentAccident.php");
		post.setEntity(entity);
		String answer = new org.apache.http.impl.client.BasicResponseHandler().handleResponse(new org.apache.http.impl.client.DefaultHttpClient().execute(post));
		assertTrue(answer, answer.contains("\"status\":\"1\""));
	}

	private static int image(ImageView view) {
		// Tells which drawable resource an image view shows, so tab icons can be compared with
		// their selected and plain forms.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static View row(Activity reports, int road) {
		ListView list = (ListView) reports.findViewById(R.id.lstReport);
		// Row position follows road order: 0 Coast Road, 1 Ring Road, 2 Hill Road.
		return list.getAdapter().getView(road, null, list);
	}

	private static GoogleMap map(Activity activity) {
		return ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
	}

	private static List<Marker> markers(Activity activity) {
		return ReflectionHelpers.getField(map(activity), "markers");
	}

	private static View window(Activity activity, Marker marker) {
		return ((GoogleMap.InfoWindowAdapter) ReflectionHelpers.getField(map(activity), "infoWindowAdapter")).getInfoWindow(marker);
	}

	/**
	 * Forces a measure and layout at 480 by 800 so the list takes in adapter changes before
	 * getCount is read.
	 */
	private static void layout(View view) {
		view.requestLayout();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	@Test
	public void tabBarSwitchesTabsAndBackReturnsHome() throws Exception {
		TabHostActivity tabs = tabs(home(), R.id.btnViewReport);
		assertEquals(R.drawable.tab_home_sel, image(TabHostActivity.rbHome));
		// Choosing chat selects tab 2 and moves the selected icon from home to chat.
		tabs.findViewById(R.id.imgChat).performClick();
		assertEquals(2, TabHostActivity.tabHost.getCurrentTab());
		assertEquals(R.drawable.tab_chat_sel, image(TabHostActivity.rbChat));
		assertEquals(R.drawable.tab_home, image(TabHostActivity.rbHome));
		Activity chat = child(2);
		// Back in a tab's activity returns to tab 0; back in tab 0 finishes the group.
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, TabHostActivity.tabHost.getCurrentTab());
		assertEquals(R.drawable.tab_home_sel, image(TabHostActivity.rbHome));
		assertEquals(R.drawable.tab_chat, image(TabHostActivity.rbChat));
		child(0).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ViewReportActivityGroup.group.isFinishing());
	}

	@Test
	public void viewReportsListsReportedRoutesByRoad() throws Exception {
		HomeActivity home = home();
		report(11, 1, 3, "slow");
		// Routes 21 to 26 on Ring Road get incidents 2 to 7, each being the route minus 19.
		for (int route = 21; route <= 26; route++)
			report(route, 2, route - 19, "");
		Activity reports = child(tabs(home, R.id.btnViewReport).getTabHost().getCurrentTab());
		waitFor("the reports", () -> ((ListView) reports.findViewById(R.id.lstReport)).getAdapter() != null);
		// Seven reports at 10 points each give 70, which shows as Regular reporter.
		assertEquals("70", text(reports.getWindow().getDecorView(), R.id.txtPoints));
		assertEquals("Regular reporter", text(reports.getWindow().getDecorView(), R.id.txtStatus));
		assertEquals("1", text(reports.getWindow().getDecorView(), R.id.txtPosition));
		assertEquals(View.VISIBLE, reports.findViewById(R.id.lnrPosition).getVisibility());

		View coast = row(reports, 0);
		assertEquals("Coast Road", text(coast, R.id.lblRoadNameFromRoadList));
		assertEquals("Towards City", text(coast, R.id.lblBoundFromViewReports1));
		assertEquals("Heavy", text(coast, R.id.lblIncidentFromReportView1));
		assertEquals(reports.getResources().getColor(R.color.heavy), ((TextView) coast.findViewById(R.id.lblIncidentFromReportView1)).getCurrentTextColor());
		assertEquals("Ann Driver", text(coast, R.id.lblReporterNameFromViewReports1));
		// Coast Road has one report, so its second direction row is hidden.
		assertEquals(View.GONE, coast.findViewById(R.id.tblrBound2).getVisibility());

		View ring = row(reports, 1);
		assertEquals("Stadium Exit", text(ring, R.id.lblBoundFromViewReports1));
		assertEquals("Robbery", text(ring, R.id.lblIncidentFromReportView1));
		assertEquals("South Gate", text(ring, R.id.lblBoundFromViewReports5));
		// With six reports, Ring Road shows its fifth direction row too.
		assertEquals(View.VISIBLE, ring.findViewById(R.id.tblrBound5).getVisibility());

		View hill = row(reports, 2);
		// A road with no report shows the no-incident label instead of direction rows.
		assertEquals(View.VISIBLE, hill.findViewById(R.id.lblNoIncidentFromReportList).getVisibility());
		assertEquals(View.GONE, hill.findViewById(R.id.tblrBound1).getVisibility());
		// Tapping a road without reports opens tab 1 with that road chosen. A road with reports
		// opens tab 2 with its comments in MapInformations._details.
		hill.findViewById(R.id.tblrRoad).performClick();
		assertEquals("Hill Road", Constant.selectedRooadName);
		assertEquals(1, TabHostActivity.tabHost.getCurrentTab());
		coast.findViewById(R.id.tblrRoad).performClick();
		assertEquals("[slow]", MapInformations._details.toString());
		assertEquals(2, TabHostActivity.tabHost.getCurrentTab());

		// The info, settings and lead reporter buttons each open their screen.
		reports.findViewById(R.id.btnInfo).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		reports.findViewById(R.id.btnSettings).performClick();
		assertEquals(SettingsActivity.class.getName(), started());
		reports.findViewById(R.id.btnLeadReporter).performClick();
		assertEquals(LeadReporters.class.getName(), started());
	}

	@Test
	public void reportDetailsAndItsMapShowTheRoadsReports() throws Exception {
		HomeActivity home = home();
		report(22, 2, 2, "");
		accidentWithPicture(21, 2, "crash");
		report(23, 2, 5, "no picture");
		Activity reports = child(tabs(home, R.id.btnViewReport).getTabHost().getCurrentTab());
		waitFor("the reports", () -> ((ListView) reports.findViewById(R.id.lstReport)).getAdapter() != null);
		// Row 1 is Ring Road, and its second direction row holds the accident posted on route 21.
		row(reports, 1).findViewById(R.id.tblrBound2).performClick();
		ReportDetailsActivity details = next(ReportDetailsActivity.class);
		assertEquals("Accident", text(details.getWindow().getDecorView(), R.id.txtIncident));
		assertEquals("North Gate", text(details.getWindow().getDecorView(), R.id.txtName));
		assertEquals("crash", text(details.getWindow().getDecorView(), R.id.txtComments));
		assertEquals("Ann Driver", text(details.getWindow().getDecorView(), R.id.txtReporter));

		details.findViewById(R.id.btnMap).performClick();
		MapActivity map = next(MapActivity.class);
		List<Marker> markers = markers(map);
		// Three reports on the road plus the user's position as the last marker.
		assertEquals(4, markers.size());
		assertEquals("Accident", markers.get(1).getTitle());
		// Marker ids follow their order, so the fourth is "m3".
		assertEquals("m3", markers.get(3).getId());
		assertEquals("User Location", markers.get(3).getTitle());
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		GoogleMap.InfoWindowAdapter windows = ReflectionHelpers.getField(googleMap, "infoWindowAdapter");
		View withPicture = windows.getInfoWindow(markers.get(1));
		// The accident with a picture shows it in its info window; marker 0's window hides the
		// image view, and marker 2's hides its comment row.
		assertNotNull(withPicture.findViewById(R.id.imvProfile).getBackground());
		assertEquals(View.VISIBLE, withPicture.findViewById(R.id.imvProfile).getVisibility());
		View withoutPicture = windows.getInfoWindow(markers.get(0));
		assertEquals(View.GONE, withoutPicture.findViewById(R.id.imvProfile).getVisibility());
		View light = windows.getInfoWindow(markers.get(2));
		assertEquals(View.GONE, light.findViewById(R.id.txtComments).getVisibility());

		// After a pause and resume, the markers and the accident's picture are still there.
		shown.pause().resume();
		assertEquals("Accident", markers(map).get(1).getTitle());
		assertNotNull(window(map, markers(map).get(1)).findViewById(R.id.imvProfile).getBackground());
	}

	@Test
	public void reportListKeepsWorkingAfterAnEmptyOrBrokenAnswer() throws Exception {
		HomeActivity home = home();
		report(31, 3, 4, "jam");
		ViewReportActivity reports = (ViewReportActivity) child(tabs(home, R.id.btnViewReport).getTabHost().getCurrentTab());
		ListView list = (ListView) reports.findViewById(R.id.lstReport);
		waitFor("the reports", () -> list.getAdapter() != null);
		layout(list);
		// An answer with an empty result still leaves one row per road: three rows.
		deliver(reports.ratingHandler1, "{\"status\":\"1\",\"userpoints\":\"10\",\"reportertype\":\"New reporter\",\"position\":\"1\",\"result\":[]}");
		layout(list);
		assertEquals(3, list.getCount());
		// An incident id that is not a number shortens the list to two rows, with Ring Road still
		// second.
		deliver(reports.ratingHandler1, get("getincident.php").replace("\"incident\":\"4\"", "\"incident\":\"four\""));
		layout(list);
		assertEquals(2, list.getCount());
		assertEquals("Ring Road", text(row(reports, 1), R.id.lblRoadNameFromRoadList));
	}

	@Test
	public void leadReportersAreRankedByPoints() throws Exception {
		home();
		get("setuser.php?userid=other&username=Bo&email=bo@example.org&usertype=android");
		get("setincident.php?comment=&userid=other&routeid=11&incidentid=2&roadid=1");
		report(12, 1, 3, "");
		report(31, 3, 4, "");
		// Bo has one report for 10 points and Ann Driver two for 20, so Ann ranks first.
		LeadReporters lead = org.robolectric.Robolectric.buildActivity(LeadReporters.class).setup().get();
		settle();
		ListView list = (ListView) lead.findViewById(R.id.lstReporter);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(first, R.id.txtRank));
		assertEquals("Ann Driver", text(first, R.id.txtName));
		assertEquals("20", text(first, R.id.txtPoints));
		assertEquals("New reporter", text(first, R.id.txtCaliber));
		assertEquals("Bo", text(list.getAdapter().getView(1, null, list), R.id.txtName));
	}

	@Test
	public void mapTabShowsEveryRoute() throws Exception {
		HomeActivity home = home();
		report(31, 3, 4, "jam");
		accidentWithPicture(22, 2, "crash");
		tabs(home, R.id.btnViewReport).findViewById(R.id.imgMap).performClick();
		MapActivityFull map = (MapActivityFull) child(3);
		// The map holds 11 markers: ten for routes, those without a report titled "No Report", and
		// the user location last.
		waitFor("the markers", () -> markers(map).size() == 11);
		List<Marker> markers = markers(map);
		assertEquals("No Report", markers.get(0).getTitle());
		// Marker 8 holds the jam report, with its comment as the snippet.
		assertEquals("Jammed", markers.get(8).getTitle());
		assertEquals("jam", markers.get(8).getSnippet());
		assertEquals("User Location", markers.get(10).getTitle());

		// reloaded with a route of an incident the app has no name for: it gets no marker
		deliver(map.ratingHandler1, get("getincident.php").replaceFirst("\"incident\":\"1\"", "\"incident\":\"9\""));
		// Losing that marker moves the jam report from 8 to 7, while the accident keeps its
		// picture.
		markers = markers(map);
		assertEquals(10, markers.size());
		assertEquals("No Report", markers.get(0).getTitle());
		assertEquals("Accident", markers.get(1).getTitle());
		assertNotNull(window(map, markers.get(1)).findViewById(R.id.imvProfile).getBackground());
		assertEquals("Jammed", markers.get(7).getTitle());

		// With no results only the user location remains, and earlier markers are cleared.
		deliver(map.ratingHandler1, "{\"result\":[]}");
		assertEquals("[User Location]", markers(map).stream().map(Marker::getTitle).collect(java.util.stream.Collectors.toList()).toString());
	}
}
