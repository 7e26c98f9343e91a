/*
 * Loads incident reports from the server and plots them on a map, fetching again on every resume.
 * loadDataFromServer1 checks for a network, then runs a RequestResponseService request for
 * getincident.php on a new thread, and that request reports back through ratingHandler1. The
 * handler reads the shared RequestResponseService.inputStream and parses a "result" array of
 * roads, each holding "routes". It flattens every route into the static parallel lists, where one
 * index means one route, and then calls loadMap. loadMap clears the map, draws one marker per
 * route with its icon chosen by the incident id, records each marker's index, and sets an info
 * window like the one the other map screen uses. The back key is handed to MapActivityGroup.group.
 */
package com.pellalia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellalia.utility.Constant;
import com.pellalia.utility.RequestResponseService;
import com.pellalia.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivityFull extends FragmentActivity {
	Context context;
	private Button btnInfo = null;
	/**
	 * These static lists are shared by all instances and hold one entry per route at the same
	 * index. The handler replaces every list before each parse; loadMap reads only the coordinate,
	 * id, name, comment and image link lists.
	 */
	private static ArrayList<String> _roadName = new ArrayList<String>();
	private static ArrayList<String> _boundName = new ArrayList<String>();
	private static ArrayList<String> _incidentName = new ArrayList<String>();
	private static ArrayList<Integer> _incidentId = new ArrayList<Integer>();
	private static ArrayList<String> _logitude = new ArrayList<String>();
	private static ArrayList<String> _latitude = new ArrayList<String>();
	private static ArrayList<String> _comment = new ArrayList<String>();
	private static ArrayList<String> _imageLink = new ArrayList<String>();
	private static ArrayList<String> _timestamp = new ArrayList<String>();
	private static ArrayList<String> _reportedBy = new ArrayList<String>();
	/**
	 * The number of roads in the last response, not the number of routes; loadMap counts routes
	 * through _logitude instead.
	 */
	int length = 0;
	/**
	 * Set by each loadMap call from the map fragment.
	 */
	GoogleMap mMap;
	/** The route each incident marker was drawn for, by marker id. */
	private HashMap<String, Integer> markerIndex = new HashMap<String, Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		context = this;
		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowInfoDialog();

			}
		});


	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume keeps the markers current, at the cost of one network request
		// each time the screen returns.
		loadDataFromServer1();
	}
	/*
	 * Shows the info dialog
	 */
	private void ShowInfoDialog() {
		// The dialog uses the parent activity as its context, so it is built without this
		// activity's title bar and with the sliding style.
		final Dialog dialog = new Dialog(getParent(), R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.infolayout);

		dialog.show();
	}
	private void loadMap(){
		// The loop bound comes from _logitude, so every other list read below must be at least as
		// long; the handler fills them all in the same step, which keeps this true.
		int count = _logitude.size();
		Log.e("Map size",""+count);
		SupportMapFragment fragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		mMap = fragment.getMap();
		mMap.clear();
		markerIndex.clear();
		// isOkay makes the camera move only once, at the first route; with count above zero that
		// is always i = 0. The zoom of 9 shows a wider area than the other map screen.
		boolean isOkay =false;
		if(count > 0){
			for(int i=0;i<count;i++){
				if(!isOkay){
					CameraUpdate center = CameraUpdateFactory
							.newLatLng(new LatLng(Double.parseDouble(_latitude.get(i).toString().trim()), 
									Double.parseDouble(_logitude.get(i).toString().trim())));
					CameraUpdate zoom = CameraUpdateFactory.zoomTo(9.0f);
					mMap.moveCamera(center);
					mMap.animateCamera(zoom);
					isOkay =true;
				}
				Marker marker = null;
				// _incidentId holds Integer values, which go through toString and parseInt back to
				// the same number. Ids outside 1 to 8 add no marker and no markerIndex entry.
				if(Integer.parseInt(_incidentId.get(i).toString())==1){// "No Report"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(_latitude.get(i).toString().trim()), 
							Double.parseDouble(_logitude.get(i).toString().trim())))
							.title(_incidentName.get(i).toString())
							.snippet(_comment.get(i).toString())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_no_report)));
				}else if(Integer.parseInt(_incidentId.get(i).toString())==2){// "Light"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(_latitude.get(i).toString().trim()), 
							Double.parseDouble(_logitude.get(i).toString().trim())))
							.title(_incidentName.get(i).toString())
							.snippet(_comment.get(i).toString())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_light)));
				}else if(Integer.parseInt(_incidentId.get(i).toString())==3){// "Heavy"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(_latitude.get(i).toString().trim()), 
							Double.parseDouble(_logitude.get(i).toString().trim())))
							.title(_incidentName.get(i).toString())
							.snippet(_comment.get(i).toString())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_heavy)));
				}else if(Integer.parseInt(_incidentId.get(i).toString())==4){// "Jammed"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(_latitude.get(i).toString().trim()), 
							Double.parseDouble(_logitude.get(i).toString().trim())))
							.title(_incidentName.get(i).toString())
							.snippet(_comment.get(i).toString())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_jammed)));
				}else if(Integer.parseInt(_incidentId.get(i).toString())==5){// "Accident"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(_latitude.get(i).toString().trim()), 
							Double.parseDouble(_logitude.get(i).toString().trim())))
							.title(_incidentName.get(i).toString())
							.snippet(_comment.get(i).toString())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_accident)));
				}else if(Integer.parseInt(_incidentId.get(i).toString())==6){// "Flooded"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(_latitude.get(i).toString().trim()), 
							Double.parseDouble(_logitude.get(i).toString().trim())))
							.title(_incidentName.get(i).toString())
							.snippet(_comment.get(i).toString())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_flooded)));
				}else if(Integer.parseInt(_incidentId.get(i).toString())==7){// "Robbery"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(_latitude.get(i).toString().trim()), 
							Double.parseDouble(_logitude.get(i).toString().trim())))
							.title(_incidentName.get(i).toString())
							.snippet(_comment.get(i).toString())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_robbery)));
				}else if(Integer.parseInt(_incidentId.get(i).toString())==8){// "Free"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(_latitude.get(i).toString().trim()), 
							Double.parseDouble(_logitude.get(i).toString().trim())))
							.title(_incidentName.get(i).toString())
							.snippet(_comment.get(i).toString())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_go)));
				}
				// Only added markers are indexed, which keeps the user marker out of markerIndex.
				if(marker != null)
					markerIndex.put(marker.getId(), i);
			}
			mMap.setInfoWindowAdapter(new InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {
					View v = getLayoutInflater().inflate(R.layout.infowindow, null);

					TextView note = (TextView) v.findViewById(R.id.txtName);
					TextView comme = (TextView) v.findViewById(R.id.txtComments);
					ImageView imgImage=(ImageView)v.findViewById(R.id.imvProfile);

					note.setText(marker.getTitle()); 

					// An empty comment hides the comments line, as it does for the user marker,
					// whose snippet is "".
					if(marker.getSnippet().equals("")){
						comme.setVisibility(View.GONE);
					}else{
						comme.setText(marker.getSnippet());
					}

					// Here the title comes from _incidentName, which the handler sets to
					// "Accident" for id 5. A route with incident 5 therefore gets the
					// marker_accident icon and the title "Accident", and so it can show a picture.
					if(marker.getTitle().equalsIgnoreCase("Accident")){
						imgImage.setVisibility(View.VISIBLE);
						// the index of the route the marker was drawn for selects the image link
						String id=String.valueOf(markerIndex.get(marker.getId()));
						Log.e("Marker Id",id);
						// An image link of "-1.jpg", compared without case, hides the picture
						// instead of fetching it.
						if(_imageLink.get(Integer.parseInt(id)).equalsIgnoreCase("-1.jpg")){
							imgImage.setVisibility(View.GONE);
						}else{
							String mapImageUrl = Constant.mapImageUrl + _imageLink.get(Integer.parseInt(id));
							URL url;
							try {
								url = new URL(mapImageUrl);
								// The image is fetched inside getInfoWindow, so the window waits
								// for the download. The bitmap is passed with 15 to
								// Utility.getRoundedRectBitmap, the stream is closed after
								// decoding, and the result becomes the view's background.
								InputStream is = (InputStream) url.getContent();
								Bitmap originalBitmap =Utility.getRoundedRectBitmap(BitmapFactory.decodeStream(is), 15);
								is.close();
								imgImage.setBackgroundDrawable(new BitmapDrawable(originalBitmap));

							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} 
						}

					}
					else{
						imgImage.setVisibility(View.GONE);
					}

					// Returning the view containing InfoWindow contents
					return v;

				}

				@Override
				public View getInfoContents(Marker arg0) {
					return null;
				}

			});
		}

		// The user marker is added after the incident markers. It is drawn even with no data.
		mMap.addMarker(new MarkerOptions()
		.position(new LatLng(Constant.LATITUDE, Constant.LONGITUDE))
		.title("User Location")
		.snippet("")
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_user)));
		

	}	
	public void loadDataFromServer1() {
		try {
			Log.e("loadDataFromServer", "2");
			// With no active network, or one that is neither connected nor connecting, only a
			// toast is shown and the map keeps its last markers.
			ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = mgr.getActiveNetworkInfo();
			if (netInfo != null) {
				if (!netInfo.isConnectedOrConnecting()) {
					Toast.makeText(context, 
							"Check network connection.", Toast.LENGTH_SHORT).show();
				} else {
					// The request gets the handler and the full getincident.php URL. It is run as
					// a Runnable on its own thread, so the response comes back through
					// ratingHandler1.
					RequestResponseService rrpronun = new RequestResponseService(
							ratingHandler1,
							context,
							Constant.baseUrl
							+"getincident.php");
					Thread tt = new Thread(rrpronun);
					tt.start();
				}
			} else {
				Toast.makeText(context,
						"Check network connection.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs on the main thread
	 * and can update the map directly.
	 */
	public Handler ratingHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only message 0 is handled: the response is read from the static
			// RequestResponseService.inputStream. Any other code leaves the map unchanged.
			switch (msg.what) {
			case 0:
				try {

					String response = Utility.convertStreamToString(RequestResponseService.inputStream);
					JSONObject jObject = new JSONObject(response);
					Log.v("jObject", "" + jObject);
					// The expected shape is
					// {"result":[{"road":...,"routes":[{"name","lat","lng","incident","comment","timestamp","image_link","reportedby"}]}]}.
					// A missing key or a non-numeric "incident" throws, and the error is logged
					// below.
					JSONArray jaResults = jObject.getJSONArray("result");

					 length = jaResults.length();
					Log.e("result length ", String.valueOf(length));

					// The lists are replaced before parsing, so loadMap never sees routes from an
					// earlier response. If parsing fails partway, the lists stay partly filled and
					// the old markers remain until the next successful load.
					_roadName = new ArrayList<String>();
					_boundName = new ArrayList<String>();
					_incidentName = new ArrayList<String>();
					_logitude = new ArrayList<String>();
					_latitude = new ArrayList<String>();
					_comment = new ArrayList<String>();
					_incidentId= new ArrayList<Integer>();
					_imageLink=new ArrayList<String>();
					_timestamp=new ArrayList<String>();
					_reportedBy=new ArrayList<String>();

					// With no roads, the map is redrawn from the emptied lists: markers from an
					// earlier load go, and only the user's marker stays.
					if(length==0){
						Toast.makeText(context,
								"No data available.", Toast.LENGTH_SHORT).show();
						loadMap();
					}else{

						// Each route becomes one entry, and the road name is repeated once for
						// each of its routes. For example, two roads with 3 and 2 routes give 5
						// entries at indices 0 to 4.
						for (int i = 0; i < length; i++) {

							String rName = jaResults.getJSONObject(i).getString("road");
							JSONArray jaRoutes = jaResults.getJSONObject(i).getJSONArray("routes");

							int rLength = jaRoutes.length();

							for(int j=0; j < rLength;j++){
								String routName = jaRoutes.getJSONObject(j).getString("name");
								String lat = jaRoutes.getJSONObject(j).getString("lat");
								String lon = jaRoutes.getJSONObject(j).getString("lng");
								int incId = jaRoutes.getJSONObject(j).getInt("incident");
								String comme = jaRoutes.getJSONObject(j).getString("comment");
								String timeSt= jaRoutes.getJSONObject(j).getString("timestamp");
								String	imgLink= jaRoutes.getJSONObject(j).getString("image_link");
								String	reporterName= jaRoutes.getJSONObject(j).getString("reportedby");
								// Every route adds exactly one value to each list, including the
								// name and comment added after it, so a single index lines up
								// across all ten lists.
								_roadName.add(rName);
								_boundName.add(routName);
								_latitude.add(lat);
								_logitude.add(lon);
								_incidentId.add(incId);
								_imageLink.add(imgLink);
								_timestamp.add(timeSt);
								_reportedBy.add(reporterName);
								// Names exist only for ids 1 to 8; any other id gets an empty name,
								// so _incidentName stays aligned with the other lists.
								if (incId == 1){
									_incidentName.add("No Report");		


								}else if(incId == 2){
									_incidentName.add("Light");


								} else if(incId == 3){
									_incidentName.add("Heavy");

								}else if(incId == 4){
									_incidentName.add("Jammed");

								}else if(incId == 5){
									_incidentName.add("Accident");

								}else if(incId == 6){
									_incidentName.add("Flooded");

								}else if(incId == 7){
									_incidentName.add("Robbery");

								}else if(incId == 8){
									_incidentName.add("Free");

								}else{
									_incidentName.add("");
								}
								_comment.add(comme);
							}

						}
						// The map is redrawn once, after all roads have been read.
						loadMap();
					}


				} catch (Exception e) {
					// Parse and JSON errors end here, and the map keeps whatever it last showed.
					Log.e("error pro", e.toString());
				}
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key moves back inside the activity group instead of closing this activity;
			// returning true marks the key as handled.
			MapActivityGroup.group.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
