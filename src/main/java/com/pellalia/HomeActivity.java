/*
 * Home screen that marks the app as running in default shared preferences and seeds the shared
 * coordinates in Constant from the first provider that has a last-known fix. It then either asks
 * the user to open location settings or wires the menu buttons. In the second case it opens the
 * shared database if needed, fetches roads and routes on a worker thread whose reply reaches
 * handlerRoadsRoutesData and is written to the database, and runs push registration on another
 * thread. Location updates requested in onResume keep Constant.LATITUDE and LONGITUDE current, and
 * onDestroy removes the updates and the receiver and clears the running flag.
 */
package com.pellalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.google.android.gcm.GCMRegistrar;
import com.pellalia.data.DBHelper;
import com.pellalia.utility.AlertDialogManager;
import com.pellalia.utility.CommonUtilities;
import com.pellalia.utility.ConnectionDetector;
import com.pellalia.utility.Constant;
import com.pellalia.utility.RequestResponseService;
import com.pellalia.utility.ServerUtilities;
import com.pellalia.utility.Utility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationListener so that this activity itself receives the GPS and network updates
 * requested in onResume.
 */
public class HomeActivity extends Activity implements LocationListener {

	Button btnViewReport, btnChat, btnProfile, btnReportTraffic, btnSearch, btnTwitter;
	Context context;
	/**
	 * Created inside the registration thread, not in onCreate.
	 */
	ConnectionDetector cd;
	
	// Register asynctask
	AsyncTask<Void, Void, Void> mRegisterTask;
	
	// Alert dialog manager
	AlertDialogManager alert = new AlertDialogManager();
	
	/**
	 * Assigned in onCreate; onResume and onDestroy check it for null before use.
	 */
	private LocationManager locationManager = null;
	
