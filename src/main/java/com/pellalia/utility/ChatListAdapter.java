/*
 * Adapts a list of ChatMessage objects to sms_row views for a ListView. Each row shows the sender,
 * the text, the formatted time and the location; it is aligned right for the user's own messages
 * and indented for replies. The adapter keeps the caller's list rather than its own, so getCount
 * and getView read its current contents.
 */
package com.pellalia.utility;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellalia.R;
import com.pellalia.staticclass.ChatMessage;

import java.util.ArrayList;

/** One sms_row a chat message: the user's own ones to the right, replies indented under their chat. */
public class ChatListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ChatMessage> messages;

	public ChatListAdapter(Context context, ArrayList<ChatMessage> messages, Activity parent) {
		this.context = context;
		this.messages = messages;
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id changes when messages are inserted before it.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.sms_row, parent, false);
		// A recycled row is reused as it is, so every field, the gravity and the padding are set
		// again for each message and nothing from an earlier one stays. Times in yyyy-MM-dd
		// HH:mm:ss form are shown as hh:mm a, dd MMM yyyy; other text is shown unchanged.
		ChatMessage message = messages.get(position);
		((TextView) convertView.findViewById(R.id.txtName)).setText(message.getUsername());
		((TextView) convertView.findViewById(R.id.txtMessage)).setText(message.getMessage());
		((TextView) convertView.findViewById(R.id.txtDateTime)).setText(UtilitiesOfDate.getFormattedTime(message.getTimeStamp()));
		((TextView) convertView.findViewById(R.id.txtLocation)).setText(message.getLocation());
		((LinearLayout) convertView).setGravity(message.isMine() ? Gravity.RIGHT : Gravity.LEFT);
		// A left padding of 60 pixels marks a reply, and setting 0 otherwise clears an indent left
		// on a recycled row. The gravity line above needs sms_row's root to be a LinearLayout.
		convertView.setPadding(message.isRepliedChat() ? 60 : 0, 0, 0, 0);
		return convertView;
	}
}
