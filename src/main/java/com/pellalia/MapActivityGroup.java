/*
 * Hosts a stack of views inside one tab: onCreate starts MapActivityFull through the local
 * activity manager and shows its window, replaceView pushes and shows later views, and back pops
 * them. With one view left, back switches TabHostActivity's static tab host to the home tab
 * instead. onBackPressed goes through the static group field, which only onCreate sets.
 */
package com.pellalia;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class MapActivityGroup extends ActivityGroup {

	/**
	 * Views in the order they were shown; the last entry is the one on screen.
	 */
	private ArrayList<View> history;
	public static MapActivityGroup group;
	Context con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		group = this;
		con= this;
		Log.v("sdfasdf","sdfasd");
		Intent iMap = new Intent(con, MapActivityFull.class);

		View view = getLocalActivityManager().startActivity("MapActivityFull", iMap).getDecorView();

		this.replaceView(view);
	}

	public void replaceView(View v) {
		history.add(v);
		Log.e("historys rep", history.size()+"");
		this.setContentView(v);
	}

	public void back() {
		// The first view is never removed, so with one entry this branch is skipped and the home
		// tab is selected.
		if (history.size() > 1) {
			history.remove(history.size()-1);
			Log.e("historys rep back", history.size()+"");
			this.setContentView(history.get(history.size()-1));
		}else{
			// Nothing left to go back to in this group: switch to the home tab
			TabHostActivity.selectedTab = 0;
			TabHostActivity.tabHost.setCurrentTab(0);
			TabHostActivity.rbHome.setImageResource(R.drawable.tab_home_sel);
			TabHostActivity.rbReportTraffic.setImageResource(R.drawable.tab_rep_traffic);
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
