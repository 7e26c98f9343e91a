/*
 * Lets a user file a traffic report inside ReportTrafficActivityGroup by choosing a road, a route
 * on that road and an incident type, and adding an optional comment. Roads and routes come from
 * the shared local database in Constant.DB. Each id list and name list keeps matching indexes,
 * with a placeholder at index 0. Choosing a road reloads the route spinner. Submitting checks the
 * three choices, then sends the report on a background thread; for an accident it may instead hand
 * the choices to UploadAccidentImage through Constant fields. Server replies arrive through
 * Handler fields that parse JSON and pop the group back.
 */
package com.pellalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pellalia.data.DBHelper;
import com.pellalia.utility.Constant;
import com.pellalia.utility.RequestResponseService;
import com.pellalia.utility.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTrafficActivity extends Activity {

	Spinner incident_spinner, route_spinner, road_spinner;

	Button btnSubmit;
	Context context;
	EditText commentEditText;
	/**
	 * Kept index-aligned with roadIDlist: road spinner position i maps to roadIDlist.get(i).
	 * getAllRoads replaces both lists, so the adapter must be rebuilt after each load.
	 */
	ArrayList<String> roadNamelist;
	ArrayList<String> roadIDlist;

	/**
	 * Kept index-aligned with routeIDlist in the same way, with "Select a route" at index 0.
	 */
	ArrayList<String> routelist;
	ArrayList<String> routeIDlist;

	/**
	 * Copied from Constant when the activity object is created, so later changes to
	 * Constant.USER_ID are not seen here.
	 */
	String myUserID = Constant.USER_ID;

	/**
	 * Replaced by each load or submit. A submit leaves it showing until submitHandler dismisses
	 * it.
	 */
	ProgressDialog pd;
	Button btnInfo;
	String myName = Constant.USER_NAME;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_traffic);
		// The layout is inflated with the parent's inflater and that view becomes the content
		// view. The widgets below are looked up in this view.
		context = this.getParent();
		LayoutInflater mInflater = LayoutInflater.from(this.getParent());
		View viewToLoad = mInflater.inflate(R.layout.report_traffic, null);
		this.setContentView(viewToLoad);

		// context ends up as this activity and is used for toasts and adapters.
		context = ReportTrafficActivity.this;
		// Permits every operation on the main thread, including disk and network access.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

		StrictMode.setThreadPolicy(policy);

		try {

			// Reopens the shared database only when it is missing or closed. A failure is only
			// printed.
			if (Constant.DB == null || !Constant.DB.isOpen()) {
				Constant.DB = new DBHelper(getApplicationContext());
				Constant.DB.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		roadNamelist = new ArrayList<String>();
		roadIDlist = new ArrayList<String>();

		routelist = new ArrayList<String>();
		routeIDlist = new ArrayList<String>();

		road_spinner = (Spinner) viewToLoad.findViewById(R.id.spnRoad);
		route_spinner = (Spinner) viewToLoad.findViewById(R.id.spnTowards);
		incident_spinner = (Spinner) viewToLoad.findViewById(R.id.spnIncident);
		btnSubmit = (Button) viewToLoad.findViewById(R.id.btnSubmitReport);
		commentEditText = (EditText) viewToLoad.findViewById(R.id.edtComments);
		btnInfo = (Button) findViewById(R.id.btnInfo);

		btnInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowInfoDialog();
			}
		});

		// add incident list in spinner

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.incidentArray,
				R.layout.custom_spinner_list);
		adapter.setDropDownViewResource(R.layout.customer_spinner);
		incident_spinner.setAdapter(adapter);

		road_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Fires for every selection, including the placeholder at position 0 whose id is
				// "00". Each call replaces the route lists and rebuilds the route spinner, so the
				// route choice resets to its placeholder.
				String road_id = roadIDlist.get(road_spinner.getSelectedItemPosition());
				getAllRouteForRoadID(road_id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// index 0 of each list is the "Select a ..." placeholder
				if (roadIDlist.size() == 1 || road_spinner.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "Please select a Road", Toast.LENGTH_SHORT).show();
				} else if (routeIDlist.size() == 1 || route_spinner.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "Please select a Loaction", Toast.LENGTH_SHORT).show();
				} else if (incident_spinner.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "Please select an Incident", Toast.LENGTH_SHORT).show();
				} else {

					String road_id = roadIDlist.get(road_spinner.getSelectedItemPosition());
					String route_id = routeIDlist.get(route_spinner.getSelectedItemPosition());
					// Incident ids are one more than the spinner position, so position 3 sends
					// incidentid 4. Position 0 is rejected above.
					String incident_id = (incident_spinner.getSelectedItemPosition() + 1) + "";
					String userId = myUserID;
					Log.e("DeviceId", userId);

					// Position 4, which sends incidentid 5, first asks whether to attach an image.
					// The dialog uses the parent activity as context because this activity is
					// hosted in ReportTrafficActivityGroup.
					if (incident_spinner.getSelectedItemPosition() == 4) {// for
																			// accident
																			// ..

						new AlertDialog.Builder(ReportTrafficActivity.this.getParent())
								.setTitle("Accident Image")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {

										Log.d("AlertDialog", "Positive");
										// Yes stores the current choices and comment in Constant
										// and clears isImageUploadedInServer, the flag that
										// onResume checks when this activity resumes.
										Constant.roadId = roadIDlist.get(road_spinner.getSelectedItemPosition());
										Constant.routeId = routeIDlist.get(route_spinner.getSelectedItemPosition());
										Constant.incidentId = (incident_spinner.getSelectedItemPosition() + 1) + "";
										Constant.comments = commentEditText.getText().toString();
										Constant.isImageUploadedInServer = false;
										startActivity(new Intent(context, UploadAccidentImage.class));
									}

								})

								.setNeutralButton("No", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {

										Log.d("AlertDialog", "Negative");
										// No re-reads the spinner positions at click time and
										// submits without an image.
										String road_id = roadIDlist.get(road_spinner.getSelectedItemPosition());
										String route_id = routeIDlist.get(route_spinner.getSelectedItemPosition());
										String incident_id = (incident_spinner.getSelectedItemPosition() + 1) + "";
										String userId = myUserID;
										SubmitReport(userId, route_id, incident_id, road_id);
									}
								}).setMessage("Do you want to upload an image of the accident?").show();

					} else {

						SubmitReport(userId, route_id, incident_id, road_id);
					}
				}
			}
		});

	}

	/**
	 * Slide-animated, titleless info dialog built on the parent activity's window.
	 */
	private void ShowInfoDialog() {
		final Dialog dialog = new Dialog(this.getParent(), R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.infolayout);
		dialog.show();
	}

	/**
	 * Restores a road picked elsewhere. When Constant.isSelectedRooadName is set, the flag is
	 * consumed and the first name that matches Constant.selectedRooadName ignoring case is
	 * selected; for example, "main st" against ["Select a road", "Main St"] selects 1. With no
	 * match the index stays 0, the placeholder. Otherwise the road resets to the placeholder.
	 * Either way the route spinner goes back to position 0. Does nothing when the road list is
	 * empty.
	 */
	private void chnageRoadAccordingtoChoice() {
		if (roadNamelist.size() > 0) {
			if (Constant.isSelectedRooadName) {
				Constant.isSelectedRooadName = false;
				int indd = 0;
				for (int i = 0; i < roadNamelist.size(); i++) {
					if (roadNamelist.get(i).equalsIgnoreCase(Constant.selectedRooadName)) {
						indd = i;
						break;
					}
				}
				road_spinner.setSelection(indd);
			} else {
				road_spinner.setSelection(0);
			}

			route_spinner.setSelection(0);

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Roads are reloaded before the selection is restored, because chnageRoadAccordingtoChoice
		// indexes the fresh list. The comment box is cleared on every resume.
		getAllRoads();
		Log.e("Report Traffic", "OnResume");
		chnageRoadAccordingtoChoice();
		commentEditText.setText("");

		// Reset before popping, so the group goes back only once per upload.
		if (Constant.isImageUploadedInServer) {
			Constant.isImageUploadedInServer = false;
			ReportTrafficActivityGroup.group.back();
		}
	}

	/**
	 * Needed after each load because getAllRoads replaces roadNamelist with a new list that an
	 * older adapter would not see.
	 */
	public void reloadRoadSpinner() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.custom_spinner_list, roadNamelist);
		dataAdapter.setDropDownViewResource(R.layout.customer_spinner);
		road_spinner.setAdapter(dataAdapter);
	}

	public void reloadRouteSpinner() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.custom_spinner_list, routelist);
		dataAdapter.setDropDownViewResource(R.layout.customer_spinner);
		route_spinner.setAdapter(dataAdapter);
	}

	/**
	 * Replaces both road lists with the database's ids and names, then inserts "00" and "Select a
	 * road" at index 0 so spinner positions line up with ids; for example, ids [7, 9] become
	 * ["00", 7, 9]. The progress dialog is shown and dismissed on this same thread. Any exception
	 * just dismisses it, and the spinner is not reloaded.
	 */
	private void getAllRoads() {
		try {
			pd = ProgressDialog.show(this.getParent(), "Loading", "Please wait...");
			roadIDlist.clear();
			roadNamelist.clear();
			roadIDlist = Constant.DB.getRoadId();
			roadNamelist = Constant.DB.getRoadName();
			roadIDlist.add(0, "00");
			roadNamelist.add(0, "Select a road");
			pd.dismiss();
			reloadRoadSpinner();
		} catch (Exception e) {
			pd.dismiss();
		}
	}

	private void getAllRoads1() {

		try {
			ConnectivityManager mgr = (ConnectivityManager) this.getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = mgr.getActiveNetworkInfo();
			if (netInfo != null) {
				if (!netInfo.isConnectedOrConnecting()) {

					Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();

				} else {

					pd = ProgressDialog.show(this.getParent(), "Loading", "Please wait...");
					RequestResponseService rrpronun = new RequestResponseService(getRoadHandler, context,
							Constant.baseUrl + "getroads.php?userid=" + Constant.USER_ID + "&deviceid="
									+ Constant.DEVICE_ID);
					Thread tt = new Thread(rrpronun);
					tt.start();

				}
			} else {

				Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			pd.dismiss();
		}

	}

	/**
	 * Handles message 0 by reading the response text from RequestResponseService.inputStream, a
	 * static field, and rebuilding the road lists with the placeholder first from the "name" and
	 * "id" fields of the "result" array. A missing key or bad JSON is logged and only dismisses
	 * the dialog. Other message codes are ignored.
	 */
	public Handler getRoadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				try {
					String response = Utility.convertStreamToString(RequestResponseService.inputStream);
					Log.e("response", response);
					JSONObject jObject = new JSONObject(response);

					String status = jObject.getString("status");
					Log.e("Status", status);

					JSONArray itineraries = jObject.getJSONArray("result");

					int length = itineraries.length();
					Log.e("length", length + "");

					roadIDlist.clear();
					roadNamelist.clear();

					roadIDlist.add("00");
					roadNamelist.add("Select a road");
					for (int i = 0; i < length; i++) {
						JSONObject route = itineraries.getJSONObject(i);

						String name = route.getString("name");
						String id = route.getString("id");
						Log.e(name, id);
						roadIDlist.add(id);
						roadNamelist.add(name);

					}
					pd.dismiss();
					reloadRoadSpinner();
					chnageRoadAccordingtoChoice();

				} catch (Exception e) {
					pd.dismiss();
					Log.e("error pro", e.toString());
				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Only the trimmed comment is URL-encoded as UTF-8; the ids are appended raw, so they must
	 * already be URL-safe. If there is no active network, or it is neither connected nor
	 * connecting, a toast is shown and nothing is sent. The request runs on a new thread and is
	 * given submitHandler, which dismisses the progress dialog shown here.
	 */
	private void SubmitReport(String userId, String route_id, String incident_id, String road_id) {
		try {
			String comment = commentEditText.getText().toString().trim();
			ConnectivityManager mgr = (ConnectivityManager) this.getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = mgr.getActiveNetworkInfo();
			if (netInfo != null) {
				if (!netInfo.isConnectedOrConnecting()) {

					Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();

				} else {
					pd = ProgressDialog.show(this.getParent(), "Submitting Report", "Please wait...");
					String urlComment = URLEncoder.encode(comment, "UTF-8");
					RequestResponseService rrpronun = new RequestResponseService(submitHandler, context,
							Constant.baseUrl + "setincident.php?comment=" + urlComment + "&userid=" + userId
									+ "&routeid=" + route_id + "&incidentid=" + incident_id + "&roadid=" + road_id);
					Thread tt = new Thread(rrpronun);
					tt.start();

				}
			} else {

				Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			pd.dismiss();
		}

	}

	/**
	 * On message 0 it parses the reply, shows its "message" as a long toast, dismisses the dialog
	 * and pops the group back one view. If "status" or "message" is missing, the exception is
	 * logged, the dialog is dismissed and the screen stays.
	 */
	public Handler submitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				try {
					String response = Utility.convertStreamToString(RequestResponseService.inputStream);
					Log.e("response", response);
					JSONObject jObject = new JSONObject(response);

					String status = jObject.getString("status");
					Log.e("Status", status);

					String messageFromServer = jObject.getString("message");
					Log.e("messageFromServer", messageFromServer);

					Log.e("messageFromServer", messageFromServer);
					Toast.makeText(context, messageFromServer, Toast.LENGTH_LONG).show();
					pd.dismiss();

					ReportTrafficActivityGroup.group.back();

				} catch (Exception e) {
					pd.dismiss();
					Log.e("error pro", e.toString());
				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Follows the same pattern as getAllRoads for the routes of road_id, inserting "00" and
	 * "Select a route" at index 0. A routeIDlist size of 1 therefore means the road has no routes,
	 * and the submit check relies on that.
	 */
	private void getAllRouteForRoadID(String road_id) {

		try {
			pd = ProgressDialog.show(this.getParent(), "Loading", "Please wait...");
			routeIDlist.clear();
			routelist.clear();
			routeIDlist = Constant.DB.getRouteId(road_id);
			routelist = Constant.DB.getRouteName(road_id);
			routeIDlist.add(0, "00");
			routelist.add(0, "Select a route");
			reloadRouteSpinner();
			pd.dismiss();
		} catch (Exception e) {
			pd.dismiss();
		}
	}

	private void getAllRouteForRoadID1(String road_id) {

		try {
			ConnectivityManager mgr = (ConnectivityManager) this.getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = mgr.getActiveNetworkInfo();
			if (netInfo != null) {
				if (!netInfo.isConnectedOrConnecting()) {

					Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();

				} else {

					pd = ProgressDialog.show(this.getParent(), "Loading", "Please wait...");
					RequestResponseService rrpronun = new RequestResponseService(getRootHandler, context,
							Constant.baseUrl + "getroutes.php?rd_id=" + road_id);
					Thread tt = new Thread(rrpronun);
					tt.start();

				}
			} else {

				Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			pd.dismiss();
		}

	}

	/**
	 * When "result" is null, both route lists are left empty with no placeholder. Otherwise they
	 * are rebuilt with the placeholder first, from each entry's "name" and "id".
	 */
	public Handler getRootHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				try {
					String response = Utility.convertStreamToString(RequestResponseService.inputStream);
					Log.e("response", response);
					JSONObject jObject = new JSONObject(response);

					String status = jObject.getString("status");
					Log.e("Status", status);

					routeIDlist.clear();
					routelist.clear();

					if (jObject.isNull("result")) {
						Log.e("lengthdddddd", "");
					} else {
						JSONArray itineraries = jObject.getJSONArray("result");
						int length = itineraries.length();
						Log.e("length", length + "");

						routeIDlist.add("00");
						routelist.add("Select a route");
						for (int i = 0; i < length; i++) {
							JSONObject route = itineraries.getJSONObject(i);

							String name = route.getString("name");
							String id = route.getString("id");

							routeIDlist.add(id);
							routelist.add(name);
						}
					}
					reloadRouteSpinner();
					pd.dismiss();

				} catch (Exception e) {
					pd.dismiss();
					Log.e("error pro", e.toString());
				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Consumes the back key so that the group, not the system, decides what going back does.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			ReportTrafficActivityGroup.group.back();
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Scales to a width of 200 pixels and keeps the aspect ratio. For 800x600 the ratio is 0.75,
	 * the new height is 150 and both scales are 0.25, giving 200x150. Images narrower than 200
	 * pixels are enlarged.
	 */
	public static Bitmap resizeBMP(Bitmap bmp) {
		float NewSizeWidth = 200;
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Log.e("111111111", width + "      :     " + height);
		float ratio = (float) height / (float) width;
		float newHeight = NewSizeWidth * ratio;

		Log.e("222222", "      :     " + newHeight);
		float scaleWidth = NewSizeWidth / width;
		float scaleHeight = newHeight / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
}
