/*
 * Identifies the device, restores the cached user profile from default shared preferences into the
 * static Constant fields, and either forwards straight to HomeActivity or asks the server whether
 * this device already has a user. A lookup or a form submission runs a RequestResponseService on a
 * new thread behind a progress dialog. The matching Handler then reads the reply from
 * RequestResponseService.inputStream, fills Constant and opens HomeActivity on success. The
 * isOnCreate flag makes onResume finish this screen once it has handed off. onStop writes the
 * Constant values back, so the next onCreate can skip the server.
 */
package com.pellalia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pellalia.utility.Constant;
import com.pellalia.utility.RequestResponseService;
import com.pellalia.utility.Utility;

import org.json.JSONObject;

public class UserLoginActivity extends Activity{
	

	/**
	 * Stays true until this screen has started HomeActivity; onResume finishes the activity once
	 * it is false.
	 */
	boolean isOnCreate=true;
	Button btnSubmit;
	// UI references.
	EditText txtName;
	EditText txtEmail;
	/**
	 * Holds the trimmed name from the last valid submit; the request itself reads the text fields
	 * again.
	 */
	String userName;
	
	/**
	 * Assigned only when a request is actually sent, so it stays null if the network check fails
	 * first.
	 */
	ProgressDialog pd;
	Context context;
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usersetup);
		context=this;
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
		  TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		         // The telephony device id is the user key; the null test below falls back to
		         // Settings.Secure.ANDROID_ID when it is missing.
		         Constant.USER_ID=tManager.getDeviceId();
		         
		         if (Constant.USER_ID==null || Constant.USER_ID.equals(null))
		        	 Constant.USER_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		         Log.e("Login", Constant.USER_ID);
		         
		       
		         btnSubmit=(Button)findViewById(R.id.btnSubmitUser);
		    	 txtName=(EditText)findViewById(R.id.txtUserNameFromLogin);
		    	 txtEmail=(EditText)findViewById(R.id.txtEmailIdFromLogin);
		    	 btnSubmit.setOnClickListener(btnSubmitClick);
		    	 app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		    
				// Missing keys read as "", so on a first run USER_NAME is empty and the server
				// lookup below runs.
				Constant.USER_NAME=app_preferences.getString("username", "");
				Constant.userEmail=app_preferences.getString("useremail", "");
				Constant.userPoint=app_preferences.getString("userpoint", "");
				Constant.userStatus=app_preferences.getString("userstatus", "");
				String alertSituation=app_preferences.getString("alert", "");
				// An empty stored value leaves Constant.isAlertOn unchanged; "1" in any case gives
				// 1, and any other non-empty value gives 0.
				if(alertSituation.length()>0)
				{
				if(alertSituation.equalsIgnoreCase("1"))		
				Constant.isAlertOn=1;
				else
					Constant.isAlertOn=0;	
				}
			
		         if(Constant.USER_NAME.trim().length()<1)
		         {
		          checkIsUserAvailable();
		         }
		         else
		         {
		        	 // onResume runs right after onCreate, and with this flag false it finishes
		        	 // the login screen, leaving HomeActivity in its place.
		        	 isOnCreate=false;
		        	 Intent iMainTabActivity = new Intent(context, HomeActivity.class);
						startActivity(iMainTabActivity);
		         }
	}
	
	@Override
	 public void onResume() {
		super.onResume();
		Log.e("Login", "onResume");

		// Also covers returning here after a handler has started HomeActivity: the screen closes
		// instead of showing the form again.
		if(isOnCreate==false)
		 finish();
		
	}

	/**
	 * Handles the reply to the getuserinfo lookup; only message code 0 is acted on, and any other
	 * code is ignored.
	 */
	public Handler getUserLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				

				try {

					String response = Utility.convertStreamToString(RequestResponseService.inputStream);
					Log.e("response", response);
					JSONObject jObject = new JSONObject(response);
					String status=jObject.getString("status");
					String result = jObject.getString("message");
					Log.e("Status", status);
					// Status "0" means the server has no user for this device, so the dialog is
					// closed and the form stays up for the user to fill in.
					if(status.trim().equalsIgnoreCase("0"))					
					{
						pd.dismiss();
					}
					else
					{

					String userPreviousName = jObject.getString("username");
					Constant.userPoint=jObject.getString("userpoints");
					
					// This reply stores the "reportedby" field as the user status.
					Constant.userStatus=jObject.getString("reportedby");
					Constant.userEmail=jObject.getString("useremail");
					
					Constant.USER_NAME=userPreviousName;
					pd.dismiss();
				     isOnCreate=false; 	
					Intent iMainTabActivity = new Intent(context, HomeActivity.class);
					startActivity(iMainTabActivity);
					}
				} catch (Exception e) {
					pd.dismiss();
					Log.e("error pro", e.toString());
				}
				break;
			}
		}
	};
		View.OnClickListener btnSubmitClick =new View.OnClickListener()  {
		     public void onClick (View arg0) { 
		    	 	
		    	 // Both fields are checked after trimming, so input made only of spaces is
		    	 // rejected with the name checked first.
		    	 if(txtName.getText().toString().trim().length()<1)
		    	 {
		    		 Toast.makeText(context, "Please enter your name.", Toast.LENGTH_SHORT).show();
		    	 }
		    	 else  if(txtEmail.getText().toString().trim().length()<1)
		    	 {
		    		 Toast.makeText(context, "Please enter your email id.", Toast.LENGTH_SHORT).show();
		    	 }
		    	 else
		    	 {
		    		 userName=txtName.getText().toString().trim();
		    		 Log.e("UserName", userName);
		    		 Log.e("UserId", Constant.USER_ID);
		    		 submitUserName();
		    	 }
		    	 
		    		
		      } 
	    	 
		  };

	
	/**
	 * Sends the request only when an active network exists and is connected or connecting;
	 * otherwise a toast is shown and nothing is sent.
	 */
	private void checkIsUserAvailable() {
		try {
			try 
			
			 {
				Log.e("Login", Constant.USER_ID);
				
				ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = mgr.getActiveNetworkInfo();
				if (netInfo != null) {
					if (netInfo.isConnectedOrConnecting() == false) {
						Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();

					} else {

						pd = ProgressDialog.show(context, "Loading", "Please wait...");
						// The device id is appended to the query as it is; the reply is handled by
						// getUserLoginHandler.
						RequestResponseService rrpronun = new RequestResponseService(getUserLoginHandler, context,( Constant.baseUrl+"getuserinfo.php?userid="+Constant.USER_ID+"&usertype=android"));
						Thread tt = new Thread(rrpronun);
						tt.start();

					}

				} else {
					Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e("error", e.toString());
				pd.dismiss();
			}
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
	}

	
	/**
	 * Handles the reply to setuser; it works like getUserLoginHandler but shows the server message
	 * in both outcomes.
	 */
	public Handler setUserHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				

				try {

					String response = Utility.convertStreamToString(RequestResponseService.inputStream);
					Log.e("response", response);
					JSONObject jObject = new JSONObject(response);
					String status=jObject.getString("status");
					String result = jObject.getString("message");

					Log.e("Status", status);
					// Status "0" shows the server's message and leaves the form open so the user
					// can change the input and submit again.
					if(status.trim().equalsIgnoreCase("0"))
					{
						Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
						pd.dismiss();
					}
					else
					{
					String userPreviousName = jObject.getString("username");
					Constant.userPoint=jObject.getString("userpoints");
					// Unlike the lookup reply, this reply stores the "reportertype" field as the
					// user status.
					Constant.userStatus=jObject.getString("reportertype");
					Constant.userEmail=jObject.getString("useremail");
					
					Constant.USER_NAME=userPreviousName;
					pd.dismiss();
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					isOnCreate=false;
					Intent iMainTabActivity = new Intent(context, HomeActivity.class);
					startActivity(iMainTabActivity);
					
			        pd.dismiss();
					}
				} catch (Exception e) {
					pd.dismiss();
					Log.e("error pro", e.toString());
				}
				break;
			}
		}
	};
	private void submitUserName() {
		try {
			try 
         {
				

				ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = mgr.getActiveNetworkInfo();
				if (netInfo != null) {
					if (netInfo.isConnectedOrConnecting() == false) {
						Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();

					} else {

				pd = ProgressDialog.show(context, "Loading", "Please wait...");
				// The name and email are URI-encoded, so for example "Ann Lee" is sent as
				// "Ann%20Lee" and an ampersand cannot split the query.
				RequestResponseService rrpronun = new RequestResponseService(setUserHandler, context,(Constant.baseUrl+"setuser.php?userid="+Constant.USER_ID+"&username="+Uri.encode(txtName.getText().toString().trim())+"&email="+Uri.encode(txtEmail.getText().toString().trim())+"&usertype=android"));
				
				Thread tt = new Thread(rrpronun);
				tt.start();

           }

        } else {
               Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();
           }
			} catch (Exception e) {
				Log.e("error", e.toString());
				pd.dismiss();
			}
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		// Saving on every stop keeps the preferences in step with Constant, which is what lets
		// onCreate skip the server next time.
		editor = app_preferences.edit();
		editor.putString("username", Constant.USER_NAME);
		editor.putString("useremail", Constant.userEmail);
		editor.putString("userpoint", Constant.userPoint);
		editor.putString("userstatus", Constant.userStatus);
		// The int is stored as text, so 1 becomes "1", which onCreate reads back as alert on.
		editor.putString("alert", ""+Constant.isAlertOn);
		editor.commit();
	}
}
