/*
 * Lets the user take a camera picture or pick one from the gallery, shows it, keeps it as JPEG
 * bytes in byteData, and posts those bytes as a multipart form to the accident endpoint, together
 * with ids and a comment taken from Constant. The select button opens a slide-in dialog; each of
 * its two choices clears the previous image and starts an activity for result. onActivityResult
 * then fills byteData, and the upload button proceeds only when byteData is non-null. The upload
 * runs on a background thread behind a progress dialog. It then returns to the UI thread to show
 * the server message, dismiss the dialog and finish.
 */
package com.pellalia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellalia.utility.Constant;
import com.pellalia.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAccidentImage extends Activity {

	/**
	 * Request codes that tell onActivityResult which source returned; the two values only need to
	 * differ.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337;
	private static final int ACTIVITY_SELECT_IMAGE = 1236;
	Button btnSelectImage;
	Button btnUploadImage;
	Context context;
	ImageView imgImage;
	private ProgressDialog pd = null;
	/**
	 * The JPEG to upload; null means nothing is ready, which the upload button checks.
	 */
	private byte[] byteData = null;
	private DefaultHttpClient mHttpClient;

	boolean isCaptured;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uploadimage);

		context = this;
		isCaptured = false;
		btnSelectImage = (Button)findViewById(R.id.btnSelectImage);
		btnUploadImage = (Button)findViewById(R.id.btnUploadImage);
		imgImage = (ImageView)findViewById(R.id.imgUploadedImage);
		btnSelectImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAlertToSelectCameraOrGellary();
				
			}
		});
		btnUploadImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without image bytes no request is made; a toast asks for a picture instead.
				if(byteData!=null){
					
					uploadImage(byteData);
				}else{
					Toast.makeText(context, "Please select image.", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
	}
	private void showAlertToSelectCameraOrGellary() {
		
		final Dialog dialog = new Dialog(UploadAccidentImage.this,R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		dialog.setContentView(R.layout.dialog_layout);
		Button btnCamera = (Button) dialog.findViewById(R.id.btnCameraFromDialog);
		Button btnGallery =(Button)dialog.findViewById(R.id.btnGalleryFromDialog);		
		btnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the old bytes and preview first means a cancelled capture leaves
				// nothing selected, so an earlier picture cannot be sent by mistake.
				byteData = null;
				imgImage.setImageDrawable(null);
				// With no output extra, the camera app returns a small bitmap in the result's
				// "data" extra, which onActivityResult reads.
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
				dialog.dismiss();

			}
		});
		btnGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				byteData = null;
				imgImage.setImageDrawable(null);
				// Picking from external image media yields a content URI whose DATA column gives
				// the file path read in onActivityResult.
				Intent galleryIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(galleryIntent, ACTIVITY_SELECT_IMAGE);
				dialog.dismiss();
			}
		});
		dialog.show();

	
	}
	
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * Scales to a fixed width of 200 px and keeps the aspect ratio: 640x480 gives ratio 0.75 and
	 * height 150, and both scale factors come to 200/640 = 150/480 = 0.3125, so the result is
	 * 200x150. Narrower images are scaled up the same way.
	 */
	public static Bitmap resizeBMP(Bitmap bmp) {
		int newWidth = 200;
		int oldWidth = bmp.getWidth();
		int oldHeight = bmp.getHeight();

		Log.e("111111111", "" + oldWidth + "      :     " + oldHeight);

		float ratio = (float) oldHeight / (float) oldWidth;

		float newHeight = newWidth * ratio;
		Log.e("222222", "      :     " + newHeight);

		float scaleWidth = ((float) newWidth) / oldWidth;
		float scaleHeight = newHeight / oldHeight;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// RECREATE THE NEW BITMAP
		Bitmap resizedBmp = Bitmap.createBitmap(bmp, 0, 0, oldWidth, oldHeight,
				matrix, false);

		return resizedBmp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled picker, match neither branch and leave
		// byteData null.
		if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {

			Bitmap photo = (Bitmap) data.getExtras().get("data");
			// The preview shows the bitmap as returned, while the uploaded bytes come from the 200
			// px wide copy compressed at JPEG quality 40.
			imgImage.setImageBitmap(photo);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo = resizeBMP(photo);
			photo.compress(Bitmap.CompressFormat.JPEG, 40, baos);
			Log.e("111111111", "111111111111");
			byteData = baos.toByteArray();
			Log.e("lenthhhh", "" + byteData.length);
		}else if (requestCode == ACTIVITY_SELECT_IMAGE && resultCode == RESULT_OK) {
			// The gallery image is decoded from the DATA column path at a width of 200 px or more,
			// not full size, and compressed at quality 40. A picture that can't be read leaves
			// nothing to upload.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// Only the first row is read, and the cursor is closed before the file is decoded.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String filePath = cursor.getString(columnIndex);
			cursor.close();
			Bitmap selectedImageBitmap = Utility.decodeFileAtWidth(filePath, 200);
			if (selectedImageBitmap == null)
				return;
	
			imgImage.setImageBitmap(selectedImageBitmap);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			selectedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
			Log.e("111111111", "111111111111");
			byteData = baos.toByteArray();
			Log.e("lenthhhh", "" + byteData.length);
		}
	}

	private class PhotoUploadResponseHandler implements ResponseHandler {

		@Override
		public Object handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpEntity r_entity = response.getEntity();
			String responseString = EntityUtils.toString(r_entity);
			Log.e("UPLOAD", responseString);

			try {
				JSONObject jObject = new JSONObject(responseString);
				String status = jObject.getString("status");
				Log.e("Status", status);

				String messageFromServer = jObject.getString("message");
				Log.e("messageFromServer", messageFromServer);

				
				Log.e("messageFromServer", messageFromServer);
				Toast.makeText(context, messageFromServer, Toast.LENGTH_LONG).show();
			} catch (JSONException e) {

				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * The parameter shadows the field, so the worker uploads exactly the array passed in even if
	 * the field is reset meanwhile. The progress dialog is shown on the UI thread before the
	 * worker starts and is dismissed on both outcomes.
	 */
	private void uploadImage(final byte[] byteData) {
		pd = ProgressDialog.show(this, "Uploading", "Please wait...");
		new Thread(new Runnable() {

			public void run() {
				try {
					HttpParams params = new BasicHttpParams();
					params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
							HttpVersion.HTTP_1_1);

					// A new client is built for each upload, with HTTP/1.1 set as the protocol
					// version.
					mHttpClient = new DefaultHttpClient(params);

					HttpPost httppost = new HttpPost(Constant.baseUrl
							+ "setincidentAccident.php");
					// Form parts are userid, routeid, roadid, incidentid and comment as text from
					// Constant, plus the JPEG as a file part named userfile with the file name
					// userfile.jpg.
					MultipartEntity entity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);

					entity.addPart("userid", new StringBody(Constant.USER_ID));
					entity.addPart("routeid",
							new StringBody(Constant.routeId));
					entity.addPart("roadid",
							new StringBody(Constant.roadId));
					Log.e("incidentId", Constant.incidentId);
					entity.addPart("incidentid", new StringBody(Constant.incidentId));
					entity.addPart("comment", new StringBody(Constant.comments));

					ByteArrayBody bin = new ByteArrayBody(byteData,
							"userfile.jpg");

					entity.addPart("userfile", bin);

					httppost.setEntity(entity);
					Log.e("2222222", "22222222222");
					HttpResponse response = mHttpClient.execute(httppost);
					BasicResponseHandler myHandler = new BasicResponseHandler();

					// BasicResponseHandler returns the body as a string and throws for a status of
					// 300 or above, which sends control to the catch below.
					String responseString = myHandler.handleResponse(response);
					Log.e("rEsPoNse", responseString);
					Log.e("333333333333333", "3333333333333");

					// The body must be JSON with status and message keys; bad JSON or a missing
					// key throws into the catch. The status text is only logged, so
					// isImageUploadedInServer is set once both keys parse, whatever the status
					// says.
					JSONObject jObject = new JSONObject(responseString);

					// retrieve the status

					String status = jObject.getString("status");
					Log.e("Status", status);

					// retrieve the message
					final String messageFromServer = jObject.getString("message");
					Log.e("messageFromServer", messageFromServer);

					Constant.isImageUploadedInServer = true;
					Log.e("messageFromServer", messageFromServer);
					
					// UI work is posted back because this runs on the worker thread; the toast is
					// shown before finish, so the server message stays visible over the previous
					// screen.
					UploadAccidentImage.this.runOnUiThread(new Runnable() {
						public void run() {
							// Toasts need the UI thread
							Toast.makeText(context, messageFromServer, Toast.LENGTH_LONG).show();
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							finish();
						}
					});

				} catch (Exception e) {
					// Every failure (network, HTTP status or JSON) ends here: no message is shown,
					// the upload flag keeps its value, and the dialog is dismissed and the
					// activity finished on the UI thread.
					e.printStackTrace();
					Log.e("ClientProtocolException : " + e, e.getMessage());

					UploadAccidentImage.this.runOnUiThread(new Runnable() {
						public void run() {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							finish();
						}
					});
				}
			}
		}).start();

	}
	
	protected void onActivityResult1(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
			btnUploadImage.setText("Back");
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo = resizeBMP(photo);
			photo.compress(Bitmap.CompressFormat.JPEG, 40, baos);
			imgImage.setImageBitmap(photo);
			Log.e("111111111", "111111111111");
			byte[] byteData = baos.toByteArray();
			Log.e("lenthhhh", "" + byteData.length);
			try {
				HttpParams params = new BasicHttpParams();
				params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
						HttpVersion.HTTP_1_1);

				mHttpClient = new DefaultHttpClient(params);

				HttpPost httppost = new HttpPost(Constant.baseUrl
						+ "setincidentAccident.php");
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				entity.addPart("userid", new StringBody(Constant.USER_ID));
				entity.addPart("routeid",
						new StringBody(Constant.routeId));
				entity.addPart("roadid",
						new StringBody(Constant.roadId));
				Log.e("incidentId", Constant.incidentId);
				entity.addPart("incidentid", new StringBody(Constant.incidentId));
				entity.addPart("comment", new StringBody(Constant.comments));

				ByteArrayBody bin = new ByteArrayBody(byteData, "userfile.jpg");
							
				entity.addPart("userfile", bin);

				httppost.setEntity(entity);
				Log.e("2222222", "22222222222");
				HttpResponse response = mHttpClient.execute(httppost);
				BasicResponseHandler myHandler = new BasicResponseHandler();

				String responseString = myHandler.handleResponse(response);
				Log.e("rEsPoNse", responseString);
				Log.e("333333333333333", "3333333333333");

				try {
					JSONObject jObject = new JSONObject(responseString);

					// retrieve the status

					String status = jObject.getString("status");
					Log.e("Status", status);

					// retrieve the message
					String messageFromServer = jObject.getString("message");
					Log.e("messageFromServer", messageFromServer);

					Constant.isImageUploadedInServer = true;
					Log.e("messageFromServer", messageFromServer);
					Toast.makeText(context, messageFromServer, Toast.LENGTH_LONG).show();
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (ClientProtocolException e) {
				Log.e("ClientProtocolException : " + e, e.getMessage());
			} catch (IOException e) {
				Log.e("IOException : " + e, e.getMessage());
			}

		}
		
	}
}
