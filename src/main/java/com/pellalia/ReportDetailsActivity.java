/*
 * Shows one traffic report on a screen without a title bar, filling five text views from the
 * launching intent's string extras "incident", "name", "time", "reporter" and "comments". The time
 * extra is passed through UtilitiesOfDate.getFormattedTime before it is shown. The map button
 * starts MapActivity with a plain intent that carries none of these values.
 */
package com.pellalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pellalia.utility.UtilitiesOfDate;

public class ReportDetailsActivity extends Activity {

	private TextView txtIncident,txtName,txtTime,txtReporter,txtComments;
	private Button btnMap=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, otherwise the window
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_details_screen);
		txtIncident=(TextView)findViewById(R.id.txtIncident);
		txtName=(TextView)findViewById(R.id.txtName);
		txtTime=(TextView)findViewById(R.id.txtTime);
		txtReporter=(TextView)findViewById(R.id.txtReporter);
		txtComments=(TextView)findViewById(R.id.txtComments);
		btnMap=(Button)findViewById(R.id.btnMap);
		
		txtIncident.setText(getIntent().getStringExtra("incident"));
		txtName.setText(getIntent().getStringExtra("name"));
		txtTime.setText(UtilitiesOfDate.getFormattedTime(getIntent().getStringExtra("time")));
		txtReporter.setText(getIntent().getStringExtra("reporter"));
		txtComments.setText(getIntent().getStringExtra("comments"));
		
		btnMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ReportDetailsActivity.this.startActivity(new Intent(ReportDetailsActivity.this, MapActivity.class));
			}
		});
	}

}
