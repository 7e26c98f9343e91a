/*
 * Shows and edits the user's profile settings: name, email, push-alert toggle, chosen roads and
 * profile picture. On creation it starts loading the remote picture and, when a network is up,
 * fetches the user's record on a worker thread. getUserInfoHandler parses that JSON into Constant
 * fields, the road lists, the spinner selection and the selected-road list. The selection buttons
 * and LoadTheListAgain rebuild selectedRoadArrayList and roadCount, which the static
 * EfficientAdapter reads. Submit checks the input and turns the chosen names into a comma-joined
 * id string, then sends it either as a multipart POST with the picture or as a GET answered
 * through submitHandler.
 */
package com.pellalia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.pellalia.utility.Constant;
import com.pellalia.utility.DrawableManagerImageView;
import com.pellalia.utility.MultiSelectSpinner;
import com.pellalia.utility.RequestResponseService;
import com.pellalia.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity {
	/**
	 * Static so the static LoadTheListAgain and EfficientAdapter can reach it; onCreate sets it to
	 * the latest created activity.
	 */
	static Context context = null;
	
	/**
	 * Set in onCreate and never cleared here, so getInstance returns the most recently created
	 * screen, or null before the first one.
	 */
	private static SettingsActivity instance = null;
	public static SettingsActivity getInstance() {
		return instance;
	}

	ImageView imgProfileImage;
	Button btnChangeImage, btnSubmit, btnSelectAll, btnDeselectAll;
	EditText txtName, txtEmail; 
	ToggleButton btnAlert;
	/**
	 * Static, like lstSelectedRoads below, so that the static LoadTheListAgain can use them.
	 */
	static MultiSelectSpinner spnRoads;
	static ListView lstSelectedRoads;
	TextView txtPoints, txtStatus, txtPosition;
	
	/**
	 * Parallel lists filled from the server's roadlist: index i of the name list matches index i
	 * of the id list, which is how chosen names are mapped back to ids on submit.
	 */
	ArrayList<String> roadNamelist = new ArrayList<String>();
	ArrayList<String> roadIDlist = new ArrayList<String>();
	
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
	 */
	private static final int CAMERA_PIC_REQUEST = 1110;
	private static final int ACTIVITY_SELECT_IMAGE = 2236;
	/**
	 * JPEG bytes of the newly chosen picture at quality 40; read only by submitWithImage, and
	 * meaningful only while isImageChanged is true.
	 */
	private byte[] byteData;
	private boolean isImageChanged = false;
	
	/**
	 * Names (not ids) of the roads shown in lstSelectedRoads; replaced by a new list on every
	 * rebuild rather than cleared.
	 */
	private static ArrayList<String> selectedRoadArrayList = new ArrayList<String>();
	/**
	 * Row count the adapter reports; always set to selectedRoadArrayList.size() just before a new
	 * adapter is attached, so getView stays within the list.
	 */
	private static int roadCount = 0;
	DrawableManagerImageView drawableManager;	
	
	/**
	 * Shared by both network calls; each handler dismisses it when its reply arrives.
	 */
	ProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.settingslayout);

		context = this;
		instance = this;
		// Submitting a new picture posts it on the main thread, as the other screens allow.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
				
		//initializing control objects//
		spnRoads = (MultiSelectSpinner) findViewById(R.id.spnSelectRoads);
		imgProfileImage = (ImageView) findViewById(R.id.imvProfile);
		btnChangeImage = (Button) findViewById(R.id.btnChangeImage);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnAlert = (ToggleButton) findViewById(R.id.tglAlert);
		btnSelectAll	= (Button) findViewById(R.id.btnSelectAll);
		btnDeselectAll	= (Button) findViewById(R.id.btnDeselectAll);
		lstSelectedRoads = (ListView) findViewById(R.id.lstSelectedLoadListFromSettings);
		txtPoints = (TextView) findViewById(R.id.txtPoints);
		txtStatus = (TextView) findViewById(R.id.txtStatus);
		txtPosition = (TextView) findViewById(R.id.txtPosition);
		// The position row stays hidden unless the server later returns a position other than
		// empty or "0".
		findViewById(R.id.lnrPosition).setVisibility(View.GONE);
		
		txtName = (EditText) findViewById(R.id.edtName);
		txtEmail = (EditText) findViewById(R.id.edtEmail);
		
		btnChangeImage.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				showAlertToSelectCameraOrGellary();
			}
		});		
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				submitSettingsData();
			}
		});
		
		btnSelectAll.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				selectAllItemInSpinnerAndList();
			}
		});
		
		btnDeselectAll.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				deselectAllItemInSpinnerAndList();
			}
		});
		
		btnAlert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				if (btnAlert.isChecked())
					Toast.makeText(context, "Alert on", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "Alert off", Toast.LENGTH_SHORT).show();
			}
		});
		
		// The picture URL uses Constant.imageType as it stands now, before getUserInformations
		// replaces it with the server's value.
		drawProfilePicture();
		getUserInformations();
	}
	
	/**
	 * Marks every loaded road as chosen in the spinner and copies all names into the selected
	 * list; with no roads loaded both stay empty and the list shows no rows.
	 */
	private void selectAllItemInSpinnerAndList()
	{
		int length = roadNamelist.size();
		   
	    final String[] items = new String[length];
	    final boolean [] selections =new boolean [length];
	    for(int i=0;i<roadNamelist.size();i++)
	    {
	    	items[i] = roadNamelist.get(i).toString();
	        selections[i]=true;
	    }
	    spnRoads.setItems(items, selections);
	    selectedRoadArrayList = new ArrayList<String>();
	    for(int i=0;i<roadNamelist.size();i++)
		{
		    selectedRoadArrayList.add(roadNamelist.get(i));
		}
		roadCount = selectedRoadArrayList.size();
		lstSelectedRoads.setAdapter(new EfficientAdapter(context));
	}
	
	/**
	 * Clears every tick in the spinner but keeps all names as items, and empties the selected list
	 * so the list view shows zero rows.
	 */
	private void deselectAllItemInSpinnerAndList()
	{
		int length = roadNamelist.size();
		   
	    final String[] items = new String[length];
	    final boolean [] selections =new boolean [length];
	    for(int i=0;i<length;i++)
	    {
	    	items[i] = roadNamelist.get(i).toString();
	        selections[i]=false;
	    }
	    spnRoads.setItems(items, selections);
	    selectedRoadArrayList = new ArrayList<String>();
		roadCount = selectedRoadArrayList.size();
		lstSelectedRoads.setAdapter(new EfficientAdapter(context));
	}
	
	/**
	 * Starts an asynchronous load from imageUrl + user id + "." + imageType, e.g. id "abc" with
	 * type "jpg" gives "<imageUrl>abc.jpg"; an error while starting the fetch is only logged.
	 */
	private void drawProfilePicture()
	{
		try
		{
			drawableManager = new DrawableManagerImageView(context);
			drawableManager.fetchDrawableOnThread(Constant.imageUrl + Constant.USER_ID + "." + Constant.imageType, imgProfileImage);		
		}
		catch(Exception e)
		{
			Log.e("Error", e.toString());
		}
	}
	/**
	 * Resolves the user id, then calls getuserinfo on a new thread only when the active network is
	 * connected or connecting; the reply comes back through getUserInfoHandler. With no network
	 * only a toast appears and the fields stay empty.
	 */
	private void getUserInformations()
	{		
		try{
			TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without a device id the id that login found stays.
			if (tManager.getDeviceId() != null)
				Constant.USER_ID = tManager.getDeviceId();
			Log.e("Login", Constant.USER_ID);									

			ConnectivityManager mgr = (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE); 
			NetworkInfo netInfo = mgr.getActiveNetworkInfo();

			if (netInfo != null) 
			{ 
				if(netInfo.isConnectedOrConnecting()) 
				{ 						
					// Shown before the thread starts, so getUserInfoHandler always has a dialog to
					// dismiss.
					pd = ProgressDialog.show(context, "Loading", "Please wait...");

					RequestResponseService rrpronun = new RequestResponseService(getUserInfoHandler, context, Constant.baseUrl + "getuserinfo.php?userid=" + Constant.USER_ID + "&usertype=android&deviceid=" + Constant.DEVICE_ID);	
					
					Thread tt = new Thread(rrpronun);
					tt.start();
				}
				else
				{
					Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();
				} 
			}
			else
			{
				Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e){
			// The exception can come before the dialog was created, hence the null check.
			if (pd != null)
				pd.dismiss();
		}	
	}
	
	
	/**
	 * Handles the request's completion; only what == 0 is acted on. A missing JSON key or a parse
	 * error drops to the catch, which dismisses the dialog and leaves the screen partly filled.
	 */
	public Handler getUserInfoHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) 
			{
			case 0:
				try
				{
					// The reply body is read from the static RequestResponseService.inputStream,
					// not from msg.
					String response = Utility.convertStreamToString(RequestResponseService.inputStream);						
					Log.e("response", response);                        

					JSONObject jObject = new JSONObject(response);
					String status = jObject.getString("status");
					Log.e("Status", status);
					
					Constant.USER_NAME = jObject.getString("username");
					Constant.userEmail = jObject.getString("useremail");
					Constant.userPoint = jObject.getString("userpoints");
					Constant.userStatus = jObject.getString("reportedby");
					String position = jObject.getString("position");
					Constant.imageType = jObject.getString("imagetype");
					
					Constant.roadListString = jObject.getString("selectedroads");
					String alertSituation = jObject.getString("pushalert");
					// Only the string "1", in any case, turns alerts on; any other value counts as
					// off.
					if(alertSituation.equalsIgnoreCase("1"))
						Constant.isAlertOn = 1;
					else
						Constant.isAlertOn = 0;
					
					if(Constant.isAlertOn == 1)
						btnAlert.setChecked(true);
					else
						btnAlert.setChecked(false);
					
					txtEmail.setText(Constant.userEmail);
					txtName.setText(Constant.USER_NAME);
															
					txtPoints.setText(Constant.userPoint);					
					txtStatus.setText(Constant.userStatus);
					
					if(!position.equals("") && !position.equals("0"))
					{
						findViewById(R.id.lnrPosition).setVisibility(View.VISIBLE);
						txtPosition.setText(position);
					}
					
					JSONArray itineraries = jObject.getJSONArray("roadlist");
					int length = itineraries.length();
					Log.e("length", length+"");
					// Both lists are cleared first so names and ids stay aligned by index when the
					// info is loaded again.
					roadIDlist.clear();
					roadNamelist.clear();
					for (int i = 0; i < length; i++) 
					{
						JSONObject json_data = itineraries.getJSONObject(i);
						
						String name = json_data.getString("name");
						String id = json_data.getString("id");
						roadIDlist.add(id);
						roadNamelist.add(name);
					}
					
					selectedRoadArrayList = new ArrayList<String>();
					// selectedroads is a comma-separated id list. With "3,7" and roadlist ids
					// 3,5,7 named A,B,C, the loops below give flags {true,false,true} and the
					// selected list [A, C]. An empty string splits into one empty entry, which
					// matches no non-empty id.
					String[] listOfRoadId = Constant.roadListString.trim().split(",");
					Log.e("Size of selec", listOfRoadId.length +"");
					String[] listOfRoad = new String[listOfRoadId.length];
					int ind=0;
					boolean [] isSelected = new boolean [length];
					
					for(int f=0;f<roadIDlist.size();f++)
					{
						isSelected[f] = false;
					}
					for(int j=0;j<roadIDlist.size();j++)
					{
						for(int k=0;k<listOfRoadId.length;k++)
						{
							// Ids are compared ignoring case.
							if(listOfRoadId[k].equalsIgnoreCase(roadIDlist.get(j).toString()))
							{
								listOfRoad[ind] = roadNamelist.get(j).toString();
								ind++;
								selectedRoadArrayList.add(roadNamelist.get(j).toString());
								isSelected[j] = true;
							}
						}						
					}
					Log.e("See", listOfRoad.length+"");
					// Dismissed here once parsing has got this far; on any earlier failure the
					// catch dismisses it instead.
					pd.dismiss();					
					String[] items = new String[length];
					for(int t=0;t<length;t++)
					{
						items[t] = roadNamelist.get(t).toString();
					}
					// Items and flags are both indexed like roadNamelist, so spinner position i is
					// road i.
					spnRoads.setItems(items, isSelected );
					roadCount = selectedRoadArrayList.size();
					lstSelectedRoads.setAdapter(new EfficientAdapter(context));
				}
				catch(Exception e)
				{
					pd.dismiss();
					Log.e("error pro", e.toString());				
				}					
				break;	
			default:
				break;
			}
		}
	};
	
	/**
	 * Checks name, then email, and stops at the first empty one with a toast. An empty road choice
	 * only warns and still returns true, because submit then sends every road id.
	 */
	private boolean isAllRequiredDataGiven()
	{
		boolean isOkay = false;
		
		if(txtName.getText().toString().trim().length()== 0 )
		{
			Toast.makeText(context, "Please Enter Name.", Toast.LENGTH_SHORT).show();
		}
		else if (txtEmail.getText().toString().trim().length() == 0)
		{
			Toast.makeText(context, "Please Enter Email.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			List<String> roadList = spnRoads.getSelectedStrings();	
			if(roadList.size()==0)
			{
				Toast.makeText(context, "You didnt select any road. All roads data will be available for you.", Toast.LENGTH_SHORT).show();
			}
			isOkay = true;
		}
		return isOkay;
	}
	
	/**
	 * Rebuilds the selected-road list from the spinner's current choice and attaches a new
	 * adapter; being static, it works only after onCreate has set spnRoads, lstSelectedRoads and
	 * context.
	 */
	public static void LoadTheListAgain()
	{
		List<String> roadList = spnRoads.getSelectedStrings();
		selectedRoadArrayList = new ArrayList<String>();
		for(int kl=0;kl<roadList.size();kl++)
		{
			selectedRoadArrayList.add(roadList.get(kl).toString());
		}
		roadCount = selectedRoadArrayList.size();
		lstSelectedRoads.setAdapter(new EfficientAdapter(context));
	}
	
	/**
	 * Stores name, email and alert state in Constant, builds the id string from the spinner
	 * choice, saves it to Constant and the local database, then submits with or without the
	 * picture.
	 */
	private void submitSettingsData()
	{
		
		if(!isAllRequiredDataGiven())
		{
			Log.e("Settings", "Required data not found");
		}						
		else
		{
			String roadNameString = "";	
			Constant.USER_NAME = txtName.getText().toString().trim();
			Constant.userEmail = txtEmail.getText().toString().trim();
			
			if(btnAlert.isChecked())
			{
				Constant.isAlertOn = 1;
				Log.e("Alert", Constant.isAlertOn +"");
			}
			else
			{
				Constant.isAlertOn = 0;
				Log.e("Alert", Constant.isAlertOn +"");
			}
			
			List<String> roadList = spnRoads.getSelectedStrings();
			Log.e("Leng", roadList.size()+"");
			// No road chosen sends every loaded id, e.g. ids 3,5,7 give "3,5,7,".
			if(roadList.size()==0)
			{
				for(int j=0;j<roadIDlist.size();j++)
				{
					roadNameString = roadNameString + roadIDlist.get(j).toString() +",";
				}
			}
			else
			{
				// Each chosen name is matched ignoring case against every loaded name; ids follow
				// the spinner's selection order, and a name shared by two roads yields both ids.
				for(int i=0;i<roadList.size();i++)
				{
					for(int j=0;j<roadIDlist.size();j++)
					{
						if(roadList.get(i).toString().equalsIgnoreCase(roadNamelist.get(j).toString()))
						{
							roadNameString = roadNameString + roadIDlist.get(j).toString() +",";
						}
					}
				}
			}
			// Drops the trailing comma, e.g. "3,7," becomes "3,7"; an empty string (no roads
			// loaded) is left as it is.
			if(roadNameString.length()>0)
			{
				roadNameString = roadNameString.substring(0, roadNameString.length()-1);
			}
			Log.e("roadNamg", roadNameString);
			Constant.roadListString = roadNameString;
			// The local database receives the new selection before the server call, so it keeps it
			// whatever the server replies.
			Constant.DB.updateAllRoadSelection(roadNameString);
			Log.e("isImageChanged", isImageChanged +"");
			// submitWithImage reads the roads from Constant.roadListString set above, while
			// submitWithoutImage takes the string as a parameter.
			if(isImageChanged)
			{	
				submitWithImage();
			}
			else
			{				
				submitWithoutImage(roadNameString);
			}
		}
	}
	
	/**
	 * Offers camera or gallery in a dialog. Each button starts an activity for result under its
	 * own request code and closes the dialog, and onActivityResult takes the reply.
	 */
	private void showAlertToSelectCameraOrGellary()
	{
		
		final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_layout);
		
		Button btnCamera	= (Button)dialog.findViewById(R.id.btnCameraFromDialog);
		Button btnGallery	= (Button)dialog.findViewById(R.id.btnGalleryFromDialog);

		btnCamera.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE); 
				startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST); 
				dialog.dismiss();
			}
		});		
		
		
		btnGallery.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK , android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);				
				startActivityForResult(galleryIntent, ACTIVITY_SELECT_IMAGE);
				dialog.dismiss();
			}
		});		
		dialog.show();
	}
	
	/**
	 * Sends all settings plus byteData as a multipart POST on the calling thread, as the thread
	 * policy set in onCreate permits. The reply's message is toasted; status "1" deletes AQuery's
	 * cached copy of the profile picture and closes the screen. Network errors are only logged.
	 */
	private void submitWithImage()
	{
        try {
		    HttpParams params = new BasicHttpParams();
		    params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		    mHttpClient = new DefaultHttpClient(params);
		    HttpPost httppost = new HttpPost(Constant.baseUrl +"settingswithimage.php");
		    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);	
		    multipartEntity.addPart("userid", new StringBody(Constant.USER_ID));
		    multipartEntity.addPart("username", new StringBody(Constant.USER_NAME));	
		    multipartEntity.addPart("usertype", new StringBody("android"));
		    multipartEntity.addPart("useremail", new StringBody(Constant.userEmail));
		    multipartEntity.addPart("pushalert", new StringBody(Constant.isAlertOn +""));
		    multipartEntity.addPart("roads", new StringBody(Constant.roadListString));	  
		    multipartEntity.addPart("deviceid", new StringBody(Constant.DEVICE_ID));	
		    ByteArrayBody bin = new ByteArrayBody(byteData, "imagefile.jpg");
		    multipartEntity.addPart("imagefile", bin);
		            
		    httppost.setEntity(multipartEntity);

		    Log.e("2222222", "22222222222");
		            
		    HttpResponse response = mHttpClient.execute(httppost);
		    BasicResponseHandler myHandler = new BasicResponseHandler();
		    String responseString = myHandler.handleResponse(response);	   
		    
		    Log.e("rEsPoNse", responseString);
		    
		    Log.e("333333333333333", "3333333333333");
		    // Reset as soon as a reply is read, before its status is checked, so after a rejected
		    // upload the next submit goes without an image unless a picture is chosen again.
		    isImageChanged = false;
        	try
    		{
				JSONObject jObject = new JSONObject(responseString);
				String status = jObject.getString("status");
	    	    Log.e("Status", status);
	    	    
	    	    String messageFromServer = jObject.getString("message");
	    	    Log.e("messageFromServer", messageFromServer);
	    	    Toast.makeText(context, messageFromServer, Toast.LENGTH_LONG).show();
	    	    if(status.equalsIgnoreCase("1"))
	    	    {
	    	    	try {
	        			AQuery aQuery = new AQuery(context);
	        				
	    				// Deleting the cached file makes the next load fetch the new picture
	    				// instead of the old cached one.
	    				File f = aQuery.getCachedFile("http://media.example/admin/uploads/profileimage/"+Constant.USER_ID+ ".jpg");
	    				if (f.exists()) {
	    					f.delete();
	    				}
	    			} catch (Exception ex) {
	    				ex.printStackTrace();
	    			}
	    	    	finish();
	    	    }
        	}
        	 catch (JSONException jsonException) {
 				jsonException.printStackTrace();
 			}	
        } catch (ClientProtocolException e) {
            Log.e("ClientProtocolException : " + e, e.getMessage());
        } catch (IOException e) {
            Log.e("IOException : " + e, e.getMessage());
        }
		
	}
	
	/**
	 * Repeats the device-id lookup, then builds a GET URL where name and email are URI-encoded and
	 * the roads string is sent as given. The request runs on a new thread and submitHandler
	 * receives the reply.
	 */
	private void submitWithoutImage(String roadString)
	{
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tManager.getDeviceId() != null)
			Constant.USER_ID = tManager.getDeviceId();
		Log.e("Login", Constant.USER_ID);
		
		String url = Constant.baseUrl + "settingswithoutimage.php?userid=" + Constant.USER_ID + "&username=" + Uri.encode(Constant.USER_NAME) + "&usertype=android&useremail=" + Uri.encode(Constant.userEmail) + "&pushalert=" + Constant.isAlertOn + "&roads=" + roadString + "&deviceid=" + Constant.DEVICE_ID;
		
		try{
			ConnectivityManager mgr = (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE); 
			NetworkInfo netInfo = mgr.getActiveNetworkInfo();

			if (netInfo != null) 
			{ 
				if(netInfo.isConnectedOrConnecting()) 
				{ 						
					pd = ProgressDialog.show(context, "Loading", "Please wait...");				

					RequestResponseService rrpronun = new RequestResponseService(submitHandler, context, url);	
					Thread tt = new Thread(rrpronun);
					tt.start();
				}
				else
				{
					Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();
				} 
			}
			else
			{
				Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e){
			pd.dismiss();
		}		
	}
	
	
	/**
	 * Both branches compress the picture to JPEG at quality 40, show it as the image view's
	 * background and keep the bytes for submit; a cancelled or other result changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  

		if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK)
		{  
			// The camera intent is given no output file, so the result carries only the small
			// bitmap in the "data" extra.
			Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
			 ByteArrayOutputStream bs = new ByteArrayOutputStream();      
		     thumbnail.compress(Bitmap.CompressFormat.JPEG, 40, bs);   
		     
		     imgProfileImage.setBackgroundDrawable(new BitmapDrawable(thumbnail));						  
			 Log.e("111111111", "111111111111");
		     byteData = bs.toByteArray();
			 Log.e("lenthhhh", byteData.length +"");
		     isImageChanged = true;
		    	     
		} 
		else if (requestCode == ACTIVITY_SELECT_IMAGE && resultCode == Activity.RESULT_OK)
		{	
			// The gallery's content URI is resolved to a file path through the MediaStore DATA
			// column before decoding.
			Uri selectedImage = data.getData();

			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			
			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			cursor.moveToFirst();
 
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String filePath = cursor.getString(columnIndex);
			cursor.close();

			// Decoded at a width of 200 px or more, not full size; a picture that can't be read
			// leaves the profile picture as it was.
			Bitmap thumbnail = Utility.decodeFileAtWidth(filePath, 200);
			if (thumbnail == null)
				return;

			ByteArrayOutputStream bs = new ByteArrayOutputStream();      
		    thumbnail.compress(Bitmap.CompressFormat.JPEG, 40, bs);   
		     
		    imgProfileImage.setBackgroundDrawable(new BitmapDrawable(thumbnail));						  
		    Log.e("111111111", "111111111111");
		    byteData = bs.toByteArray();
			Log.e("lenthhhh", byteData.length +"");
		    isImageChanged = true;
		}
		
	}	
	/**
	 * Created anew for each image upload in submitWithImage.
	 */
	private DefaultHttpClient mHttpClient;

	/**
	 * Like getUserInfoHandler, acts only on what == 0. The server message is always toasted;
	 * status "1" closes the screen, and any other status keeps the user here to change the input.
	 */
	public Handler submitHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) 
			{
			case 0:					
				try
				{					
					String response = Utility.convertStreamToString(RequestResponseService.inputStream);						
					Log.e("response", response);                        

					JSONObject jObject = new JSONObject(response);
					String status = jObject.getString("status");
					Log.e("Status", status);
					
					String message = jObject.getString("message");
					
					pd.dismiss();
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					if(status.equalsIgnoreCase("1"))
					{
						finish();
					}
				}
				catch(Exception e)
				{
					pd.dismiss();
					Log.e("error pro", e.toString());		
				}					
				break;	
			default:
				break;
			}
		}
	};
	
	/**
	 * Lists selectedRoadArrayList with roadCount rows; being static, it reads the activity's
	 * static fields rather than an instance.
	 */
	private static class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Must match selectedRoadArrayList.size(); every caller sets both together before
			// attaching a new adapter.
			return roadCount;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the road name.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// Reuses recycled rows and keeps the text view in the row's tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.roadlistlayout, null);
				holder = new ViewHolder();
				holder.txtName = (TextView) convertView
						.findViewById(R.id.lblSelectedRoadNameFromSettingsList);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtName.setText(selectedRoadArrayList.get(position));
			
			return convertView;
		}

		static class ViewHolder {
			TextView txtName;
		}
	}
}
