/*
 * Hosts ReportTrafficActivity inside one tab and keeps a stack of decor views so that back() can
 * return to the previous screen. The static group field is set in onCreate, which lets hosted
 * activities call group.back(); replaceView pushes a view and shows it. When only the first view
 * is left, back() switches TabHostActivity to tab 0 and resets the tab images with home marked as
 * selected.
 */
package com.pellalia;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class ReportTrafficActivityGroup extends ActivityGroup {

	public static ReportTrafficActivityGroup group;
	/**
	 * The bottom entry is the report screen's view, added in onCreate, and back() never removes
	 * it.
	 */
	private ArrayList<View> history;
	Context con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		group = this;
		con = this;
		
		Log.v("sdfasdf", "sdfasd");
		Intent iReportTraffic = new Intent(con, ReportTrafficActivity.class);

		View view = getLocalActivityManager().startActivity(
				"ReportTrafficActivity", iReportTraffic).getDecorView();
		replaceView(view);
	}

	public void replaceView(View v) {
		history.add(v);
		Log.e("historys rep", history.size() + "");
		this.setContentView(v);
	}

	public void back() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			Log.e("historys rep back", history.size() + "");
			this.setContentView(history.get(history.size() - 1));
		} else {
			TabHostActivity.selectedTab = 0;
			TabHostActivity.tabHost.setCurrentTab(0);
			TabHostActivity.rbHome.setImageResource(R.drawable.tab_home_sel);
			TabHostActivity.rbReportTraffic
					.setImageResource(R.drawable.tab_rep_traffic);
			TabHostActivity.rbChat.setImageResource(R.drawable.tab_chat);
			TabHostActivity.rbMap.setImageResource(R.drawable.tab_map);
			TabHostActivity.rbSearch.setImageResource(R.drawable.tab_search);
		}
	}

	@Override
	public void onBackPressed() {
		group.back();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
