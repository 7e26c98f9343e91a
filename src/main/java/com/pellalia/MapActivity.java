/*
 * Shows a map of incident entries held in the shared parallel lists of MapInformations, where one
 * index selects the same entry in every list. Each time the screen resumes, the map is cleared and
 * one marker is drawn per entry, with the icon chosen by its numeric id. The marker id is also
 * recorded in markerIndex so the info window can find its entry again. The info window shows the
 * title and the details, and for titles equal to "Accident" it shows a picture loaded from
 * Constant.mapImageUrl plus the entry's image link. Finally the camera centres on the first entry
 * and a user marker is placed at Constant.LATITUDE and Constant.LONGITUDE.
 */
package com.pellalia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellalia.staticclass.MapInformations;
import com.pellalia.utility.Constant;
import com.pellalia.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class MapActivity extends FragmentActivity {
	Context context;
	private Button btnInfo = null;
	/** The entry each incident marker was drawn for, by marker id. */
	private HashMap<String, Integer> markerIndex = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		context = this;
		// The info window fetches its picture on the main thread, as the other screens allow.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The info button only opens the static info dialog; it does not depend on the map state.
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
		// The size of _latitude sets the loop bound, so _longitude, _id, _title, _details and
		// _imageLink must each hold at least this many entries, or get(i) throws.
		int count = MapInformations._latitude.size();
		  Log.e("Map size",""+count);
		SupportMapFragment fragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap mMap = fragment.getMap();
		// Clearing both the map and markerIndex on every resume keeps markers from piling up, and
		// it keeps marker ids from an earlier pass from pointing at stale indices.
		mMap.clear();
		markerIndex.clear();
		if(count > 0){
			// The view centres on the first entry only; coordinates are stored as text, trimmed
			// and parsed, so a non-numeric value throws NumberFormatException here.
			CameraUpdate center = CameraUpdateFactory
					.newLatLng(new LatLng(Double.parseDouble(MapInformations._latitude.get(0).toString().trim()), 
							Double.parseDouble(MapInformations._longitude.get(0).toString().trim())));
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(15.0f);
			// Ids outside 1 to 8 match no branch, so marker stays null and that entry gets no
			// marker and no markerIndex entry. For example, an id of "5" draws marker_accident at
			// that entry's position.
			for(int i=0;i<count;i++){
				Marker marker = null;
				if(Integer.parseInt(MapInformations._id.get(i).toString())==1){// "No Report"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(MapInformations._latitude.get(i).toString().trim()), 
								Double.parseDouble(MapInformations._longitude.get(i).toString().trim())))
					.title(MapInformations._title.get(i).toString())
					.snippet(MapInformations._details.get(i).toString())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_no_report)));
				}else if(Integer.parseInt(MapInformations._id.get(i).toString())==2){// "Light"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(MapInformations._latitude.get(i).toString().trim()), 
								Double.parseDouble(MapInformations._longitude.get(i).toString().trim())))
					.title(MapInformations._title.get(i).toString())
					.snippet(MapInformations._details.get(i).toString())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_light)));
				}else if(Integer.parseInt(MapInformations._id.get(i).toString())==3){// "Heavy"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(MapInformations._latitude.get(i).toString().trim()), 
								Double.parseDouble(MapInformations._longitude.get(i).toString().trim())))
					.title(MapInformations._title.get(i).toString())
					.snippet(MapInformations._details.get(i).toString())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_heavy)));
				}else if(Integer.parseInt(MapInformations._id.get(i).toString())==4){// "Jammed"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(MapInformations._latitude.get(i).toString().trim()), 
								Double.parseDouble(MapInformations._longitude.get(i).toString().trim())))
					.title(MapInformations._title.get(i).toString())
					.snippet(MapInformations._details.get(i).toString())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_jammed)));
				}else if(Integer.parseInt(MapInformations._id.get(i).toString())==5){// "Accident"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(MapInformations._latitude.get(i).toString().trim()), 
								Double.parseDouble(MapInformations._longitude.get(i).toString().trim())))
					.title(MapInformations._title.get(i).toString())
					.snippet(MapInformations._details.get(i).toString())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_accident)));
				}else if(Integer.parseInt(MapInformations._id.get(i).toString())==6){// "Flooded"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(MapInformations._latitude.get(i).toString().trim()), 
								Double.parseDouble(MapInformations._longitude.get(i).toString().trim())))
					.title(MapInformations._title.get(i).toString())
					.snippet(MapInformations._details.get(i).toString())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_flooded)));
				}else if(Integer.parseInt(MapInformations._id.get(i).toString())==7){// "Robbery"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(MapInformations._latitude.get(i).toString().trim()), 
								Double.parseDouble(MapInformations._longitude.get(i).toString().trim())))
					.title(MapInformations._title.get(i).toString())
					.snippet(MapInformations._details.get(i).toString())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_robbery)));
				}else if(Integer.parseInt(MapInformations._id.get(i).toString())==8){// "Go"
					marker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(MapInformations._latitude.get(i).toString().trim()), 
									Double.parseDouble(MapInformations._longitude.get(i).toString().trim())))
					.title(MapInformations._title.get(i).toString())
					.snippet(MapInformations._details.get(i).toString())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_go)));
				}
				// Only markers that were actually added are indexed, so the user marker added
				// later never has an entry here.
				if(marker != null)
					markerIndex.put(marker.getId(), i);
			}
			// getInfoWindow returns the full view, so the map uses it as the whole window and
			// getInfoContents, which returns null, is not used for its content.
			mMap.setInfoWindowAdapter(new InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {
					View v = getLayoutInflater().inflate(R.layout.infowindow, null);

					TextView note = (TextView) v.findViewById(R.id.txtName);
					TextView comme = (TextView) v.findViewById(R.id.txtComments);
					ImageView imgImage=(ImageView)v.findViewById(R.id.imvProfile);

					note.setText(marker.getTitle()); 
					
						// An empty snippet hides the comments line. The user marker's snippet is
						// "", so its window shows only the title.
						if(marker.getSnippet().equals("")){
							comme.setVisibility(View.GONE);
						}else{
							comme.setText(marker.getSnippet());
						}
								
					// The picture is chosen by the title text, compared without case, and not by
					// the id, so only entries whose _title reads "Accident" can show an image.
					if(marker.getTitle().equalsIgnoreCase("Accident")){
						imgImage.setVisibility(View.VISIBLE);
						// the index of the entry the marker was drawn for selects the image link
						String id=String.valueOf(markerIndex.get(marker.getId()));
						Log.e("Marker Id",id);
						if(MapInformations._imageLink.get(Integer.parseInt(id)).equalsIgnoreCase("-1.jpg")){
							imgImage.setVisibility(View.GONE);
						}else{
							 // The link is appended to the base URL as it stands. An entry whose
							 // image link is "abc.jpg" is fetched from Constant.mapImageUrl
							 // followed by "abc.jpg".
							 String mapImageUrl = Constant.mapImageUrl + MapInformations._imageLink.get(Integer.parseInt(id));
							 URL url;
								try {
									url = new URL(mapImageUrl);
									// The content is read as a stream and decoded into a bitmap.
									// The bitmap is then passed with 15 to
									// Utility.getRoundedRectBitmap, and the stream is closed after
									// decoding.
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
			// The camera jumps to the first entry at once, then animates to zoom level 15.
			mMap.moveCamera(center);
			mMap.animateCamera(zoom);
		}
		// The user marker is added after the clear and outside the count check, so it appears even
		// when there are no entries.
		mMap.addMarker(new MarkerOptions()
		.position(new LatLng(Constant.LATITUDE, Constant.LONGITUDE))
		.title("User Location")
		.snippet("")
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_user)));
	}
	/*
	 * Shows the info dialog
	 */
	private void ShowInfoDialog() {
		// The dialog is built on the parent activity's context rather than this one, with the
		// sliding style and no title bar.
		final Dialog dialog = new Dialog(getParent(), R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.infolayout);

		dialog.show();
	}
}
