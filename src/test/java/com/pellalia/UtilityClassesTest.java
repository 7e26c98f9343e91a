/*
 * Checks the app's database helper, request runnable, server-time formatter and JSON and bitmap
 * helpers under Robolectric. Each test builds its own input and asserts on return values or on the
 * static fields those helpers fill. The database test depends on the order of calls on one open
 * helper: two identical loads, then a change of selection, then a load that adds a road. The
 * request test runs the runnable on its own thread, joins it and only then idles the main looper,
 * so the posted message has been handled before the list is read.
 */
package com.pellalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pellalia.data.DBHelper;
import com.pellalia.utility.RequestResponseService;
import com.pellalia.utility.UtilitiesOfDate;
import com.pellalia.utility.Utility;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes canvas drawing change real pixels, which the rounded-corner check at
 * the end reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityClassesTest {

	/**
	 * Each road gets one route whose id is the road id times ten plus one, so road 2 carries route
	 * 21, which the route assertions look up by the road id "2".
	 */
	private static void load(DBHelper db, int... roadIds) {
		db.beginTransaction();
		for (int id : roadIds) {
			db.insertRoadRow(id, "Road " + id);
			db.insertRouteRow(id * 10 + 1, id, "Route " + id);
		}
		db.endTransaction();
	}

	@Test
	public void dbKeepsRoadsOnceAndFollowsTheSelection() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.open();
		load(db, 1, 2, 3);
		// A second identical load must not add duplicates: the lists still hold three roads.
		load(db, 1, 2, 3);
		assertEquals("[1, 2, 3]", db.getRoadId().toString());
		assertEquals("[Road 1, Road 2, Road 3]", db.getRoadName().toString());
		assertEquals("[21]", db.getRouteId("2").toString());
		assertEquals("[Route 2]", db.getRouteName("2").toString());
		db.updateAllRoadSelection("1,3");
		// With only 1 and 3 selected, loading roads 1 to 4 is expected to leave out road 2 and
		// show road 4, which did not exist when the selection was made.
		load(db, 1, 2, 3, 4);
		assertEquals("[1, 3, 4]", db.getRoadId().toString());
		assertEquals("[Road 1, Road 3, Road 4]", db.getRoadName().toString());
		db.updateAllRoadSelection("1,2,3,4");
		assertEquals(4, db.getRoadId().size());
		db.close();
	}

	@Test
	public void unreachableAddressStillAnswersTheHandlerWithNoBody() throws Exception {
		// A non-null stream is set first so that the final assertion shows the service has reset
		// it to null after the failed request.
		RequestResponseService.inputStream = new ByteArrayInputStream(new byte[1]);
		final List<Integer> received = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				received.add(msg.what);
			}
		};
		Thread worker = new Thread(new RequestResponseService(handler, RuntimeEnvironment.getApplication(), "http://localhost:1/none.php"));
		worker.start();
		worker.join();
		// Posted messages wait on the main looper until it is idled, and without this step the
		// list would still be empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[0]", received.toString());
		assertNull(RequestResponseService.inputStream);
	}

	@Test
	public void serverTimeIsMadeReadableAndOtherTextKept() {
		// Hour 17 comes back as 05 PM with a short month name, while text that does not parse, as
		// in the next line, is returned unchanged.
		assertEquals("05:49 PM, 16 Dec 2026", UtilitiesOfDate.getFormattedTime("2026-12-16 17:49:00"));
		assertEquals("yesterday", UtilitiesOfDate.getFormattedTime("yesterday"));
	}

	@Test
	public void jsonParsersAndRoundedCorners() throws Exception {
		// The video id is the text after the equals sign, and a URL without one is expected to set
		// codeStr to "0" instead.
		Utility.jsonParsedForTeamVideos(null, "{\"code\":\"1\",\"data\":[{\"videoUrl\":\"watch?v=abc\"}]}");
		assertArrayEquals(new String[] { "abc" }, Utility.videoStr);
		Utility.jsonParsedForTeamVideos(null, "{\"code\":\"1\",\"data\":[{\"videoUrl\":\"no-equals\"}]}");
		assertEquals("0", Utility.codeStr);
		// Values are trimmed, and a field missing from the item leaves its array slot null.
		Utility.jsonParsedForLiveScoreDetails(null, "{\"code\":\"1\",\"data\":[{\"team\":\" A \",\"minute\":\"12\"}]}");
		assertEquals("A", Utility.team[0]);
		assertNull(Utility.player[0]);
		Utility.jsonParsedForLiveScore(null, "{\"code\":\"1\",\"data\":{\"matches\":[{\"matchId\":\"7\",\"team1\":\"X\"}]}}");
		assertEquals("7", Utility.matchId[0]);
		// JSON without a data object is expected to set codeStr to "0".
		Utility.jsonParsedForLiveScore(null, "{\"code\":\"1\"}");
		assertEquals("0", Utility.codeStr);
		// Each line ends with a newline, including the last one, and the carriage return is
		// dropped.
		assertEquals("a\nb\n", Utility.convertStreamToString(new ByteArrayInputStream("a\r\nb".getBytes())));

		Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.RED);
		Bitmap rounded = Utility.getRoundedRectBitmap(square, 15);
		// A 40 by 40 red square rounded with radius 15 should lose its corner pixel but keep its
		// centre pixel.
		assertEquals(Color.TRANSPARENT, rounded.getPixel(0, 0));
		assertEquals(Color.RED, rounded.getPixel(20, 20));
	}
}