	/**
	 * Set in onCreate before any branch, so onDestroy can always use it to reset the running flag.
	 */
	SharedPreferences sharedPref = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.home_layout);
		
		// "isAppRunning" is set true here and back to false in onDestroy; commit writes it
		// synchronously before the rest of setup continues.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("isAppRunning", true);
		editor.commit();
		
		context = this;

		btnViewReport = (Button) findViewById(R.id.btnViewReport);
		btnChat = (Button) findViewById(R.id.btnChat);
		btnProfile = (Button) findViewById(R.id.btnProfile);
		btnReportTraffic = (Button) findViewById(R.id.btnReportTraffic);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnTwitter = (Button) findViewById(R.id.btnTwitter);
		
		// GPS Settings
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Every provider is asked, including disabled ones, and the first non-null last-known fix
		// wins because of the break. If none has a fix, Constant keeps whatever coordinates it
		// already held.
		List<String> mathcingProviders = locationManager.getAllProviders();
		for (String provider : mathcingProviders) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null) {

				Constant.LATITUDE = l.getLatitude();
				Constant.LONGITUDE = l.getLongitude();
				break;
			}
		}
		// The prompt appears only when the GPS provider is off and the coordinates are still
		// exactly 0.0, 0.0. For example, with GPS off but a network fix at 40.6, 22.9, the else
		// branch runs and the screen is set up normally.
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && Constant.LATITUDE == 0.0 && Constant.LONGITUDE == 0.0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("");
			dialog.setMessage("Your GPS is disabled. Would you like to enable it?");
			dialog.setCancelable(false);
			dialog.setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Opens the system location settings and finishes this activity, so the user
					// has to start it again afterwards; no result for request code 0 is handled
					// here.
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
					finish();
				}
			});		
			
			// Cancel only closes the dialog. The buttons stay without listeners and no database,
			// data fetch or push registration is started, because all of that happens only in the
			// else branch.
			dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {         	
				}
			});
			dialog.show();
		}
		else {
			//open database
			try {
				// The database handle is a shared static, so it is only created and opened when it
				// is missing or closed. Exceptions are printed and swallowed.
				if(Constant.DB == null || !Constant.DB.isOpen()) {
					Constant.DB = new DBHelper(getApplicationContext());
					Constant.DB.open();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			btnViewReport.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					// The tab to show is handed over through the static
					// TabHostActivity.selectedTab, set before the start. The four tab buttons use
					// 0, 2, 1 and 4.
					Intent iMainTabActivity = new Intent(context,TabHostActivity.class);
					TabHostActivity.selectedTab = 0;
					startActivity(iMainTabActivity);
				}	
			});
			
			btnChat.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					Intent iMainTabActivity = new Intent(context,TabHostActivity.class);
					TabHostActivity.selectedTab = 2;
					startActivity(iMainTabActivity);
				}	
			});
			
			btnProfile.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					startActivity(new Intent(context,SettingsActivity.class));
				}	
			});
			
			btnReportTraffic.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					Intent iMainTabActivity = new Intent(context,TabHostActivity.class);
					TabHostActivity.selectedTab = 1;
					startActivity(iMainTabActivity);
				}	
			});
			
			btnSearch.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					Intent iMainTabActivity = new Intent(context,TabHostActivity.class);
					TabHostActivity.selectedTab = 4;
					startActivity(iMainTabActivity);
				}	
			});
			
			btnTwitter.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					Intent intent = new Intent(context,TwitterFeedActivity.class);
					startActivity(intent);
				}	
			});
		
			// Both calls start their own threads and return at once, so onCreate does not wait for
			// network work.
			getRoadsRoutesData();
			registerForPush();
		}
	}
	
	/**
	 * Runs on a new thread. It checks connectivity and the configured server URL and sender ID,
	 * verifies the device and manifest, and registers the message receiver. It then reads the
	 * stored registration id. An empty id starts a new registration with the sender ID. A stored
	 * id that the server does not know yet is sent to the server from an AsyncTask.
	 */
	private void registerForPush() {
		
		new Thread(new Runnable(){
			
			public void run() {
				
				// Checking for all possible internet providers
				cd = new ConnectionDetector(getApplicationContext());
				if (!cd.isConnectingToInternet()) {
					// Internet Connection is not present
					alert.showAlertDialog(context, "Internet Connection Error","Please connect to working Internet connection", false);
				}
				else{
					// A null or empty server URL or sender ID stops the process here with a
					// configuration alert, and nothing is registered.
					if (CommonUtilities.SERVER_URL == null || CommonUtilities.SENDER_ID == null || CommonUtilities.SERVER_URL.length() == 0 || CommonUtilities.SENDER_ID.length() == 0)
				        // Alert dialog manager
				        alert.showAlertDialog(context, "Configuration Error!","Please set your Server URL and GCM Sender ID", false);
				        else{
				        	Log.e("Device ID 1111111111111111",Constant.DEVICE_ID);
				        	// Make sure the device has the proper dependencies.
				        	GCMRegistrar.checkDevice(HomeActivity.this);
							Log.e("Device ID 22222222222222",Constant.DEVICE_ID);
							// Make sure the manifest was properly set
							GCMRegistrar.checkManifest(HomeActivity.this);
							Log.e("Device ID 333333333333333333",Constant.DEVICE_ID);
							// Register custom Broadcast receiver to show messages on activity
							registerReceiver(TabHostActivity.mHandleMessageReceiver, new IntentFilter("com.pellalia.DISPLAY_MESSAGE"));
							Log.e("Device ID 4444444444444444",Constant.DEVICE_ID);
							// Get GCM registration id
							final String regId = GCMRegistrar.getRegistrationId(HomeActivity.this);
							Log.e("Device ID aaaaaa",regId);
							// DEVICE_ID gets the id as read before any registration call, so on
							// the first run it holds the empty string and this method does not
							// update it later.
							Constant.DEVICE_ID = regId;
							// Check if regid already presents
							if (regId.equals("")) {
								// Registration is not present, register now with GCM			
								GCMRegistrar.register(HomeActivity.this, CommonUtilities.SENDER_ID);
								
								Log.e("Device ID XXXX",GCMRegistrar.getRegistrationId(HomeActivity.this));
								Log.e("Reg","Great");
							} 
							else {
								Log.e("Reg","Not Great");
								// Device is already registered on GCM
								if (GCMRegistrar.isRegisteredOnServer(HomeActivity.this)) {
									// Skips registration.				
									Log.e("Pushh","Already registered with GCM");
								} 
								else {
									// Try to register again, but not in the UI thread.
									// It's also necessary to cancel the thread onDestroy(),
									// hence the use of AsyncTask instead of a raw thread.
									mRegisterTask = new AsyncTask<Void, Void, Void>() {
										@Override
										protected Void doInBackground(Void... params) {
											// Gives this worker thread a Looper, so a Handler can
											// be created on it during registration. A pool thread
											// that ran this before has one already.
											if (Looper.myLooper() == null)
												Looper.prepare();
											// Register on our server
											ServerUtilities.register(context, regId);				
											return null;
										}
										@Override
										protected void onPostExecute(Void result) {
											// Clearing the reference once the task finishes means
											// onDestroy only cancels a task that is still in
											// flight.
											mRegisterTask = null;
										}
									};
									// The three nulls fill the Void varargs parameter.
									mRegisterTask.execute(null, null, null);
								}
							}
							Log.e("Device ID bbbbbb",regId);
				        }
					}
			}
		}).start();
	}
	
	/**
	 * The request runs on a plain thread and reports back through handlerRoadsRoutesData. Only
	 * failures while building or starting the thread are caught here.
	 */
	private void getRoadsRoutesData() {
		try{
			RequestResponseService requestService = new RequestResponseService(handlerRoadsRoutesData, context, Constant.baseUrl+"getroadsroutes.php");
			Thread thread = new Thread(requestService);
			thread.start();
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Error in getRoadsRoutesData",e.toString());
		}
	}
	
	/**
	 * The handler is created during field initialization on the main thread, so parsing and
	 * database writes run on the UI thread. Only message code 0 is handled and other codes are
	 * ignored. The expected body is an object with a "roads" array of road_id/road_name and a
	 * "routes" array of route_id/road_id/route_name.
	 */
	public Handler handlerRoadsRoutesData = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					try {
						Log.e("getRoadsRoutesData","====== started =====");
						// The reply body is read from the static
						// RequestResponseService.inputStream, not from the message.
						String response = Utility.convertStreamToString(RequestResponseService.inputStream);
						JSONObject jObject = new JSONObject(response);
						// Get result by road
						JSONArray jArrayRoads = jObject.getJSONArray("roads");
						// Roads and routes each get their own transaction. A parse error midway
						// stops further rows; the rows before it are kept and the transaction is
						// ended in the catch.
						Constant.DB.beginTransaction();
						for(int i=0;i<jArrayRoads.length();i++) {
							JSONObject jObj = jArrayRoads.getJSONObject(i);
							Constant.DB.insertRoadRow(jObj.getInt("road_id"), jObj.getString("road_name"));
						}
						Constant.DB.endTransaction();
						
						// Get result by route
						JSONArray jArrayRoutes = jObject.getJSONArray("routes");
						Constant.DB.beginTransaction();
						for(int i=0;i<jArrayRoutes.length();i++) {
							JSONObject jObj = jArrayRoutes.getJSONObject(i);
							Constant.DB.insertRouteRow(jObj.getInt("route_id"), jObj.getInt("road_id"), jObj.getString("route_name"));
						}
						Constant.DB.endTransaction();
						Log.e("getRoadsRoutesData","====== ended =====");
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("Error in parsing",e.toString());
						if (Constant.DB != null && Constant.DB.isOpen())
							Constant.DB.endTransaction();
					}
					break;
			}
		}
	}; 
	
	@Override
	protected void onResume() {
		
		if (locationManager != null) {
			// Both GPS and network providers report to this activity at most every 1000 ms or
			// every 0.1 m moved, and whichever reports last sets the shared coordinates.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.1f, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0.1f, this);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		Log.e("Main Ac","Destroy");
		// cancel(true) can interrupt a server registration that is still running.
		if(mRegisterTask != null)
			mRegisterTask.cancel(true);
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		try {
			// This throws when the receiver was never registered, as in the GPS prompt path or
			// when offline. The catch then also skips GCMRegistrar.onDestroy, but the running flag
			// below is still reset.
			unregisterReceiver(TabHostActivity.mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		}
		catch (Exception e1){
			Log.e("UnRegister Receiver Error", "> " + e1.getMessage());
		}
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("isAppRunning", false);
		editor.commit();
		super.onDestroy();
	}
	
	/**
	 * Shows a custom exit dialog. Rate and More Apps open their links in a viewer, Exit dismisses
	 * the dialog before finishing, and Cancel only closes it.
	 */
	private void showExitScreen(){
		
		final Dialog dialog = new Dialog(context,R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exitdialoglayout);
		
		Button btnRate = (Button)dialog.findViewById(R.id.btnRateThisAppFromExitLayout);
		Button btnExit = (Button)dialog.findViewById(R.id.btnExitFromExitLayout);
		Button btnMoreApps = (Button)dialog.findViewById(R.id.btnMoreAppsFromExit);
		Button btnCancel = (Button)dialog.findViewById(R.id.btnCancelFromExit);
		
		btnRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(Constant.rateThisAppLink));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		btnMoreApps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(Constant.moreAppsLink));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed to show the exit dialog, so the screen closes only through its
		// Exit button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitScreen();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates the same static coordinates that onCreate seeded from last-known fixes.
		if(location != null) {
			Constant.LATITUDE = location.getLatitude();
			Constant.LONGITUDE = location.getLongitude();
		}
	}

	/**
	 * Provider and status changes are not acted on; only new fixes matter here.
	 */
	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}
}
