/*
 * Hosts a five-tab bar where each tab runs its own activity group, with five image views acting as
 * the visible tab buttons. The tab index, the tab host and the buttons live in static fields, so
 * setupUI's click handlers and unSelectedButton work on whichever instance last ran onCreate. Each
 * click stores the index in selectedTab, switches the tab, resets all five images to their plain
 * drawables and then sets the clicked one to its selected drawable. A static broadcast receiver,
 * not registered here, plays the default notification sound for an incoming push message.
 */
package com.pellalia;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;

import com.pellalia.utility.WakeLocker;

public class TabHostActivity extends TabActivity {

	Context context;
	LayoutInflater layoutInflater;
	View view;

	private Intent intViewReport;
	private Intent intReportTraffic;
	private Intent intChat;
	private Intent intMap;
	private Intent intSearch;

	public static ImageView rbHome;
	public static ImageView rbReportTraffic;
	public static ImageView rbChat;
	public static ImageView rbMap;
	public static ImageView rbSearch;

	public static TabHost tabHost;

	/**
	 * Set in onCreate to the current instance; getInstance returns it, or null before any onCreate
	 * has run.
	 */
	public static TabHostActivity mainTabHost;

	public static TabHostActivity getInstance() {
		if (mainTabHost != null) {
			return mainTabHost;
		} else {
			return null;
		}
	}
	
	public static boolean flag;

	/**
	 * Index of the current tab, 0 to 4 in the order the tabs are added below; being static, it
	 * keeps its value, so the next onCreate reopens that tab.
	 */
	public static int selectedTab;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainTabHost = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tablayout);

		context = this;

		// setupUI and unSelectedButton read these static views, so they are filled before
		// initializeFields calls them.
		rbHome = (ImageView) findViewById(R.id.imgHome);
		rbReportTraffic = (ImageView) findViewById(R.id.imgReportTraffic);
		rbChat = (ImageView) findViewById(R.id.imgChat);
		rbMap = (ImageView) findViewById(R.id.imgMap);
		rbSearch = (ImageView) findViewById(R.id.imgSearch);

		// Get TabHost Refference
		tabHost = getTabHost();

		// Initialize Intents
		intViewReport = new Intent(this, ViewReportActivityGroup.class);
		intReportTraffic = new Intent(this, ReportTrafficActivityGroup.class);
		intChat = new Intent(this, ChatActivityGroup.class);
		intMap = new Intent(this, MapActivityGroup.class);
		intSearch = new Intent(this, SearchActivityGroup.class);

		// Add Tabs
		tabHost.addTab(tabHost.newTabSpec("view").setIndicator("view")
				.setContent(intViewReport));
		tabHost.addTab(tabHost.newTabSpec("report").setIndicator("report")
				.setContent(intReportTraffic));
		tabHost.addTab(tabHost.newTabSpec("chat").setIndicator("chat")
				.setContent(intChat));
		tabHost.addTab(tabHost.newTabSpec("map").setIndicator("map")
				.setContent(intMap));
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator("search")
				.setContent(intSearch));

		getIntent();
		
		initializeFields();
	}
	
	private void initializeFields(){
		tabHost.setCurrentTab(selectedTab);
		setupUI(true);
		// A value outside 0 to 4 matches no branch, so no button gets its selected drawable.
		if(selectedTab==0){
			rbHome.setImageResource(R.drawable.tab_home_sel);
		}else if(selectedTab==1){
			rbReportTraffic.setImageResource(R.drawable.tab_rep_traffic_sel);
		}else if(selectedTab==2){
			rbChat.setImageResource(R.drawable.tab_chat_sel);
		}else if(selectedTab==3){
			rbMap.setImageResource(R.drawable.tab_map_sel);
		}else if(selectedTab==4){
			rbSearch.setImageResource(R.drawable.tab_search_sel);
		}
	}

	/**
	 * Wires each button to its tab; localFlag is not read, and each listener reads the static
	 * fields at the moment of the click.
	 */
	public static void setupUI(boolean localFlag) {
		rbHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab = 0;
				tabHost.setCurrentTab(0);
				// Resetting all five images before setting the clicked one leaves exactly one
				// highlighted.
				unSelectedButton();
				rbHome.setImageResource(R.drawable.tab_home_sel);
			}
		});

		rbReportTraffic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab = 1;
				tabHost.setCurrentTab(1);
				unSelectedButton();
				rbReportTraffic.setImageResource(R.drawable.tab_rep_traffic_sel);
			}
		});

		rbChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab = 2;
				tabHost.setCurrentTab(2);
				unSelectedButton();
				rbChat.setImageResource(R.drawable.tab_chat_sel);
			}
		});

		rbMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab = 3;
				tabHost.setCurrentTab(3);
				unSelectedButton();
				rbMap.setImageResource(R.drawable.tab_map_sel);
			}
		});

		rbSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab = 4;
				tabHost.setCurrentTab(4);
				unSelectedButton();
				rbSearch.setImageResource(R.drawable.tab_search_sel);
			}
		});

	}
	
	

	protected void onStop() {
		super.onStop();
		Log.e("Stop", "Stopping from Main");
	}

	private static void unSelectedButton() {
		rbHome.setImageResource(R.drawable.tab_home);
		rbReportTraffic.setImageResource(R.drawable.tab_rep_traffic);
		rbChat.setImageResource(R.drawable.tab_chat);
		rbMap.setImageResource(R.drawable.tab_map);
		rbSearch.setImageResource(R.drawable.tab_search);
	}

	/**
	 * Logs the message extra and plays the default notification ringtone between
	 * WakeLocker.acquire and release; a ringtone failure is logged and caught, so the release
	 * still runs.
	 */
	public final static BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			WakeLocker.acquire(context);
			Log.e("Push message", newMessage);
			Ringtone r = null;
			try {
				Uri notification = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				r = RingtoneManager.getRingtone(context, notification);
				r.play();
			} catch (Exception e) {
				Log.e("Main Tab", "ringtone error : " + e.toString());
			}
			WakeLocker.release();
		}
	};
}
