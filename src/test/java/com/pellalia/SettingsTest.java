/*
 * Covers the profile screen. Loading fills the user's name, e-mail, points, rank and chosen roads
 * from the backend. The road choice is edited through MultiSelectSpinner. Saving checks the
 * fields, stores the roads in Constant.DB and posts the settings and any new picture. open reaches
 * the screen from Home's profile button and keeps it in settings for the helpers; submit types the
 * name and e-mail and presses save. Tests seed the backend with direct get calls and read the
 * stored result back through getuserinfo.php.
 */
package com.pellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pellalia.utility.Constant;
import com.pellalia.utility.MultiSelectSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics give the camera bitmap real pixels to encode before it is sent.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTestBase {

	private SettingsActivity settings;

	private SettingsActivity open() throws Exception {
		home().findViewById(R.id.btnProfile).performClick();
		settings = next(SettingsActivity.class);
		// Waits for the profile load to finish before any field is read.
		settle();
		return settings;
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	/**
	 * Joins every name the chosen-roads list shows, each followed by ';'. Two roads read "Coast
	 * Road;Hill Road;", and an empty list reads "".
	 */
	private String chosenList() {
		ListView list = (ListView) settings.findViewById(R.id.lstSelectedLoadListFromSettings);
		StringBuilder names = new StringBuilder();
		// Rows are built straight from the adapter, so no layout pass is needed.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append(';');
		return names.toString();
	}

	private MultiSelectSpinner roads() {
		return (MultiSelectSpinner) settings.findViewById(R.id.spnSelectRoads);
	}

	private void submit(String name, String email) {
		((EditText) settings.findViewById(R.id.edtName)).setText(name);
		((EditText) settings.findViewById(R.id.edtEmail)).setText(email);
		settings.findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void loadShowsTheProfileAndChosenRoads() throws Exception {
		get("setuser.php?userid=" + DEVICE + "&username=Ann Driver&email=ann@example.org&usertype=android");
		get("settingswithoutimage.php?userid=" + DEVICE + "&username=Ann Driver&usertype=android&useremail=ann@example.org&pushalert=0&roads=1,3&deviceid=");
		get("setincident.php?comment=&userid=" + DEVICE + "&routeid=11&incidentid=2&roadid=1");
		// The seed chooses roads 1 and 3 and posts one incident, which earns 10 points and first
		// place as a New reporter.
		open();
		assertEquals("Ann Driver", text(R.id.edtName));
		assertEquals("ann@example.org", text(R.id.edtEmail));
		assertEquals("10", text(R.id.txtPoints));
		assertEquals("New reporter", text(R.id.txtStatus));
		assertEquals("1", text(R.id.txtPosition));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.lnrPosition).getVisibility());
		assertFalse(((ToggleButton) settings.findViewById(R.id.tglAlert)).isChecked());
		// Ids 1 and 3 show as Coast Road and Hill Road, both in the spinner and in the list below
		// it.
		assertEquals("[Coast Road, Hill Road]", roads().getSelectedStrings().toString());
		assertEquals("Coast Road;Hill Road;", chosenList());
	}

	@Test
	public void choosingRoadsUpdatesTheList() throws Exception {
		open();
		// Starting from nothing chosen makes the single pick below the whole list.
		settings.findViewById(R.id.btnDeselectAll).performClick();
		assertEquals("", chosenList());
		roads().performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the choice dialog is Ring Road, the middle of the three roads.
		choice.getListView().performItemClick(null, 1, 1);
		choice.dismiss();
		// Dismissing posts the spinner's update; idling runs it so the list is refreshed before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ring Road;", chosenList());
		assertEquals("Ring Road", roads().getSelectedItem());
		settings.findViewById(R.id.btnSelectAll).performClick();
		// Select all restores the dialog's order: Coast, Ring, Hill.
		assertEquals("Coast Road;Ring Road;Hill Road;", chosenList());
	}

	@Test
	public void saveRefusesEmptyFieldsAndStoresTheSettings() throws Exception {
		open();
		submit("", "ann@example.org");
		assertEquals("Please Enter Name.", ShadowToast.getTextOfLatestToast());
		// An e-mail of one space counts as empty.
		submit("Ann", " ");
		assertEquals("Please Enter Email.", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.btnDeselectAll).performClick();
		roads().performClick();
		// Item 2 is Hill Road, road id 3.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		settings.findViewById(R.id.tglAlert).performClick();
		submit("Ann Rider", "rider@example.org");
		settle();
		assertEquals("Your settings have been saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		// Saving replaces the roads in the local database with the one chosen.
		assertEquals("[Hill Road]", Constant.DB.getRoadName().toString());
		String saved = get("getuserinfo.php?userid=" + DEVICE + "&usertype=android");
		assertTrue(saved, saved.contains("\"username\":\"Ann Rider\",\"useremail\":\"rider@example.org\""));
		// The server stores Hill Road as selectedroads "3", and pushalert reads "0" after the
		// toggle was pressed.
		assertTrue(saved, saved.contains("\"selectedroads\":\"3\",\"pushalert\":\"0\""));
	}

	@Test
	public void noRoadChosenMeansAllRoads() throws Exception {
		open();
		settings.findViewById(R.id.btnDeselectAll).performClick();
		submit("Ann", "ann@example.org");
		// Saving with no road chosen warns, then stores all three roads, locally and on the server
		// as "1,2,3".
		assertTrue(ShadowToast.showedToast("You didnt select any road. All roads data will be available for you."));
		settle();
		assertEquals(3, Constant.DB.getRoadId().size());
		assertTrue(get("getuserinfo.php?userid=" + DEVICE + "&usertype=android").contains("\"selectedroads\":\"1,2,3\""));
	}

	@Test
	public void withoutADeviceIdSettingsKeepTheIdLoginFound() throws Exception {
		HomeActivity home = home();
		// The device id is removed only after Home has logged in, so the settings screen must use
		// the id found then.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
		home.findViewById(R.id.btnProfile).performClick();
		settings = next(SettingsActivity.class);
		settle();
		assertEquals("Ann Driver", text(R.id.edtName));
		submit("Ann Rider", "ann@example.org");
		settle();
		// The save still reaches the DEVICE user.
		assertTrue(get("getuserinfo.php?userid=" + DEVICE + "&usertype=android").contains("\"username\":\"Ann Rider\""));
	}

	@Test
	public void galleryOpensThePhotosAndAPictureWithoutAFileChangesNothing() throws Exception {
		open();
		settings.findViewById(R.id.btnChangeImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGalleryFromDialog).performClick();
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		// A null path makes the picked photo a row without a file.
		ReportTrafficTest.Gallery.picture = null;
		Robolectric.setupContentProvider(ReportTrafficTest.Gallery.class, "media");
		// Saving afterwards succeeds as if no picture had been picked.
		shadowOf((Activity) settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		submit("Ann", "ann@example.org");
		settle();
		assertEquals("Your settings have been saved.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWithANewPictureSendsIt() throws Exception {
		open();
		settings.findViewById(R.id.btnChangeImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCameraFromDialog).performClick();
		Intent camera = shadowOf(app).getNextStartedActivity();
		shadowOf((Activity) settings).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
		submit("Ann", "ann@example.org");
		// The toast is checked without settle, so it already shows when the click returns.
		assertEquals("Your settings have been saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		// The picture is stored under the device's id and must hold more than 100 bytes.
		assertTrue(get("uploads/profileimage/" + DEVICE + ".jpg").length() > 100);
		SettingsActivity again = org.robolectric.Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// A new settings screen shows the saved picture in imvProfile once its load completes.
		waitFor("the profile picture", () -> ((android.widget.ImageView) again.findViewById(R.id.imvProfile)).getDrawable() != null);
	}
}
