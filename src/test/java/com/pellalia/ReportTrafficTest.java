/*
 * Exercises the report-traffic tab: the form's step-by-step validation, the road handed over from
 * View Reports, and the accident branch, which either sends a plain report or opens
 * UploadAccidentImage to attach a camera or gallery picture. openForm opens the tabs from Home and
 * keeps the tab controller in tabs and the report activity in form, which the helpers then read.
 * fill picks Coast Road towards the airport with a given incident. Results are read back from
 * getincident.php on the test backend. Gallery answers the media lookups when a picture is picked.
 */
package com.pellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.pellalia.utility.Constant;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics give real bitmaps, so camera pictures and the JPEG written in the gallery test
 * have actual pixels to compress and measure.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTrafficTest extends AppTestBase {

	private Activity form;
	/**
	 * The tab host's controller, kept so tests can pause and resume it to run its onResume logic.
	 */
	private org.robolectric.android.controller.ActivityController<? extends Activity> tabs;

	private Activity openForm() throws Exception {
		tabs(home(), R.id.btnReportTraffic);
		// shown is the controller of the activity just brought up, here the tab host.
		tabs = shown;
		// Tab 1 holds the report form.
		form = child(1);
		return form;
	}

	private Spinner spinner(int id) {
		return (Spinner) form.findViewById(id);
	}

	private void choose(int id, int position) {
		// setSelection only posts the spinner callback. Idling the main looper runs it, and that
		// is how choosing a road fills the Towards list before the next choice.
		spinner(id).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void submit() {
		form.findViewById(R.id.btnSubmitReport).performClick();
	}

	/** Coast Road, towards the airport, with an incident and a comment. */
	private void fill(int incident) {
		// Position 0 of each spinner is its prompt, so 1 and 2 are the first real road and its
		// second direction.
		choose(R.id.spnRoad, 1);
		choose(R.id.spnTowards, 2);
		choose(R.id.spnIncident, incident);
		((android.widget.EditText) form.findViewById(R.id.edtComments)).setText("near the bridge");
	}

	@Test
	public void formRefusesMissingChoicesThenRecordsTheReport() throws Exception {
		openForm();
		assertEquals("Select a road", spinner(R.id.spnRoad).getSelectedItem());
		// Three roads plus the "Select a road" prompt.
		assertEquals(4, spinner(R.id.spnRoad).getCount());
		assertEquals(8, spinner(R.id.spnIncident).getCount());
		submit();
		// Each missing choice is refused in turn with its own toast: road first, then direction,
		// then incident.
		assertEquals("Please select a Road", ShadowToast.getTextOfLatestToast());
		choose(R.id.spnRoad, 1);
		assertEquals("Towards Airport", spinner(R.id.spnTowards).getItemAtPosition(2));
		submit();
		assertEquals("Please select a Loaction", ShadowToast.getTextOfLatestToast());
		choose(R.id.spnTowards, 2);
		submit();
		assertEquals("Please select an Incident", ShadowToast.getTextOfLatestToast());
		fill(2);
		// Moving to tab 1 first shows that a recorded report switches back to tab 0.
		TabHostActivity.tabHost.setCurrentTab(1);
		submit();
		settle();
		assertEquals("Thank you, your report has been recorded.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TabHostActivity.tabHost.getCurrentTab());
		// Incident position 2 is sent as incident "3", because the server ids run one above the
		// spinner positions. The direction is saved with its coordinates.
		assertTrue(get("getincident.php").contains("\"name\":\"Towards Airport\",\"lat\":\"6.9500\",\"lng\":\"79.8550\",\"incident\":\"3\",\"comment\":\"near the bridge\""));
	}

	@Test
	public void roadChosenInViewReportsIsPreselected() throws Exception {
		openForm();
		// View Reports hands a road over through these two statics, and resuming the tab host
		// applies it.
		Constant.selectedRooadName = "Hill Road";
		Constant.isSelectedRooadName = true;
		tabs.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hill Road", spinner(R.id.spnRoad).getSelectedItem());
		// The flag is cleared once used, so a later resume does not select the road again.
		assertFalse(Constant.isSelectedRooadName);
	}

	@Test
	public void accidentWithoutPictureIsSentAsAnyReport() throws Exception {
		openForm();
		// Position 4 is the accident, sent as incident "5", which makes the form ask about a
		// picture before sending.
		fill(4);
		submit();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to upload an image of the accident?", shadowOf(question).getMessage());
		// The neutral answer sends the report at once without a picture.
		question.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		assertTrue(get("getincident.php").contains("\"incident\":\"5\",\"comment\":\"near the bridge\",\"timestamp\""));
	}

	private UploadAccidentImage uploadScreen() throws Exception {
		openForm();
		fill(4);
		submit();
		// The positive answer opens the upload screen instead of sending. The route and incident
		// to attach are handed over in Constant; route "12" comes from Coast Road towards the
		// airport.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12", Constant.routeId);
		assertEquals("5", Constant.incidentId);
		return next(UploadAccidentImage.class);
	}

	private Intent select(UploadAccidentImage upload, int button) {
		upload.findViewById(R.id.btnSelectImage).performClick();
		// The image chooser is a dialog. Pressing one of its buttons starts the camera or gallery
		// activity, and that intent is returned so a result can be fed back for it.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void accidentPictureFromTheCameraIsUploadedWithTheReport() throws Exception {
		UploadAccidentImage upload = uploadScreen();
		upload.findViewById(R.id.btnUploadImage).performClick();
		// Uploading before any picture is chosen is refused.
		assertEquals("Please select image.", ShadowToast.getTextOfLatestToast());
		Intent camera = select(upload, R.id.btnCameraFromDialog);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera result carries the bitmap itself in the "data" extra, 400 by 300 here.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		upload.findViewById(R.id.btnUploadImage).performClick();
		// The upload screen finishes itself once the upload is done.
		waitFor("the upload", upload::isFinishing);
		assertTrue(Constant.isImageUploadedInServer);
		// Resuming the tab host consumes the uploaded flag and returns to tab 0.
		tabs.pause().resume();
		assertFalse(Constant.isImageUploadedInServer);
		assertEquals(0, TabHostActivity.tabHost.getCurrentTab());
		String reports = get("getincident.php");
		// The regex keeps only the digits-dot-jpg name after image_link, and the backend serves
		// that file under uploads/accident/.
		String picture = reports.replaceAll("(?s).*\"image_link\":\"(\\d+\\.jpg)\".*", "$1");
		assertTrue(get("uploads/accident/" + picture).length() > 0);
	}

	/** The phone's gallery: the picked picture's file. */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * The path every query reports for the picked image. Null gives a picked picture without a
		 * file.
		 */
		static String picture;

		/**
		 * Every query gets one row holding only the MediaStore DATA column, whatever the URI,
		 * projection or selection, so looking up any picked URI yields picture.
		 */
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			row.addRow(new Object[] { picture });
			return row;
		}

		/**
		 * Nothing needs setting up; the write methods below do nothing, since picking only reads.
		 */
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void accidentPictureFromTheGalleryIsUploaded() throws Exception {
		UploadAccidentImage upload = uploadScreen();
		Intent gallery = select(upload, R.id.btnGalleryFromDialog);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
		// First pass: the picked picture's row has no path, which must leave the screen without an
		// image.
		Gallery.picture = null;
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		upload.findViewById(R.id.btnUploadImage).performClick();
		assertEquals("Please select image.", ShadowToast.getTextOfLatestToast());

		File file = File.createTempFile("accident", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 1000 by 750 JPEG at quality 90, written to a temporary file that the DATA path
			// then points at.
			Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Gallery.picture = file.getPath();
		// The picker is opened again so its new intent receives the result.
		shadowOf(upload).receiveResult(select(upload, R.id.btnGalleryFromDialog), Activity.RESULT_OK, new Intent().setData(picked));
		upload.findViewById(R.id.btnUploadImage).performClick();
		waitFor("the upload", upload::isFinishing);
		String reports = get("getincident.php");
		// The report is stored with incident 5, and the picture's name follows its timestamp.
		assertTrue(reports.matches("(?s).*\"incident\":\"5\",\"comment\":\"near the bridge\",\"timestamp\":\"[^\"]+\",\"image_link\":\"\\d+\\.jpg\".*"));
		String picture = reports.replaceAll("(?s).*\"image_link\":\"(\\d+\\.jpg)\".*", "$1");
		// The stored file is fetched from the backend by URL and decoded to read its size.
		int width = javax.imageio.ImageIO.read(new java.net.URL(backend.url() + "uploads/accident/" + picture)).getWidth();
		// The picture is shrunk before it is sent: the 1000-pixel width must arrive between 200
		// and 250.
		assertTrue("width " + width, width >= 200 && width <= 250);
	}
}
