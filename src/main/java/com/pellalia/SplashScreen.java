/*
 * Shows a splash layout, makes sure the shared database in Constant.DB is open, and after five
 * seconds opens the login screen and closes itself.
 */
package com.pellalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.pellalia.data.DBHelper;
import com.pellalia.utility.Constant;

public class SplashScreen extends Activity {

	// Timing is set to 5 seconds
	private static final long SPLASHTIME = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);

		try {
			// An open helper is reused, and a failed open is only printed, so the splash still
			// moves on.
			if (Constant.DB == null || !Constant.DB.isOpen()) {
				Constant.DB = new DBHelper(getApplicationContext());
				Constant.DB.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(SplashScreen.this,
						UserLoginActivity.class));
				finish();
			}
		}, SPLASHTIME);
	}

	@Override
	public void onBackPressed() {
		// Ending the process here also drops the pending delayed start of the login screen.
		System.exit(0);
		super.onBackPressed();
	}
}
