/*
 * Hosts ViewReportActivity inside an ActivityGroup and keeps a stack of the views it has shown.
 * replaceView pushes a view and displays it, while back pops the top view and shows the previous
 * one. When only the root view is left, back finishes the group. The static group field gives
 * other code access to the running instance.
 */
package com.pellalia;

import android.app.ActivityGroup;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class ViewReportActivityGroup extends ActivityGroup{
	 /**
	  * The last entry is always the view on screen; the first is the root ViewReportActivity view.
	  */
	 private ArrayList<View> history = new ArrayList<View>();
	 public static ViewReportActivityGroup group;
	 Context con;
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Overwritten by each new instance, so it refers to the most recently created group.
	  group=this;
	  con=this;
	  Log.v("sdfasdf","sdfasd");
	   // Start the root activity within the group and get its view
	   Intent iViewReport = new Intent(con, ViewReportActivity.class);
	   View view = getLocalActivityManager().startActivity("ViewReportActivity", iViewReport)
	     .getDecorView();
	   // Replace the view of this ActivityGroup
	   replaceView(view);
	  }

	 public void replaceView(View v) {
	  // Adds the new view to history
	  history.add(v);
	  Log.e("historys rep", ""+history.size());
	  // Changes this Groups View to the new View.
	  setContentView(v);
	 }

	  /**
	   * Returns true if the intent started an activity and false if none could handle it.
	   */
	  private boolean MyStartActivity(Intent aIntent) {
	      boolean ret = false;
	      
	      try {
	          startActivity(aIntent);
	          ret = true;
	      } catch (ActivityNotFoundException e) {
	          ret = false;
	      }
	      return ret;
	  }
	  
	  
	  /**
	   * Behaves exactly like MyStartActivity.
	   */
	  private boolean MyActivities(Intent aIntent) {
	      boolean ret = false;
	      
	      try {
	          startActivity(aIntent);
	          ret = true;
	      } catch (ActivityNotFoundException e) {
	          ret = false;
	      }
	      return ret;
	  }
	 
	 public void back() {
	  // With two views, for example, the top view is removed and the root is shown again; with one
	  // view the group finishes.
	  if(history.size() > 1) {
	   history.remove(history.size()-1);
	   Log.e("historys rep back", ""+history.size());
	   setContentView(history.get(history.size()-1));
	  }else {
	 finish();
	}
	 }
	 @Override
	 public void onBackPressed() {
	  // Back presses step through the view history instead of closing the group at once.
	  group.back();
	  return;
	 }
	 @Override
	    protected void onResume() {
	        super.onResume();
	       
	    }
	}
