/*
 * Hosts SearchActivity inside a tab and keeps a stack of the views it has shown. onCreate starts
 * SearchActivity through the local activity manager and pushes its decor view. replaceView pushes
 * a view and shows it, and back pops one. When only the first view is left, back instead switches
 * the host to tab 0 and resets the tab icons. The static group field gives the embedded activity
 * access to this instance.
 */
package com.pellalia;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class SearchActivityGroup extends ActivityGroup {
	public static SearchActivityGroup group;
	/**
	 * Stack of shown views; the last entry is the one on screen.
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

		Intent iSearch = new Intent(con, SearchActivity.class);
		View view = getLocalActivityManager().startActivity("SearchActivity", iSearch).getDecorView();
		replaceView(view);
	}

	public void replaceView(View v) {
		history.add(v);
		Log.e("historys rep", history.size() + "");
		setContentView(v);
	}

	public void back() {
		// The first view is never popped, so the stack keeps at least one entry once onCreate has
		// run.
		if (history.size() > 1) {

			history.remove(history.size() - 1);
			Log.e("historys rep back", history.size() + "");
			setContentView(history.get(history.size() - 1));
		} else {

			// With nothing to pop, back selects the home tab and sets the home icon to its
			// selected image and the other four icons to their plain ones.
			TabHostActivity.selectedTab = 0;
			TabHostActivity.tabHost.setCurrentTab(TabHostActivity.selectedTab);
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
