/*
 * Hosts ChatActivity inside a tab by starting it through the LocalActivityManager and showing its
 * window's decor view. Shown views are kept in a history list used as a stack: replaceView pushes
 * and displays, back pops and redisplays the previous one. At the root, back instead selects
 * TabHostActivity's first tab and resets its tab icons. The static group field lets ChatActivity
 * reach this instance.
 */
package com.pellalia;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class ChatActivityGroup extends ActivityGroup {
	/**
	 * Set in onCreate; null until then.
	 */
	public static ChatActivityGroup group;
	Context con;
	private ArrayList<View> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		history = new ArrayList<View>();
		group = this;
		con = this;
		Log.v("sdfasdf", "sdfasd");

		Intent iChat = new Intent(con, ChatActivity.class);
		View view = getLocalActivityManager().startActivity("ChatActivity",
				iChat).getDecorView();
		replaceView(view);

	}

	public void replaceView(View v) {
		// Adds the new view to history
		history.add(v);
		Log.e("historys rep", history.size() + "");
		// Changes this Group's view to the new view.
		setContentView(v);

	}

	
	public void back() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			Log.e("historys rep back", history.size() + "");
			setContentView(history.get(history.size() - 1));
		} else {
			 // history keeps its single view, so coming back to this tab shows the chat again.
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
