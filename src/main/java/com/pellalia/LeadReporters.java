/*
 * Shows a ranked list of reporters fetched from toptenuser.php, in the order the server returns
 * them. onCreate prepares an empty list and starts the request, which runs only when an active
 * network is connected or connecting, with a progress dialog shown while it loads.
 * getReporterHandler parses the reply on the main thread, fills the list, attaches
 * ReporterListAdapter and dismisses the dialog.
 */
package com.pellalia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellalia.data.ReporterData;
import com.pellalia.utility.Constant;
import com.pellalia.utility.RequestResponseService;
import com.pellalia.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeadReporters extends Activity{

	private ListView lstReporter = null;
	private ProgressDialog pd = null;
	private ArrayList<ReporterData> list = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lead_reporters);
		lstReporter = (ListView) findViewById(R.id.lstReporter);
		list = new ArrayList<ReporterData>();
		
		getReporterList();
	}
	
	/**
	 * Two cases show the same toast: no active network at all, or one that is neither connected
	 * nor connecting. The catch only dismisses the dialog if it is showing.
	 */
	private void getReporterList() {
		try {
	  		
		  	 ConnectivityManager mgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		  	 NetworkInfo netInfo = mgr.getActiveNetworkInfo();
		  	 if(netInfo != null){
					if (!netInfo.isConnectedOrConnecting()) {
						 Toast.makeText(LeadReporters.this, "Check network connection.", Toast.LENGTH_SHORT).show();				
					} 
					else {
					   	pd = ProgressDialog.show(LeadReporters.this, "Loading", "Please wait...");
					
						RequestResponseService rrpronun = new RequestResponseService(getReporterHandler, LeadReporters.this, Constant.baseUrl + "toptenuser.php");
						Thread tt = new Thread(rrpronun);
						tt.start();
					}
		  	 }
			 else{
				 Toast.makeText(LeadReporters.this, "Check network connection.", Toast.LENGTH_SHORT).show();
			 }
		 
		 }catch (Exception e) {
			if(pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		 }
	}
	
	/**
	 * Expects an object with "status" and a "result" array of user_name, points and reportedby.
	 * Any status other than "1" shows nothing but still dismisses the dialog. The dialog exists
	 * here, because the request is only started after it is shown.
	 */
	public Handler getReporterHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
 			switch(msg.what) {
 				case 0:
 					try{
						String response = Utility.convertStreamToString(RequestResponseService.inputStream);
						Log.e("response",response);
						JSONObject jObject = new JSONObject(response);
						String status = jObject.getString("status");
						Log.e("Status", status);
						if(status.equals("1")) {
							JSONArray jArray = jObject.getJSONArray("result");
							for(int i=0;i<jArray.length();i++) {
								JSONObject jObj = jArray.getJSONObject(i);
								ReporterData data = new ReporterData(jObj.getString("user_name"), jObj.getInt("points"), jObj.getString("reportedby"));
								list.add(data);
							}
							// The adapter is set only after the loop. If parsing fails midway, the
							// rows added so far stay in the list but are never displayed.
							lstReporter.setAdapter(new ReporterListAdapter(list));
						}
					  	pd.dismiss();
 					} catch(Exception e) {
 						pd.dismiss();
						Log.e("error pro", e.toString());
 					}
 					break;
 			}
 		}
	};
	
	public class ReporterListAdapter extends BaseAdapter {
		
		private ArrayList<ReporterData> listData = null;
		
		public ReporterListAdapter(ArrayList<ReporterData> listData) {
			this.listData = listData;
		}
		
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id comes from the item's hashCode, not from its position.
			return listData.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused, and a layout is inflated only when no row is passed in.
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				view = inflater.inflate(R.layout.row_reporter_list, null);
			}
			ReporterData data = listData.get(position);
			if(data != null) {
				TextView txtRank = (TextView) view.findViewById(R.id.txtRank);
				TextView txtName = (TextView) view.findViewById(R.id.txtName);
				TextView txtPoints = (TextView) view.findViewById(R.id.txtPoints);
				TextView txtCaliber = (TextView) view.findViewById(R.id.txtCaliber);
				
				// Rank is the position plus one, so the first row shows 1.
				txtRank.setText((position+1)+"");
				txtName.setText(data.getName());
				txtPoints.setText(data.getPoints()+"");
				txtCaliber.setText(data.getCaliber());
			}
			return view;
		}
	}
}
