/*
 * Runs a keyword search over chat messages inside a tab's activity group. The search button or the
 * keyboard's search action trims the keyword, empties the list and, when a network is up, starts a
 * background request whose reply reaches getMessageHandler. That handler parses the JSON into
 * ChatMessage entries, each top-level message followed by its replies, and refreshes the adapter.
 * The list and adapter are only created in onResume, so a search depends on onResume having run.
 * Dialogs attach to the parent activity, and the back key is passed to SearchActivityGroup.
 */
package com.pellalia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellalia.staticclass.ChatMessage;
import com.pellalia.utility.ChatListAdapter;
import com.pellalia.utility.Constant;
import com.pellalia.utility.RequestResponseService;
import com.pellalia.utility.Utility;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity {
	/**
	 * Holds the most recently created instance, set in onCreate; getInstance returns null until
	 * then.
	 */
	private static SearchActivity instance = null;
	ProgressDialog pd;
	String myUserID = Constant.USER_ID;
	String myName = Constant.USER_NAME;
	ArrayList<ChatMessage> messages;
	ChatListAdapter adapter;
	EditText edtSearch;
	Button btnInfo, btnSearch, btnTwitter;

	public static SearchActivity getInstance() {
		return instance;
	}

	Context context;
	int length;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_screen);
		context = this;
		instance = this;
		// Sets a thread policy that permits every operation on this thread, which covers the
		// network call that would otherwise be subject to StrictMode checks.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		list = (ListView) findViewById(R.id.lstChat);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		edtSearch.setFocusable(true);
		edtSearch.setFocusableInTouchMode(true);
		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowInfoDialog();
			}
		});
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performSearch();
			}
		});
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
					performSearch();
				return false;
			}
		});
	}

	private void performSearch() {
		try {
			// The keyword is trimmed first, so input of only spaces counts as empty and shows the
			// toast instead.
			String keyword = edtSearch.getText().toString().trim();
			if (keyword.length() > 0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

				// Empties the old results before the request, so a search with no matches leaves
				// the list blank.
				messages.clear();
				adapter.notifyDataSetChanged();
				getAllMessages(keyword);
			} else
				Toast.makeText(context, "Enter keyword to search", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ShowInfoDialog() {
		// The dialog is built on the parent activity (the hosting group), because this activity's
		// own view is embedded in the group's window.
		final Dialog dialog = new Dialog(this.getParent(), R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.infolayout);
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Search Activity", "onResume");
		// The list and adapter are rebuilt on every resume, so results from an earlier search are
		// dropped when the screen comes back.
		messages = new ArrayList<ChatMessage>();
		adapter = new ChatListAdapter(context, messages, this.getParent());
		list.setAdapter(adapter);

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("Search Activity", "onPause");
	}

	String getCurrentDateTime() {
		// Uses the pattern year-month-day then 24-hour time to seconds, in the device's default
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sdf.format(new Date());
	}

	public void sendMessage(View v) {
	}

	void addNewMessage(ChatMessage m) {
		messages.add(m);
		adapter.notifyDataSetChanged();
		// Scrolls to the entry that was just added.
		list.setSelection(messages.size() - 1);
	}

	public void getAllMessages(final String keyword) {
		try {
			ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = mgr.getActiveNetworkInfo();
			// A null network info and a network that is neither connected nor connecting both lead
			// to the same toast.
			if (netInfo != null) {
				if (netInfo.isConnectedOrConnecting() == false)
					Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();
				else {
					// This progress dialog is dismissed only inside getMessageHandler, on each of
					// the paths through case 0.
					pd = ProgressDialog.show(this.getParent(), "Searching", "Please wait...");
					// The keyword is URL-encoded as UTF-8, so spaces and symbols reach the query
					// string intact.
					RequestResponseService rrpronun = new RequestResponseService(getMessageHandler, context, Constant.baseUrl + "searchchat.php?keyword=" + URLEncoder.encode(keyword, "UTF-8"));
					Thread tt = new Thread(rrpronun);
					tt.start();
				}
			} else
				Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Handler getMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a message whose what is 0 is parsed; any other value is ignored, and the
			// progress dialog is not dismissed.
			switch (msg.what) {
			case 0:
				try {
					// Reads the reply from the static inputStream field of RequestResponseService,
					// not from the message itself.
					String response = Utility.convertStreamToString(RequestResponseService.inputStream);
					JSONObject jObject = new JSONObject(response);
					String status = jObject.getString("status");
					Log.e("Status", status);
					JSONArray itineraries = jObject.getJSONArray("result");
					length = itineraries.length();
					Log.e("length", length + "");
					if (length == 0) {
						Toast.makeText(context, "Sorry...no matching results, try another keyword", Toast.LENGTH_LONG).show();
						if (pd != null && pd.isShowing())
							pd.dismiss();
						break;
					}
					messages.clear();
					for (int i = 0; i < length; i++) {
						JSONObject object = itineraries.getJSONObject(i);
						String name = object.getString("name");
						String user_id = object.getString("user_id");
						String text = object.getString("text");
						String timestamp = object.getString("timestamp");
						String location = object.getString("location");
						String chat_id = object.getString("chat_id");
						String userid_list = object.getString("userid_list");
						// The two adds differ only in the fifth argument, which is true only when
						// the poster's id matches myUserID, ignoring case.
						if (myUserID.equalsIgnoreCase(user_id))
							messages.add(new ChatMessage(text, name, timestamp, user_id, true, chat_id, false, userid_list, user_id, location));
						else
							messages.add(new ChatMessage(text, name, timestamp, user_id, false, chat_id, false, userid_list, user_id, location));
						// Each reply in chat_tree is added right after its parent, with the
						// seventh argument true and the parent's userid_list and user_id passed
						// along. A result with two replies therefore adds three entries: parent,
						// reply, reply.
						JSONArray replyArray = object.getJSONArray("chat_tree");
						if (replyArray.length() > 0) {
							for (int kk = 0; kk < replyArray.length(); kk++) {
								JSONObject replyObject = replyArray.getJSONObject(kk);
								name = replyObject.getString("name");
								String replyUser_id = replyObject.getString("user_id");
								text = replyObject.getString("text");
								timestamp = replyObject.getString("timestamp");
								location = replyObject.getString("location");
								chat_id = replyObject.getString("chat_id");
								messages.add(new ChatMessage(text, name, timestamp, replyUser_id, false, chat_id, true, userid_list, user_id, location));
							}
						}
					}
					adapter.notifyDataSetChanged();
					// Scrolls to the last entry, which is the last reply of the last result.
					list.setSelection(messages.size() - 1);
					if (pd != null && pd.isShowing())
						pd.dismiss();

				} catch (Exception e) {
					// A missing JSON key or unreadable reply lands here, leaving whatever entries
					// were already added and closing the dialog.
					e.printStackTrace();
					Log.e("error pro", e.toString());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}

				break;
			default:
				break;
			}

		}
	};
	ListView list;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here and handed to the group, which steps back through its view
			// history or switches tabs.
			SearchActivityGroup.group.back();
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}
}
