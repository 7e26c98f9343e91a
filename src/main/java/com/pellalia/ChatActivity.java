/*
 * Shows a shared chat feed inside the ChatActivityGroup tab, lets the user post to it, and can
 * repost a sent message to Twitter. On every resume it asks the server for all messages through
 * RequestResponseService, and the reply reaches getMessageHandler1, which rebuilds the list.
 * Sending first runs a reverse-geocode lookup on a worker thread and shows the message locally at
 * once. It then calls the server, whose reply reaches sendMessageHandler; that handler refreshes
 * the feed and, when the Twitter box is checked, opens the share dialog with the text held in
 * msgChat. The progress dialog pd is shared by the load and send paths.
 */
package com.pellalia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.codegoogle.twitterandroid.TwitterApp;
import com.codegoogle.twitterandroid.TwitterAuthListener;
import com.pellalia.staticclass.ChatMessage;
import com.pellalia.utility.AlertDialogManager;
import com.pellalia.utility.ChatListAdapter;
import com.pellalia.utility.Constant;
import com.pellalia.utility.RequestResponseService;
import com.pellalia.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends Activity {
	Context context;
	/**
	 * Set in onCreate and never cleared, so getInstance returns null only before the first
	 * onCreate and afterwards returns the newest instance.
	 */
	private static ChatActivity instance = null;
	ProgressDialog pd;
	EditText text;
	ListView list;
	Button btnSend;
	ArrayList<ChatMessage> messages;
	ChatListAdapter adapter;
	/**
	 * Read from Constant once, when this activity object is constructed; later changes to
	 * Constant.USER_ID are not seen by this instance.
	 */
	String myUserID = Constant.USER_ID;
	String myName = Constant.USER_NAME;
	/**
	 * Count of results in the latest server reply, written by both handlers.
	 */
	int length;
	CheckBox chkTwitter;
	Button btnTwitter, btnInfo;
	private TwitterApp twitter;
	/**
	 * Text saved by Share so the auth listener's onComplete can post it once authorize finishes.
	 */
	private String msgTwitter = "";
	/**
	 * Trimmed text of the message being sent; the worker thread and sendMessageHandler both read
	 * it, and it is cleared only after a send reply parses.
	 */
	private String msgChat = "";
	private AlertDialogManager alert = new AlertDialogManager();
	private SharedPreferences sharedPref;

	public static ChatActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_mesenger);
		context = this;
		instance = this;
		// Allows the blocking network calls made on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		list = (ListView) findViewById(R.id.lstChat);
		text = (EditText) findViewById(R.id.edtChat);
		chkTwitter = (CheckBox) findViewById(R.id.chkTwitter);
		text.setFocusable(true);
		text.setFocusableInTouchMode(true);
		sharedPref = getPreferences(MODE_PRIVATE);
	// Defaults to checked when the preference has never been saved; the checkbox listener below
	// writes it on every click.
	chkTwitter.setChecked(sharedPref.getBoolean("twitter_post", true));
        
     twitter = new TwitterApp(getParent(),
				"YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");
		// onError shows a toast, logs and resets the token; onComplete posts msgTwitter, which
		// Share saves before calling authorize.
		twitter.setListener(new TwitterAuthListener() {

			@Override
			public void onError(String message) {
				Toast.makeText(getParent(), "Login Failed",
						Toast.LENGTH_LONG).show();
				Log.e("TWITTER", message);
				twitter.resetAccessToken();

			}

			@Override
			public void onComplete(String message) {
				tweetWithValidAuth(twitter, msgTwitter);

			}
		});

		btnTwitter = (Button) findViewById(R.id.btnTwitter);
		btnTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showTwitterShareDialog("");

			}
		});
		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ShowInfoDialog();

			}
		});

		btnSend = (Button) findViewById(R.id.btnSend);

		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whitespace-only input trims to empty and is ignored with no dialog.
				msgChat = text.getText().toString().trim();
				if (msgChat.length() > 0) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
					pd = ProgressDialog.show(getParent(), "Chat",
							"Please wait...");
					// The geocode lookup is a blocking HTTP call, so it runs off the UI thread;
					// list and view changes are handed back with runOnUiThread.
					new Thread(new Runnable() {

						public void run() {
							try {
								final String location = getAddressFromLatLong();
								final String urlComment = URLEncoder.encode(
										msgChat, "UTF-8");
								runOnUiThread(new Runnable() {
									public void run() {

										// The message is shown before the server confirms it, with
										// an empty id and the looked-up location; the refresh
										// after a successful send replaces the whole list.
										addNewMessage(new ChatMessage(
												msgChat, myName,
												getCurrentDateTime(), myUserID,
												true, "", false, "", myUserID,
												location));
										sendMessages(urlComment, location);
										text.setText("");
									}
								});
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						};
					}).start();

				}
			}
		});
		chkTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor1 = sharedPref.edit();
				editor1.putBoolean("twitter_post", chkTwitter.isChecked());
				// commit writes synchronously, so the value is stored before this listener
				// returns.
				editor1.commit();
				
			}
		});

	}

	private void showTwitterShareDialog(String msgText) {

		// Over 125 chars is cut to 122 plus "..." (125), and the 15-char " #pellaLia" brings
		// it to at most 140, the limit the Share button enforces. Exactly 125 is kept whole.
		if (msgText.length() > 125) {
			// Example: a 200-character message keeps its first 122 characters, gains "..." for
			// 125, then the 10-character " #pellaLia" tag for 135.
			msgText = msgText.substring(0, 122);
			msgText = msgText + "...";
		}
		msgText = msgText + " #pellaLia";
		final Dialog dialog = new Dialog(getParent(), R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.twitter_dialog_layout);
		Button btnShare = (Button) dialog.findViewById(R.id.btnShare);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		final EditText edtMessage = (EditText) dialog
				.findViewById(R.id.edtMessage);
		// trim drops the leading space when msgText was empty, so the Twitter button's empty call
		// starts the box with just "#pellaLia".
		edtMessage.setText(msgText.trim());
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The 140 check counts the untrimmed text, while the empty check and the saved
				// msgTwitter use the trimmed text.
				if (edtMessage.getText().toString().trim().equals("")) {
					alert.showAlertDialog(getParent(), "Twitter Error",
							"Cannot post empty message", false);
				} else if (edtMessage.getText().length() > 140) {
					alert.showAlertDialog(getParent(), "Twitter Error",
							"Status message should be less than 140 characters",
							false);
				} else {
					msgTwitter = edtMessage.getText().toString().trim();
					twitter.resetAccessToken();
					// With a token the post goes out now; otherwise authorize runs and the
					// listener's onComplete posts msgTwitter.
					if (twitter.hasAccessToken() == true) {
						tweetWithValidAuth(twitter, msgTwitter);
					} else
						twitter.authorize();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtMessage.getWindowToken(), 0);
				// The dialog closes on every Share tap, including after an error alert, so
				// retrying means reopening it.
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtMessage.getWindowToken(), 0);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	private void tweetWithValidAuth(TwitterApp twitter, String message) {
		try {

			twitter.updateStatus(message);
			Toast.makeText(ChatActivity.this, "Posted Successfully",
					Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			// Only failures whose message contains "duplicate" get a toast; other errors are only
			// printed.
			if (e.getMessage() != null && e.getMessage().contains("duplicate"))
				Toast.makeText(ChatActivity.this,
						"Post failed because of duplicate message.",
						Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		// Runs after both success and failure.
		twitter.resetAccessToken();
	}

	private void ShowInfoDialog(){
		Dialog dialog = new Dialog(getParent(),R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.infolayout);
		dialog.show();
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e("Chat Activity", "onResume");
		// The list and adapter are rebuilt on every resume. The progress dialog is closed by
		// getMessageHandler1, or by getAllMessages1 when there is no network.
		messages = new ArrayList<ChatMessage>();
		// getParent() is the ChatActivityGroup that started this activity through its
		// LocalActivityManager.
		adapter = new ChatListAdapter(context, messages, getParent());
		list.setAdapter(adapter);
		pd = ProgressDialog.show(getParent(), "Getting Messages",
				"Please wait...");
		getAllMessages1();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("Chat Activity", "onPause");
	}

	String getCurrentDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A new formatter per call; output is 19 characters for four-digit years, on a 24-hour
		// clock, in the device's default time zone.
		return sdf.format(new Date());
	}

	public void sendMessage(View v) {

	}

	void addNewMessage(ChatMessage m) {
		messages.add(m);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest entry; the list and adapter share the messages list built in
		// onResume.
		list.setSelection(messages.size() - 1);
	}

	/**
	 * Reverse-geocodes Constant.LATITUDE and LONGITUDE with a blocking HTTP GET and returns "" on
	 * any failure or when the first result has no address_components.
	 */
	private String getAddressFromLatLong() {
		String address = "";
		try {
			String url = "http://maps.googleapis.com/maps/api/geocode/json?"
					+ "latlng=" + Constant.LATITUDE + "," + Constant.LONGITUDE
					+ "&sensor=true";
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			HttpResponse response = httpclient.execute(httpget);
			String res = EntityUtils.toString(response.getEntity());
			httpclient.getConnectionManager().shutdown();
			if (res != null && !res.equalsIgnoreCase("")) {
				JSONObject jObject = new JSONObject(res);
				JSONArray jArray = jObject.getJSONArray("results");
				if (jArray.length() > 0
						&& jArray.getJSONObject(0).has(
								"address_components")) {
					JSONArray jArrayAdd = jArray.getJSONObject(0)
							.getJSONArray("address_components");
					// With three or more components the second and third are joined, so A,B,C,D
					// gives "B,C"; exactly two gives "A,B"; one gives "A". An empty component
					// array makes getJSONObject(0) throw, and the catch returns "".
					if (jArrayAdd.length() > 2)
						address = jArrayAdd.getJSONObject(1).getString(
								"long_name")
								+ ","
								+ jArrayAdd.getJSONObject(2).getString(
										"long_name");
					else if (jArrayAdd.length() == 2)
						address = jArrayAdd.getJSONObject(0).getString(
								"long_name")
								+ ","
								+ jArrayAdd.getJSONObject(1).getString(
										"long_name");
					else
						address = jArrayAdd.getJSONObject(0).getString(
								"long_name");
					Log.e("address", address);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return address;
	}

	/**
	 * encodedText must already be URL-encoded by the caller; the user name and location are
	 * encoded here.
	 */
	private void sendMessages(String encodedText, String location) {

		try {
			ConnectivityManager mgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = mgr.getActiveNetworkInfo();
			// No active network and a disconnected one both toast and close pd without sending.
			if (netInfo != null) {
				if (!netInfo.isConnectedOrConnecting()) {
					Toast.makeText(context, "Check network connection.",
							Toast.LENGTH_SHORT).show();
					pd.dismiss();
				} else {
					String url = Constant.baseUrl
							+ "setchat.php?userid=" + myUserID + "&username="
							+ URLEncoder.encode(String.valueOf(Constant.USER_NAME), "UTF-8") + "&usertype="
							+ "android" + "&text=" + encodedText + "&latitude="
							+ Constant.LATITUDE + "&longitude="
							+ Constant.LONGITUDE + "&location="
							+ URLEncoder.encode(String.valueOf(location), "UTF-8");

					// The request runs on its own thread and its reply arrives in
					// sendMessageHandler, which was created on the UI thread.
					RequestResponseService rrpronun = new RequestResponseService(
							sendMessageHandler, context, url);

					Thread tt = new Thread(rrpronun);
					tt.start();
				}
			} else {
				Toast.makeText(context, "Check network connection.",
						Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}

		} catch (Exception e) {
			// Any failure building the URL or starting the request closes pd.
			pd.dismiss();
		}
	}

	/**
	 * Handles the reply to getAllMessages1; only what == 0 is handled, and the body is read from
	 * the static RequestResponseService.inputStream, not from the Message.
	 */
	public Handler getMessageHandler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:

				try {
					String response = Utility
							.convertStreamToString(RequestResponseService.inputStream);
					JSONObject jObject = new JSONObject(response);
					String status = jObject.getString("status");
					Log.e("Status", status);
					JSONArray itineraries = jObject.getJSONArray("result");

					length = itineraries.length();
					Log.e("length", length + "");
					// An empty result leaves the current list untouched, including any locally
					// added message.
					if (length == 0) {
						Toast.makeText(context, "No data available.",
								Toast.LENGTH_SHORT).show();
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					} else {
						// A non-empty result replaces the whole list; each post is followed
						// directly by its replies from chat_tree.
						messages.clear();
						JSONObject jsonObject;
						for (int i = 0; i < length; i++) {
							jsonObject = itineraries.getJSONObject(i);

							String name = jsonObject.getString("name");
							String user_id = jsonObject.getString("user_id");
							String text = jsonObject.getString("text");
							String timestamp = jsonObject
									.getString("timestamp");
							String location = jsonObject.getString("location");
							String chat_id = jsonObject.getString("chat_id");
							String userid_list = jsonObject
									.getString("userid_list");
							// The fifth ChatMessage argument is true only when the poster's id
							// matches myUserID, ignoring case; replies always pass false there.
							if (myUserID.equalsIgnoreCase(user_id)) {

								messages.add(new ChatMessage(text, name,
										timestamp, user_id, true, chat_id,
										false, userid_list, user_id, location));
							} else {
								messages.add(new ChatMessage(text, name,
										timestamp, user_id, false, chat_id,
										false, userid_list, user_id, location));
							}
							JSONArray replyArray = jsonObject
									.getJSONArray("chat_tree");
							if (replyArray.length() > 0) {
								for (int kk = 0; kk < replyArray.length(); kk++) {
									JSONObject chat_tree_object = replyArray
											.getJSONObject(kk);
									String name1 = chat_tree_object
											.getString("name");
									String user_id1 = chat_tree_object
											.getString("user_id");
									String text1 = chat_tree_object
											.getString("text");
									String timestamp1 = chat_tree_object
											.getString("timestamp");
									String location1 = chat_tree_object
											.getString("location");
									String chat_id1 = chat_tree_object
											.getString("chat_id");
									// Replies pass true as the seventh argument and carry the
									// parent post's userid_list and user_id as the eighth and
									// ninth.
									messages.add(new ChatMessage(text1, name1,
											timestamp1, user_id1, false,
											chat_id1, true, userid_list,
											user_id, location1));
								}
							}
						}
						adapter.notifyDataSetChanged();
						list.setSelection(messages.size() - 1);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				} catch (Exception e) {
					// Any missing key or malformed JSON ends parsing here, and pd is still closed.
					Log.e("error pro", e.toString());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
				break;
			}
		}

	};
	/**
	 * Handles the reply to sendMessages; the result array is read only for its length, and a
	 * missing status or result field goes to the catch, skipping the refresh and the Twitter
	 * dialog.
	 */
	public Handler sendMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:

				try {
					String response = Utility
							.convertStreamToString(RequestResponseService.inputStream);

					Log.e("response", response);
					JSONObject jObject = new JSONObject(response);
					String status = jObject.getString("status");
					Log.e("Status", status);

					JSONArray itineraries = jObject.getJSONArray("result");

					length = itineraries.length();
					Log.e("length", length + "");

					Log.e("Message Send", "Succeessfull");
					// pd is closed before the refresh, so getAllMessages1 runs with no progress
					// dialog and getMessageHandler1's isShowing checks skip it.
					pd.dismiss();
					getAllMessages1();
					if (chkTwitter.isChecked()) {
						// msgChat is read here before being cleared below, so this order must
						// stay.
						showTwitterShareDialog(msgChat);
					}
					msgChat = "";
				} catch (Exception e) {

					pd.dismiss();
					Log.e("error pro", e.toString());
				}
				break;
			}
		}
	};

	/**
	 * Requests every chat message for Constant.DEVICE_ID; the reply goes to getMessageHandler1.
	 */
	public void getAllMessages1() {
		try {
			ConnectivityManager mgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = mgr.getActiveNetworkInfo();
			if (netInfo != null) {
				if (!netInfo.isConnectedOrConnecting()) {
					Toast.makeText(context, "Check network connection.",
							Toast.LENGTH_SHORT).show();
					pd.dismiss();
				} else {

					RequestResponseService rrpronun = new RequestResponseService(
							getMessageHandler1, context, Constant.baseUrl
									+ "getchat.php?deviceid="
									+ Constant.DEVICE_ID);

					Thread tt = new Thread(rrpronun);
					tt.start();
				}
			} else {
				Toast.makeText(context, "Check network connection.",
						Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}

		} catch (Exception e) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed here and handed to the group, which pops its view history or
			// switches to the home tab.
			ChatActivityGroup.group.back();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
