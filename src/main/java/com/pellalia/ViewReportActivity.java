/*
 * Shows the user's points, status and rank, and a list of roads with up to five current traffic
 * reports each, fetched from the server on every resume. onResume starts the profile picture
 * download and a request thread; the request runs in RequestResponseService, and ratingHandler1
 * parses its JSON on the main thread. The handler fills the static per-road lists, sets _index and
 * installs a fresh EfficientAdapter, which reads those lists by row position. A tap on a row
 * either copies that road's reports into MapInformations and switches TabHostActivity to another
 * tab, or opens ReportDetailsActivity for one report. Every outer list must keep one entry per
 * road, in response order, for the adapter's position lookups to line up.
 */
package com.pellalia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pellalia.staticclass.MapInformations;
import com.pellalia.utility.Constant;
import com.pellalia.utility.DrawableManagerImageView;
import com.pellalia.utility.RequestResponseService;
import com.pellalia.utility.UtilitiesOfDate;
import com.pellalia.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewReportActivity extends Activity {

	  /**
	   * One road name per entry of the response's result array, in response order; the adapter row
	   * position indexes this list directly.
	   */
	  public static ArrayList<String> _roadName = new ArrayList<String>(); 
	  /**
	   * The singular lists from here on are scratch lists for one road: the parser makes a fresh
	   * set for each road and appends each one to its plural twin below, so after a parse they
	   * alias the last road's inner lists.
	   */
	  public static ArrayList<String> _boundId = new ArrayList<String>();
	  public static ArrayList<String> _boundName = new ArrayList<String>();
	  public static ArrayList<String> _incidentName = new ArrayList<String>();
	  public static ArrayList<Integer> _incidentId = new ArrayList<Integer>();
	  public static ArrayList<String> _logitude = new ArrayList<String>(); 	
	  public static ArrayList<String> _latitude = new ArrayList<String>();	 
	  public static ArrayList<String> _comment = new ArrayList<String>();	
	  public static ArrayList<String> _imageLink = new ArrayList<String>();	
	  public static ArrayList<String> _timestamp = new ArrayList<String>();	
	  public static ArrayList<String> _reportedBy = new ArrayList<String>(); 
	  
	  /**
	   * For each road, the list of that road's kept reports; adapter position p reads element p of
	   * every outer list, and index k inside it is the k-th report row of that road.
	   */
	  public static ArrayList<ArrayList<String>> _boundIds = new ArrayList<ArrayList<String>>();
	  public static ArrayList<ArrayList<String>>  _boundNames = new ArrayList<ArrayList<String>>();
	  public static ArrayList<ArrayList<String>> _incidentNames = new ArrayList<ArrayList<String>>();
	  /**
	   * Incident codes per report; a code c picks icon and colour c - 1 from _imageL and
	   * _textColor.
	   */
	  public static ArrayList<ArrayList<Integer>> _incidentIds = new ArrayList<ArrayList<Integer>>();
	  public static ArrayList<ArrayList<String>> _logitudes= new ArrayList<ArrayList<String>>();	
	  public static ArrayList<ArrayList<String>> _latitudes = new ArrayList<ArrayList<String>>();	
	  public static ArrayList<ArrayList<String>> _comments = new ArrayList<ArrayList<String>>();
	  public static ArrayList<ArrayList<String>> _imageLinks = new ArrayList<ArrayList<String>>();
	  public static ArrayList<ArrayList<String>> _timestamps = new ArrayList<ArrayList<String>>();
	  public static ArrayList<ArrayList<String>> _reportedbys = new ArrayList<ArrayList<String>>();
	  
	  /**
	   * Incident icons in code order, so code 1 is at index 0 and code 8 at index 7; rebuilt by
	   * initializeImages.
	   */
	  public static ArrayList<Drawable> _imageL = new ArrayList<Drawable>();
	  /**
	   * Text colours for incident names, in the same code order as _imageL, so both lists must
	   * keep the same length and order.
	   */
	  public static ArrayList<Integer> _textColor = new ArrayList<Integer>();
	  /**
	   * Row count returned by getCount. It is set from the result array length of each response
	   * that is read whole, together with a new adapter.
	   */
	  private static int _index = 0;
	
	/**
	 * Progress dialog that the handler dismisses after a response when one is showing.
	 */
	ProgressDialog pd;
	/**
	 * Number of roads in the result array of the most recent response that reached parsing.
	 */
	int length = 0;
	TextView txtPoints,txtStatus,txtPosition;
	Button btnInfo,btnSettings,btnLeadReporter;
	Context context;
	ListView lstReportList;
	DrawableManagerImageView drawableManager;
	ImageView imgProfilePicture;
	
	private static ViewReportActivity instance = null;
	public static ViewReportActivity getViewReportActivityInstance() {
        return instance;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.viewreport);	
		context = this;
		
		// Permits every operation on the main thread, so the thread policy reports no violations
		// for work done there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy); 
		
        
        lstReportList = (ListView)findViewById(R.id.lstReport);        
        txtPoints = (TextView)findViewById(R.id.txtPoints);
        txtStatus = (TextView)findViewById(R.id.txtStatus);
        txtPosition = (TextView)findViewById(R.id.txtPosition);
        // The rank row stays hidden until a response carries a position other than empty or "0".
        findViewById(R.id.lnrPosition).setVisibility(View.GONE);
        // Shows the last values held in Constant until the server response replaces them.
        txtPoints.setText(Constant.userPoint);
		txtStatus.setText(Constant.userStatus);
		
		imgProfilePicture = (ImageView)findViewById(R.id.imvProfile);
		
		btnInfo = (Button)findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ShowInfoDialog builds its dialog on getParent(), so this activity is expected to
				// run inside a parent activity.
				ShowInfoDialog();				
			}
		});
        
        btnSettings = (Button)findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context, SettingsActivity.class));				
			}
		});
        
        btnLeadReporter = (Button)findViewById(R.id.btnLeadReporter);
        btnLeadReporter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context, LeadReporters.class));				
			}
		});

        // Both tables must exist before any adapter is set, because getView indexes them; onCreate
        // runs before onResume, which is where the request is started.
        initializeImages();
        initializeColors();
        
	}
	
	/**
	 * Builds the picture URL as imageUrl + USER_ID + "." + imageType and lets
	 * DrawableManagerImageView fetch it on its own thread into imgProfilePicture; any exception is
	 * logged and the old picture stays.
	 */
	private void drawProfilePicture()
	{
		try
		{
			drawableManager = new DrawableManagerImageView(context);
			drawableManager.fetchDrawableOnThread(Constant.imageUrl + Constant.USER_ID + "." + Constant.imageType, imgProfilePicture);
		}
		catch(Exception ex)
		{
			Log.e("Error", ex.toString());
		}
	}
		
	/**
	 * Runs on every return to this screen, so coming back from settings or details refetches both
	 * the profile picture and the report list.
	 */
	public void onResume()
    {
		super.onResume();
		Log.e("View Report","onResume");		
		drawProfilePicture();			
		loadDataFromServer1();		
    }
	
	public void onPause()
    {
    	super.onPause();
    	Log.e("View Report","onPause");
    }

        
	/**
	 * The add order defines the code mapping: the drawable at index i is shown for incident code i
	 * + 1.
	 */
	private void initializeImages()
	{
		_imageL = new ArrayList<Drawable>();
		_imageL.add(getResources().getDrawable(R.drawable.no_report));
		_imageL.add(getResources().getDrawable(R.drawable.light));
		_imageL.add(getResources().getDrawable(R.drawable.heavy));
		_imageL.add(getResources().getDrawable(R.drawable.jammed));
		_imageL.add(getResources().getDrawable(R.drawable.accident));
		_imageL.add(getResources().getDrawable(R.drawable.flood));
		_imageL.add(getResources().getDrawable(R.drawable.robbery));
		_imageL.add(getResources().getDrawable(R.drawable.go_icon));
	}
	
	/**
	 * Same order as initializeImages; codes 1 and 7 both use black, the others use their own
	 * colour resources.
	 */
	private void initializeColors()
	{
		_textColor = new ArrayList<Integer>();
		_textColor.add(getResources().getColor(android.R.color.black));
		_textColor.add(getResources().getColor(R.color.light));
		_textColor.add(getResources().getColor(R.color.heavy));
		_textColor.add(getResources().getColor(R.color.jammed));
		_textColor.add(getResources().getColor(R.color.accident));
		_textColor.add(getResources().getColor(R.color.flood));
		_textColor.add(getResources().getColor(android.R.color.black));
		_textColor.add(getResources().getColor(R.color.green));
	}	
	
	private void ShowInfoDialog()
    {
    	// Uses the parent activity as the dialog context together with the slide animation style.
    	Dialog dialog = new Dialog(getParent(),R.style.DialogSlideAnim);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	dialog.setContentView(R.layout.infolayout);
    	dialog.setTitle("PellaLia");
    	dialog.show();
    }
	
	/**
	 * Groups one row's views: a road header, a no-incident label, a map icon and five fixed report
	 * slots of bound, incident, time, reporter and images.
	 */
	static class ViewHolder//Here you declare the variables for the rows
	{
		TextView txtRoadName,txtNoIncidentText;
		ImageView imgShowMap;
		
		TextView txtTime1,txtTime2,txtTime3,txtTime4,txtTime5,txtReporterName2
				,txtReporterName1,txtReporterName3,txtReporterName4,txtReporterName5
				, txtBound1,txtBound2,txtBound3,txtBound4,txtBound5,txtIncident1,txtIncident2
				,txtIncident3,txtIncident4,txtIncident5;
		TableRow tbtrRoad,tblrBound1,tblrBound2,tblrBound3,tblrBound4,tblrBound5;
		ImageView imgChat1,imgChat2,imgChat3,imgChat4,imgChat5,imgIncidentImage1,imgIncidentImage2
				,imgIncidentImage3,imgIncidentImage4,imgIncidentImage5;
	}

	/**
	 * Adapter that keeps no data of its own: every call reads the static lists of the enclosing
	 * activity, so a new instance is set whenever those lists are replaced.
	 */
	static class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		/**
		 * Position of the most recent getView call.
		 */
		int pos;
		Context con;
		public EfficientAdapter(Context context)
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			// Kept to start ReportDetailsActivity from the report row listeners.
			con = context;
		}
		 /**
		 * The number of items in the list is the number of roads
		 * in the last response.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount()
		{
		 	// Reading _index rather than a list size means the count changes only when the handler
		 	// sets _index and installs a new adapter.
		 	return _index;
		}
		 
		 /**
				 * Since the data comes from arrays, just returning the index is
				 * sufficent to get at the data.
				 * 
				 * @see android.widget.ListAdapter#getItem(int)
				 */
		public Object getItem(int position)
		{
		 	return  position;
		}
		 
		 /**
				 * Use the array index as a unique id.
				 * 
				 * @see android.widget.ListAdapter#getItemId(int)
				 */
		public long getItemId(int position)
		{
		 	return  position;
		}
		 
		 /**
				 * Inflates a new row view for each road.
				 * 
				 * @see android.widget.ListAdapter#getView(int, android.view.View
				 *      , android.view.ViewGroup)
				 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Each listener below captures the final parameter position, not this field, so it
			// always acts on the road this view was built for.
			pos = position;
			View v;
			
			v = mInflater.inflate(R.layout.reportlist, null); 
			
			
			// A new holder per call; the listeners and the visibility block below all work on this
			// single view.
			final ViewHolder holder = new ViewHolder();
			holder.txtRoadName = (TextView) v.findViewById(R.id.lblRoadNameFromRoadList);
			
			holder.txtNoIncidentText = (TextView) v.findViewById(R.id.lblNoIncidentFromReportList);
			holder.imgShowMap = (ImageView)v.findViewById(R.id.imgbShowMap);
			
			holder.txtTime1  = (TextView) v.findViewById(R.id.lblTimestampForIncident1);
			holder.txtTime2 = (TextView) v.findViewById(R.id.lblTimestampForIncident2);
			holder.txtTime3 = (TextView) v.findViewById(R.id.lblTimestampForIncident3);
			holder.txtTime4 = (TextView) v.findViewById(R.id.lblTimestampForIncident4);
			holder.txtTime5 = (TextView) v.findViewById(R.id.lblTimestampForIncident5);
			
			
			holder.txtReporterName1 = (TextView) v.findViewById(R.id.lblReporterNameFromViewReports1);
			holder.txtReporterName2 = (TextView) v.findViewById(R.id.lblReporterNameFromViewReport2);
			holder.txtReporterName3 = (TextView) v.findViewById(R.id.lblReporterNameFromViewReport3);
			holder.txtReporterName4 = (TextView) v.findViewById(R.id.lblReporterNameFromViewReport4);
			holder.txtReporterName5 = (TextView) v.findViewById(R.id.lblReporterNameFromViewReport5);
				
			holder.tbtrRoad = (TableRow) v.findViewById(R.id.tblrRoad);
			
			// A tap on the road header: if the road has reports, all of them are copied to
			// MapInformations and tab 2 is selected with the chat icon highlighted; if it has
			// none, the road name is stored in Constant and tab 1 is selected with the report
			// traffic icon highlighted.
			holder.tbtrRoad.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Log.e("Row No : ", position + "");
					Log.e("Road Nameeeee", _roadName.get(position));
					// Counts the kept reports of this road; 0 means every report was filtered out
					// or the road had none.
					int numberOfRouts = _boundNames.get(position).size();
					if(numberOfRouts > 0)
					{	
						// Fresh lists, so markers from an earlier road do not carry over into the
						// map data.
						MapInformations._latitude = new ArrayList<String>();
						MapInformations._longitude = new ArrayList<String>();
						MapInformations._title = new ArrayList<String>();
						MapInformations._details = new ArrayList<String>();
						MapInformations._id = new ArrayList<Integer>();
						MapInformations._imageLink = new ArrayList<String>();
						Log.e("sizeeeeeeeeeeeee","what");
						Log.e("sizeeeeeeeeeeeee",_latitudes.get(position).size()+"");
						Log.e("sizeeeeeeeeeeeee","oh");
						// Index i walks all six parallel lists together, so they must have equal
						// sizes for this road.
						for(int i=0; i< _latitudes.get(position).size(); i++ ) 
						{
							MapInformations._latitude.add(_latitudes.get(position).get(i).toString());
							MapInformations._longitude.add(_logitudes.get(position).get(i).toString());
							MapInformations._title.add(_incidentNames.get(position).get(i).toString());
							MapInformations._details.add(_comments.get(position).get(i).toString());
							// Incident codes are stored as Integer; the toString and parseInt pair
							// yields the same int value.
							MapInformations._id.add(Integer.parseInt(_incidentIds.get(position).get(i).toString()));
							MapInformations._imageLink.add(_imageLinks.get(position).get(i).toString());
						}
						
						// selectedTab is set before setCurrentTab so TabHostActivity holds the tab
						// index that is about to be shown.
						TabHostActivity.selectedTab = 2;
						TabHostActivity.tabHost.setCurrentTab(TabHostActivity.selectedTab);
						TabHostActivity.rbHome.setImageResource(R.drawable.tab_home);
						TabHostActivity.rbReportTraffic.setImageResource(R.drawable.tab_rep_traffic);						
						TabHostActivity.rbChat.setImageResource(R.drawable.tab_chat_sel);
						TabHostActivity.rbMap.setImageResource(R.drawable.tab_map);
						TabHostActivity.rbSearch.setImageResource(R.drawable.tab_search);
					}
					else
					{
						// These two Constant fields carry the road over to the tab selected just
						// below.
						Constant.selectedRooadName = _roadName.get(position);
						Constant.isSelectedRooadName = true;
						TabHostActivity.selectedTab = 1;
						TabHostActivity.tabHost.setCurrentTab(TabHostActivity.selectedTab);
						TabHostActivity.rbHome.setImageResource(R.drawable.tab_home);
						TabHostActivity.rbReportTraffic.setImageResource(R.drawable.tab_rep_traffic_sel);						
						TabHostActivity.rbChat.setImageResource(R.drawable.tab_chat);
						TabHostActivity.rbMap.setImageResource(R.drawable.tab_map);
						TabHostActivity.rbSearch.setImageResource(R.drawable.tab_search);
					}
				}
			});	
			
			holder.txtBound1   = (TextView) v.findViewById(R.id.lblBoundFromViewReports1);
			holder.txtBound2  = (TextView) v.findViewById(R.id.lblBoundFromViewReports2);
			holder.txtBound3  = (TextView) v.findViewById(R.id.lblBoundFromViewReports3);
			holder.txtBound4 = (TextView) v.findViewById(R.id.lblBoundFromViewReports4);
			holder.txtBound5  = (TextView) v.findViewById(R.id.lblBoundFromViewReports5);
			
			holder.txtIncident1 = (TextView) v.findViewById(R.id.lblIncidentFromReportView1);
			holder.txtIncident2 = (TextView) v.findViewById(R.id.lblIncidentFromReportView2);
			holder.txtIncident3 = (TextView) v.findViewById(R.id.lblIncidentFromReportView3);
			holder.txtIncident4 = (TextView) v.findViewById(R.id.lblIncidentFromReportView4);
			holder.txtIncident5 = (TextView) v.findViewById(R.id.lblIncidentFromReportView5);
			

			holder.imgChat1 = (ImageView) v.findViewById(R.id.ibtnChatFromVIewReports1);
			holder.imgChat2 = (ImageView) v.findViewById(R.id.ibtnChatFromVIewReports2);
			holder.imgChat3 = (ImageView) v.findViewById(R.id.ibtnChatFromVIewReports3);
			holder.imgChat4 = (ImageView) v.findViewById(R.id.ibtnChatFromVIewReports4);
			holder.imgChat5 = (ImageView) v.findViewById(R.id.ibtnChatFromVIewReports5);
			
			holder.tblrBound1 =  (TableRow) v.findViewById(R.id.tblrBound1);
			holder.tblrBound2 =  (TableRow) v.findViewById(R.id.tblrBound2);
			holder.tblrBound3 =  (TableRow) v.findViewById(R.id.tblrBound3);
			holder.tblrBound4 =  (TableRow) v.findViewById(R.id.tblrBound4);
			holder.tblrBound5 =  (TableRow) v.findViewById(R.id.tblrBound5);
			
			holder.imgIncidentImage1 = (ImageView) v.findViewById(R.id.imgImageViewForIncident1);
			holder.imgIncidentImage2 = (ImageView) v.findViewById(R.id.imgImageViewForIncident2);
			holder.imgIncidentImage3 = (ImageView) v.findViewById(R.id.imgImageViewForIncident3);
			holder.imgIncidentImage4 = (ImageView) v.findViewById(R.id.imgImageViewForIncident4);
			holder.imgIncidentImage5 = (ImageView) v.findViewById(R.id.imgImageViewForIncident5);			
			
			// Report slot 1: refreshes MapInformations with the whole road the same way the header
			// does, then opens ReportDetailsActivity for report index 0; slots 2 to 5 do the same
			// for indexes 1 to 4.
			holder.tblrBound1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Slot k is visible only when the road has at least k reports (see the
					// visibility block below), so the get(k - 1) calls further down stay in range
					// for a visible slot.
					int numberOfRouts = _boundNames.get(position).size();
					if(numberOfRouts > 0)
					{	
						MapInformations._latitude = new ArrayList<String>();
						MapInformations._longitude = new ArrayList<String>();
						MapInformations._title = new ArrayList<String>();
						MapInformations._details = new ArrayList<String>();
						MapInformations._id = new ArrayList<Integer>();
						MapInformations._imageLink = new ArrayList<String>();
						Log.e("sizeeeeeeeeeeeee","what");
						Log.e("sizeeeeeeeeeeeee",_latitudes.get(position).size()+"");
						Log.e("sizeeeeeeeeeeeee","oh");
						for(int i=0; i< _latitudes.get(position).size(); i++ ) 
						{
							MapInformations._latitude.add(_latitudes.get(position).get(i).toString());
							MapInformations._longitude.add(_logitudes.get(position).get(i).toString());
							MapInformations._title.add(_incidentNames.get(position).get(i).toString());
							MapInformations._details.add(_comments.get(position).get(i).toString());
							MapInformations._id.add(Integer.parseInt(_incidentIds.get(position).get(i).toString()));
							MapInformations._imageLink.add(_imageLinks.get(position).get(i).toString());
						}
						
					}	
					
					// The details screen receives strings under the keys incident, name, time,
					// reporter and comments, all taken from report index 0 of this road.
					Intent intent = new Intent(con,ReportDetailsActivity.class);
					intent.putExtra("incident", _incidentNames.get(position).get(0).toString());
					intent.putExtra("name", _boundNames.get(position).get(0).toString());
					intent.putExtra("time", _timestamps.get(position).get(0).toString());
					intent.putExtra("reporter", _reportedbys.get(position).get(0).toString());
					intent.putExtra("comments", _comments.get(position).get(0).toString());
					con.startActivity(intent);					
					
				}
			});
			
			// Same as slot 1, for report index 1.
			holder.tblrBound2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int numberOfRouts = _boundNames.get(position).size();
					if(numberOfRouts > 0)
					{	
						MapInformations._latitude = new ArrayList<String>();
						MapInformations._longitude = new ArrayList<String>();
						MapInformations._title = new ArrayList<String>();
						MapInformations._details = new ArrayList<String>();
						MapInformations._id = new ArrayList<Integer>();
						MapInformations._imageLink = new ArrayList<String>();
						Log.e("sizeeeeeeeeeeeee","what");
						Log.e("sizeeeeeeeeeeeee",_latitudes.get(position).size()+"");
						Log.e("sizeeeeeeeeeeeee","oh");
						for(int i=0; i< _latitudes.get(position).size(); i++ ) 
						{
							MapInformations._latitude.add(_latitudes.get(position).get(i).toString());
							MapInformations._longitude.add(_logitudes.get(position).get(i).toString());
							MapInformations._title.add(_incidentNames.get(position).get(i).toString());
							MapInformations._details.add(_comments.get(position).get(i).toString());
							MapInformations._id.add(Integer.parseInt(_incidentIds.get(position).get(i).toString()));
							MapInformations._imageLink.add(_imageLinks.get(position).get(i).toString());
						}
						
					}	
					
								
					Intent intent = new Intent(con,ReportDetailsActivity.class);
					intent.putExtra("incident", _incidentNames.get(position).get(1).toString());
					intent.putExtra("name", _boundNames.get(position).get(1).toString());
					intent.putExtra("time", _timestamps.get(position).get(1).toString());
					intent.putExtra("reporter", _reportedbys.get(position).get(1).toString());
					intent.putExtra("comments", _comments.get(position).get(1).toString());
					con.startActivity(intent);					
					
				}
			});
			
			// Same as slot 1, for report index 2.
			holder.tblrBound3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int numberOfRouts = _boundNames.get(position).size();
					if(numberOfRouts > 0)
					{	
						MapInformations._latitude = new ArrayList<String>();
						MapInformations._longitude = new ArrayList<String>();
						MapInformations._title = new ArrayList<String>();
						MapInformations._details = new ArrayList<String>();
						MapInformations._id = new ArrayList<Integer>();
						MapInformations._imageLink = new ArrayList<String>();
						Log.e("sizeeeeeeeeeeeee","what");
						Log.e("sizeeeeeeeeeeeee",_latitudes.get(position).size()+"");
						Log.e("sizeeeeeeeeeeeee","oh");
						for(int i=0; i< _latitudes.get(position).size(); i++ ) 
						{
							MapInformations._latitude.add(_latitudes.get(position).get(i).toString());
							MapInformations._longitude.add(_logitudes.get(position).get(i).toString());
							MapInformations._title.add(_incidentNames.get(position).get(i).toString());
							MapInformations._details.add(_comments.get(position).get(i).toString());
							MapInformations._id.add(Integer.parseInt(_incidentIds.get(position).get(i).toString()));
							MapInformations._imageLink.add(_imageLinks.get(position).get(i).toString());
						}
						
					}	
					
								
					Intent intent = new Intent(con,ReportDetailsActivity.class);
					intent.putExtra("incident", _incidentNames.get(position).get(2).toString());
					intent.putExtra("name", _boundNames.get(position).get(2).toString());
					intent.putExtra("time", _timestamps.get(position).get(2).toString());
					intent.putExtra("reporter", _reportedbys.get(position).get(2).toString());
					intent.putExtra("comments", _comments.get(position).get(2).toString());
					con.startActivity(intent);					
					
				}
			});
			
			// Same as slot 1, for report index 3.
			holder.tblrBound4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int numberOfRouts = _boundNames.get(position).size();
					if(numberOfRouts > 0)
					{	
						MapInformations._latitude = new ArrayList<String>();
						MapInformations._longitude = new ArrayList<String>();
						MapInformations._title = new ArrayList<String>();
						MapInformations._details = new ArrayList<String>();
						MapInformations._id = new ArrayList<Integer>();
						MapInformations._imageLink = new ArrayList<String>();
						Log.e("sizeeeeeeeeeeeee","what");
						Log.e("sizeeeeeeeeeeeee",_latitudes.get(position).size()+"");
						Log.e("sizeeeeeeeeeeeee","oh");
						for(int i=0; i< _latitudes.get(position).size(); i++ ) 
						{
							MapInformations._latitude.add(_latitudes.get(position).get(i).toString());
							MapInformations._longitude.add(_logitudes.get(position).get(i).toString());
							MapInformations._title.add(_incidentNames.get(position).get(i).toString());
							MapInformations._details.add(_comments.get(position).get(i).toString());
							MapInformations._id.add(Integer.parseInt(_incidentIds.get(position).get(i).toString()));
							MapInformations._imageLink.add(_imageLinks.get(position).get(i).toString());
						}
						
					}	
					
								
					Intent intent = new Intent(con,ReportDetailsActivity.class);
					intent.putExtra("incident", _incidentNames.get(position).get(3).toString());
					intent.putExtra("name", _boundNames.get(position).get(3).toString());
					intent.putExtra("time", _timestamps.get(position).get(3).toString());
					intent.putExtra("reporter", _reportedbys.get(position).get(3).toString());
					intent.putExtra("comments", _comments.get(position).get(3).toString());
					con.startActivity(intent);					
					
				}
			});
			
			// Same as slot 1, for report index 4.
			holder.tblrBound5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int numberOfRouts = _boundNames.get(position).size();
					if(numberOfRouts > 0)
					{	
						MapInformations._latitude = new ArrayList<String>();
						MapInformations._longitude = new ArrayList<String>();
						MapInformations._title = new ArrayList<String>();
						MapInformations._details = new ArrayList<String>();
						MapInformations._id = new ArrayList<Integer>();
						MapInformations._imageLink = new ArrayList<String>();
						Log.e("sizeeeeeeeeeeeee","what");
						Log.e("sizeeeeeeeeeeeee",_latitudes.get(position).size()+"");
						Log.e("sizeeeeeeeeeeeee","oh");
						for(int i=0; i< _latitudes.get(position).size(); i++ ) 
						{
							MapInformations._latitude.add(_latitudes.get(position).get(i).toString());
							MapInformations._longitude.add(_logitudes.get(position).get(i).toString());
							MapInformations._title.add(_incidentNames.get(position).get(i).toString());
							MapInformations._details.add(_comments.get(position).get(i).toString());
							MapInformations._id.add(Integer.parseInt(_incidentIds.get(position).get(i).toString()));
							MapInformations._imageLink.add(_imageLinks.get(position).get(i).toString());
						}
						
					}	
					
								
					Intent intent = new Intent(con,ReportDetailsActivity.class);
					intent.putExtra("incident", _incidentNames.get(position).get(4).toString());
					intent.putExtra("name", _boundNames.get(position).get(4).toString());
					intent.putExtra("time", _timestamps.get(position).get(4).toString());
					intent.putExtra("reporter", _reportedbys.get(position).get(4).toString());
					intent.putExtra("comments", _comments.get(position).get(4).toString());
					con.startActivity(intent);					
					
				}
			});
			
			// Holder is attached to the row view.
			v.setTag(holder);
			
			
			// Road name for position; the adapter count keeps position below the number of roads
			// fully read.
			holder.txtRoadName.setText(_roadName.get(position).toString());
			
					
			// Chooses how many of the five slots to fill and show; for example with 3 reports
			// slots 1 to 3 are filled and visible while 4 and 5 are GONE and take no space.
			int numberOfBounds = _boundNames.get(position).size();			
			if(numberOfBounds == 0)//No incident found for the search
			{
				// With no reports the message is shown, the map icon is INVISIBLE so it still
				// holds its space, and every slot is GONE.
				holder.txtNoIncidentText.setVisibility(View.VISIBLE);
				holder.imgShowMap.setVisibility(View.INVISIBLE);
				
				holder.tblrBound1.setVisibility(View.GONE);
				holder.tblrBound2.setVisibility(View.GONE);
				holder.tblrBound3.setVisibility(View.GONE);
				holder.tblrBound4.setVisibility(View.GONE);
				holder.tblrBound5.setVisibility(View.GONE);
			}
			else if(numberOfBounds == 1)//Number of incidents is 1
			{
				
				holder.txtNoIncidentText.setVisibility(View.INVISIBLE);
				holder.imgShowMap.setVisibility(View.VISIBLE);
				
				holder.txtBound1.setText(_boundNames.get(position).get(0).toString());						
				holder.txtIncident1.setText(_incidentNames.get(position).get(0).toString());
				
				// Icon index is code minus one: an incident string "4" parses to 4, picks index 3,
				// the jammed drawable, and line below picks the jammed colour at the same index.
				holder.imgIncidentImage1.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(0).toString()) -1));
				holder.txtIncident1.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(0).toString()) -1));
				// The raw server timestamp is turned into display text by
				// UtilitiesOfDate.getFormattedTime.
				holder.txtTime1.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(0).toString()));
				holder.txtReporterName1.setText(_reportedbys.get(position).get(0).toString());
				
				
				// Only slot 1 stays visible; the other four collapse with GONE.
				holder.tblrBound1.setVisibility(View.VISIBLE);
				holder.tblrBound2.setVisibility(View.GONE);
				holder.tblrBound3.setVisibility(View.GONE);
				holder.tblrBound4.setVisibility(View.GONE);
				holder.tblrBound5.setVisibility(View.GONE);
			}
			else if(numberOfBounds == 2)//Number of incidents is 2
			{
				// Two reports: slots 1 and 2 are filled in the same way as the single-report case.
				holder.txtNoIncidentText.setVisibility(View.INVISIBLE);
				holder.imgShowMap.setVisibility(View.VISIBLE);
				
				holder.txtBound1.setText(_boundNames.get(position).get(0).toString());						
				holder.txtIncident1.setText(_incidentNames.get(position).get(0).toString());
				holder.imgIncidentImage1.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(0).toString()) -1));
				holder.txtIncident1.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(0).toString()) -1));
				holder.txtTime1.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(0).toString()));
				holder.txtReporterName1.setText(_reportedbys.get(position).get(0).toString());
				
				holder.txtBound2.setText(_boundNames.get(position).get(1).toString());						
				holder.txtIncident2.setText(_incidentNames.get(position).get(1).toString());
				holder.imgIncidentImage2.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(1).toString()) -1));
				holder.txtIncident2.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(1).toString()) -1));
				holder.txtTime2.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(1).toString()));
				holder.txtReporterName2.setText(_reportedbys.get(position).get(1).toString());
				
				holder.tblrBound1.setVisibility(View.VISIBLE);
				holder.tblrBound2.setVisibility(View.VISIBLE);
				holder.tblrBound3.setVisibility(View.GONE);
				holder.tblrBound4.setVisibility(View.GONE);
				holder.tblrBound5.setVisibility(View.GONE);
			}
			else if(numberOfBounds == 3)//Number of incidents is 3
			{
				// Three reports fill slots 1 to 3 from report indexes 0 to 2.
				holder.txtNoIncidentText.setVisibility(View.INVISIBLE);
				holder.imgShowMap.setVisibility(View.VISIBLE);
				
				holder.txtBound1.setText(_boundNames.get(position).get(0).toString());						
				holder.txtIncident1.setText(_incidentNames.get(position).get(0).toString());
				
				holder.imgIncidentImage1.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(0).toString()) -1));
				holder.txtIncident1.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(0).toString()) -1));
				holder.txtTime1.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(0).toString()));
				holder.txtReporterName1.setText(_reportedbys.get(position).get(0).toString());
				
				holder.txtBound2.setText(_boundNames.get(position).get(1).toString());						
				holder.txtIncident2.setText(_incidentNames.get(position).get(1).toString());
				holder.imgIncidentImage2.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(1).toString()) -1));
				holder.txtIncident2.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(1).toString()) -1));
				holder.txtTime2.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(1).toString()));
				holder.txtReporterName2.setText(_reportedbys.get(position).get(1).toString());
				
				holder.txtBound3.setText(_boundNames.get(position).get(2).toString());						
				holder.txtIncident3.setText(_incidentNames.get(position).get(2).toString());
				holder.imgIncidentImage3.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(2).toString()) -1));
				holder.txtIncident3.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(2).toString()) -1));
				holder.txtTime3.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(2).toString()));
				holder.txtReporterName3.setText(_reportedbys.get(position).get(2).toString());
							
				holder.tblrBound1.setVisibility(View.VISIBLE);
				holder.tblrBound2.setVisibility(View.VISIBLE);
				holder.tblrBound3.setVisibility(View.VISIBLE);
				holder.tblrBound4.setVisibility(View.GONE);
				holder.tblrBound5.setVisibility(View.GONE);
			}
			else if(numberOfBounds == 4)//Number of incidents is 4
			{
				// Four reports fill slots 1 to 4 from report indexes 0 to 3.
				holder.txtNoIncidentText.setVisibility(View.INVISIBLE);	
				holder.imgShowMap.setVisibility(View.VISIBLE);
								
				holder.txtBound1.setText(_boundNames.get(position).get(0).toString());						
				holder.txtIncident1.setText(_incidentNames.get(position).get(0).toString());
				holder.imgIncidentImage1.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(0).toString()) -1));
				holder.txtIncident1.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(0).toString()) -1));
				holder.txtTime1.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(0).toString()));
				holder.txtReporterName1.setText(_reportedbys.get(position).get(0).toString());
				
				holder.txtBound2.setText(_boundNames.get(position).get(1).toString());						
				holder.txtIncident2.setText(_incidentNames.get(position).get(1).toString());
				holder.imgIncidentImage2.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(1).toString()) -1));
				holder.txtIncident2.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(1).toString()) -1));
				holder.txtTime2.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(1).toString()));
				holder.txtReporterName2.setText(_reportedbys.get(position).get(1).toString());
				
				holder.txtBound3.setText(_boundNames.get(position).get(2).toString());						
				holder.txtIncident3.setText(_incidentNames.get(position).get(2).toString());
				holder.imgIncidentImage3.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(2).toString()) -1));
				holder.txtIncident3.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(2).toString()) -1));
				holder.txtTime3.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(2).toString()));
				holder.txtReporterName3.setText(_reportedbys.get(position).get(2).toString());
				
				holder.txtBound4.setText(_boundNames.get(position).get(3).toString());
				holder.txtIncident4.setText(_incidentNames.get(position).get(3).toString());
				holder.imgIncidentImage4.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(3).toString()) -1));
				holder.txtIncident4.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(3).toString()) -1));
				holder.txtTime4.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(3).toString()));
				holder.txtReporterName4.setText(_reportedbys.get(position).get(3).toString());
				
				holder.tblrBound1.setVisibility(View.VISIBLE);
				holder.tblrBound2.setVisibility(View.VISIBLE);
				holder.tblrBound3.setVisibility(View.VISIBLE);
				holder.tblrBound4.setVisibility(View.VISIBLE);
				holder.tblrBound5.setVisibility(View.GONE);
			}
			else if(numberOfBounds >= 5)//Number of incidents is 5 or more, only the first 5 are shown
			{
				// Reports past the fifth are neither shown here nor reachable from a slot, though
				// the map data built on a tap still holds all of them.
				holder.txtNoIncidentText.setVisibility(View.INVISIBLE);	
				holder.imgShowMap.setVisibility(View.VISIBLE);
				
				holder.txtBound1.setText(_boundNames.get(position).get(0).toString());						
				holder.txtIncident1.setText(_incidentNames.get(position).get(0).toString());
				holder.imgIncidentImage1.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(0).toString()) -1));
				holder.txtIncident1.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(0).toString()) -1));
				holder.txtTime1.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(0).toString()));
				holder.txtReporterName1.setText(_reportedbys.get(position).get(0).toString());
				
				holder.txtBound2.setText(_boundNames.get(position).get(1).toString());						
				holder.txtIncident2.setText(_incidentNames.get(position).get(1).toString());
				holder.imgIncidentImage2.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(1).toString()) -1));
				holder.txtIncident2.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(1).toString()) -1));
				holder.txtTime2.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(1).toString()));
				holder.txtReporterName2.setText(_reportedbys.get(position).get(1).toString());
				
				holder.txtBound3.setText(_boundNames.get(position).get(2).toString());						
				holder.txtIncident3.setText(_incidentNames.get(position).get(2).toString());
				holder.imgIncidentImage3.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(2).toString()) -1));
				holder.txtIncident3.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(2).toString()) -1));
				holder.txtTime3.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(2).toString()));
				holder.txtReporterName3.setText(_reportedbys.get(position).get(2).toString());
				
				holder.txtBound4.setText(_boundNames.get(position).get(3).toString());						
				holder.txtIncident4.setText(_incidentNames.get(position).get(3).toString());
				holder.imgIncidentImage4.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(3).toString()) -1));
				holder.txtIncident4.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(3).toString()) -1));
				holder.txtTime4.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(3).toString()));
				holder.txtReporterName4.setText(_reportedbys.get(position).get(3).toString());
				
				holder.txtBound5.setText(_boundNames.get(position).get(4).toString());						
				holder.txtIncident5.setText(_incidentNames.get(position).get(4).toString());
				holder.imgIncidentImage5.setImageDrawable(_imageL.get(Integer.parseInt(_incidentIds.get(position).get(4).toString()) -1));
				holder.txtIncident5.setTextColor(_textColor.get(Integer.parseInt(_incidentIds.get(position).get(4).toString()) -1));
				holder.txtTime5.setText(UtilitiesOfDate.getFormattedTime(_timestamps.get(position).get(4).toString()));
				holder.txtReporterName5.setText(_reportedbys.get(position).get(4).toString());
				
				holder.tblrBound1.setVisibility(View.VISIBLE);
				holder.tblrBound2.setVisibility(View.VISIBLE);
				holder.tblrBound3.setVisibility(View.VISIBLE);
				holder.tblrBound4.setVisibility(View.VISIBLE);
				holder.tblrBound5.setVisibility(View.VISIBLE);
			}
			
		// Returns a freshly inflated row every time; nothing is reused between calls.
		return v;
		 
		}	
	}
	
	/**
	 * Checks for an active network, then starts a RequestResponseService thread for the incident
	 * URL; the result comes back through ratingHandler1, and any exception here is caught and
	 * dropped.
	 */
	public void loadDataFromServer1()
	{
	    try
	    {
	    	Log.e("loadDataFromServer", "2");
	    	ConnectivityManager mgr = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo netInfo = mgr.getActiveNetworkInfo();
		    // A null NetworkInfo means no active network; both that case and a network that is
		    // neither connected nor connecting show the same toast and send no request.
		    if (netInfo != null) 
		    {
				if (!netInfo.isConnectedOrConnecting() )
				{    
				    Toast.makeText(context,"Check network connection.", Toast.LENGTH_SHORT).show();  						    	    					
				}
				else
				{
					// The query string carries the user id, the fixed usertype value android and
					// the device id from Constant.
					String url = Constant.baseUrl + "getincident.php?userid=" + Constant.USER_ID + "&usertype=android&deviceid="+Constant.DEVICE_ID;
				
					RequestResponseService rrpronun = new RequestResponseService(ratingHandler1, context, url);
				  	// The request runs off the main thread; ratingHandler1 receives its message
				  	// and does the parsing on the main thread.
				  	Thread tt = new Thread(rrpronun);
				  	tt.start();
				}
		    }
		    else
		    {
		    	Toast.makeText(context,"Check network connection.", Toast.LENGTH_SHORT).show();   
		    }		    
	    }
	    catch(Exception ex)
	    {
	    }
	    	
	}
	
	//point getting handler
	public Handler ratingHandler1 = new Handler()
	{
		// Only message code 0 is handled; any other code falls to the default branch and changes
		// nothing.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
					try
					{		
						// Reads the stream that RequestResponseService stored in its static field,
						// so the handler relies on that field being set before the message is
						// sent.
						String strResponse = Utility.convertStreamToString(RequestResponseService.inputStream);
						
						JSONObject jObject = new JSONObject(strResponse);
						
						String status = jObject.getString("status");
						// An empty status or "0" returns at once, leaving the points, lists and
						// adapter as they were.
						if (status.length() < 1 || status.equalsIgnoreCase("0")) return;
						
						Constant.userPoint = jObject.getString("userpoints");
						Constant.userStatus = jObject.getString("reportertype");
						
						// Read before the result array, so a response missing position fails here
						// and goes to the catch before any list is touched.
						String position = jObject.getString("position");						
						
						txtPoints.setText(Constant.userPoint);
						txtStatus.setText(Constant.userStatus);					
						// The rank row is shown only for a position that is neither empty nor "0";
						// nothing here hides it again if a later response carries 0.
						if(!position.equals("") && !position.equals("0"))
						{
							findViewById(R.id.lnrPosition).setVisibility(View.VISIBLE);
							txtPosition.setText(position);	
						}
								
							
						// A missing or non-array result throws, and the catch then keeps the
						// current lists because their sizes still agree with _index.
						JSONArray jaResults = jObject.getJSONArray("result");
						
						length = jaResults.length();
						Log.e("result length ",length+"");
						// An empty result shows a toast and keeps the previous lists and adapter;
						// the progress dialog is not dismissed on this path.
						if(length == 0)
						{
							Toast.makeText(context, "No data available.", Toast.LENGTH_SHORT).show();	
						}
						else
						{				
							// The outer lists are replaced, not cleared, so references taken
							// earlier still point at the previous data; the handler runs on the
							// main thread, so no list redraw happens until parsing ends.
							_roadName = new ArrayList<String>(); 
							_boundIds = new ArrayList<ArrayList<String>>();
							_boundNames = new ArrayList<ArrayList<String>>();
							_incidentNames = new ArrayList<ArrayList<String>>();
							_logitudes= new ArrayList<ArrayList<String>>();	
							_latitudes = new ArrayList<ArrayList<String>>();	
							_comments = new ArrayList<ArrayList<String>>();
							_incidentIds = new ArrayList<ArrayList<Integer>>();
							_imageLinks = new ArrayList<ArrayList<String>>();
							_timestamps = new ArrayList<ArrayList<String>>();
							_reportedbys = new ArrayList<ArrayList<String>>();
							
							
							// One pass per road: the road name is added first, then the routes
							// array is read into fresh scratch lists.
							for (int i = 0; i < length; i++) {
								
								String roadName = jaResults.getJSONObject(i).getString("road");
								
								_roadName.add(roadName);
								
								
								JSONArray jaRoutes = jaResults.getJSONObject(i).getJSONArray("routes");
								
								int rLength = jaRoutes.length();
								
								// New scratch lists per road, so each road's inner lists are
								// separate objects once appended.
								_boundId = new ArrayList<String>();
								_boundName = new ArrayList<String>();
								_incidentName = new ArrayList<String>();
								_logitude = new ArrayList<String>(); 	
								_latitude = new ArrayList<String>();	 
								_comment = new ArrayList<String>();	
								_incidentId = new ArrayList<Integer>();
								_imageLink = new ArrayList<String>();
								_timestamp = new ArrayList<String>();
								_reportedBy = new ArrayList<String>(); 
								for (int j = 0; j < rLength; j++) 
								{
									String routId = jaRoutes.getJSONObject(j).getString("id");
									
									String routName = jaRoutes.getJSONObject(j).getString("name");
									
									String lat = jaRoutes.getJSONObject(j).getString("lat");
									
									String lon = jaRoutes.getJSONObject(j).getString("lng");
									
									String inc = jaRoutes.getJSONObject(j).getString("incident");
									// A non-numeric incident throws NumberFormatException; the
									// catch then drops this road and every road after it.
									int incId = Integer.parseInt(inc.trim());
									String comme = jaRoutes.getJSONObject(j).getString("comment");
									
									String timeSt = jaRoutes.getJSONObject(j).getString("timestamp");
									
									String imgLink = jaRoutes.getJSONObject(j).getString("image_link");
									
									String reporterName = jaRoutes.getJSONObject(j).getString("reportedby");
									
									
									
									// Reports with code 1 are skipped entirely, so a road whose
									// only reports have code 1 ends up with empty lists and shows
									// the no-incident message.
									if(incId != 1)
									{
										_boundId.add(routId);
										_boundName.add(routName);
										_latitude.add(lat);
										_logitude.add(lon);
										_incidentId.add(incId);
										_imageLink.add(imgLink);
										_timestamp.add(timeSt);
										_reportedBy.add(reporterName);
										// Display names follow the same code order as the icons in
										// initializeImages, for example code 5 gives "Accident"
										// and the accident icon.
										if(incId == 1)
										{
											_incidentName.add("No Report");
										}
										else if(incId == 2)
										{
											_incidentName.add("Light");
										}
										else if(incId == 3)
										{
											_incidentName.add("Heavy");
										}
										else if(incId == 4)
										{
											_incidentName.add("Jammed");
										}
										else if(incId == 5)
										{
											_incidentName.add("Accident");
										}
										else if(incId == 6)
										{
											_incidentName.add("Flooded");
										}
										else if(incId == 7)
										{
											_incidentName.add("Robbery");
										}
										else if(incId == 8)
										{
											_incidentName.add("Free");
										}									
										// The comment is added for every kept report, so _comments
										// stays the same size as _latitudes for this road.
										_comment.add(comme);
									}
								}
							
								// All ten outer lists gain their entry here, together and only
								// after the road's routes are fully read, so _boundIds.size()
								// counts the roads read whole.
								_boundIds.add(_boundId);
								_boundNames.add(_boundName);
								_latitudes.add(_latitude);
								_logitudes.add(_logitude);
								_incidentNames.add(_incidentName);
								_incidentIds.add(_incidentId);
								_comments.add(_comment);
								_imageLinks.add(_imageLink);
								_timestamps.add(_timestamp);
								_reportedbys.add(_reportedBy);
							}
							
							
							// _index is set only after every list is complete, and the new adapter
							// makes the list query the new count and rows.
							_index = length;
							lstReportList.setAdapter(new EfficientAdapter(context));
								
														
							// Closes the progress dialog once the new adapter is in place.
							if(pd != null && pd.isShowing())
							{
								pd.dismiss();
							}
							
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e("error pro", e.toString());
						// The lists may be half rebuilt: the list shows the roads read whole.
						if(_index != _boundIds.size())
						{
							// For example, if road 3 of 5 fails while its routes are read,
							// _roadName holds 3 names but _boundIds holds 2 lists, so _index
							// becomes 2 and only the first two roads are shown.
							_index = _boundIds.size();
							lstReportList.setAdapter(new EfficientAdapter(context));
						}
						// The progress dialog is also closed after a failed parse.
						if(pd != null && pd.isShowing())
						{
							pd.dismiss();
						}                      
					}	
					// Ends the case 0 branch.
					break;
				default:
				  break;
			}
		}		
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is passed to ViewReportActivityGroup.group.back(), and returning true keeps
		// the system from handling it as well; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ViewReportActivityGroup.group.back();
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
