/*
 * Tests the chat, Twitter share, search and feed screens against the backend. Most tests first
 * seed chats through the backend's pages as another client would. They then log in with home(),
 * open the tab host and take the tab's child activity with child(); tab 2 is the chat and tab 4 is
 * the search. Rows are rendered through the list's adapter, so their text, padding and gravity can
 * be checked.
 */
package com.pellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestBase {

	private static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lstChat);
		// getView with a null convertView inflates a fresh row, so no recycled state affects the
		// check.
		return list.getAdapter().getView(position, null, list);
	}

	private static int count(Activity screen) {
		return ((ListView) screen.findViewById(R.id.lstChat)).getAdapter().getCount();
	}

	/** A chat of another user's and this user's reply to it, sent by the backend's other clients. */
	private void otherUsersChat() throws Exception {
		get("setchat.php?userid=other&username=Bo&usertype=android&text=Jam at the bridge by the caf%C3%A9&latitude=0&longitude=0&location=Harbour");
		// With a single chat on the backend, the pattern reduces the JSON answer to that chat's id
		// digits. The reply below points at it through replyto.
		String chatId = get("getchat.php?deviceid=").replaceAll("(?s).*\"chat_id\":\"(\\d+)\".*", "$1");
		get("setchat.php?userid=" + DEVICE + "&username=Ann Driver&usertype=android&text=Thanks&latitude=0&longitude=0&location=&replyto=" + chatId);
	}

	private Dialog share(Activity chat, String text) {
		// The share dialog is the latest dialog once the Twitter button is clicked. Idling after
		// Share lets the posted result, a toast or an alert, appear.
		chat.findViewById(R.id.btnTwitter).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtMessage)).setText(text);
		dialog.findViewById(R.id.btnShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void chatListsChatsWithRepliesAndSendsNewOnes() throws Exception {
		otherUsersChat();
		tabs(home(), R.id.btnChat);
		Activity chat = child(2);
		// There are two rows: the seeded chat first and the reply to it after.
		assertEquals(2, count(chat));
		assertEquals("Jam at the bridge by the caf\u00e9", text(row(chat, 0), R.id.txtMessage));
		assertEquals("Harbour", text(row(chat, 0), R.id.txtLocation));
		assertEquals("Thanks", text(row(chat, 1), R.id.txtMessage));
		// The reply is indented further than the chat it answers.
		assertTrue(row(chat, 1).getPaddingLeft() > row(chat, 0).getPaddingLeft());

		((EditText) chat.findViewById(R.id.edtChat)).setText("   ");
		// Blank text must not send, so no progress dialog is left showing.
		chat.findViewById(R.id.btnSend).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		((EditText) chat.findViewById(R.id.edtChat)).setText("Road is clear now");
		chat.findViewById(R.id.btnSend).performClick();
		// The sent message shows up first. Because the Twitter box is checked by default, a share
		// dialog prefilled with the text plus the hashtag then appears after the reload.
		waitFor("the message to show", () -> count(chat) == 3);
		waitFor("the reload", () -> ShadowDialog.getLatestDialog().findViewById(R.id.edtMessage) != null);
		assertEquals("Road is clear now #pellaLia", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtMessage)).getText().toString());
		assertEquals(3, count(chat));
		assertEquals("Ann Driver", text(row(chat, 2), R.id.txtName));
		// The gravity is masked because it can carry vertical bits as well; the user's own message
		// is aligned right.
		assertEquals(Gravity.RIGHT, ((LinearLayout) row(chat, 2)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// The backend's search confirms that the message was stored under this device's id.
		assertTrue(get("searchchat.php?keyword=clear").contains("\"user_id\":\"" + DEVICE + "\""));
	}

	@Test
	public void withoutNetworkChatClosesItsDialogs() throws Exception {
		HomeActivity home = home();
		// With no active network, ConnectionDetector reports the device as offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tabs(home, R.id.btnChat);
		Activity chat = child(2);
		assertEquals("Check network connection.", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.edtChat)).setText("Road is clear now");
		chat.findViewById(R.id.btnSend).performClick();
		// The message still shows locally, and no dialog is left open.
		waitFor("the message to show", () -> count(chat) == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void twitterBoxIsRemembered() throws Exception {
		tabs(home(), R.id.btnChat);
		CheckBox box = (CheckBox) child(2).findViewById(R.id.chkTwitter);
		assertTrue(box.isChecked());
		box.performClick();
		// A new instance reads the box's state back, so the unchecked state must have been kept.
		Activity again = org.robolectric.Robolectric.buildActivity(ChatActivity.class).create().get();
		assertFalse(((CheckBox) again.findViewById(R.id.chkTwitter)).isChecked());
	}

	@Test
	public void shareRefusesEmptyAndLongTextsAndRepeats() throws Exception {
		tabs(home(), R.id.btnChat);
		Activity chat = child(2);
		share(chat, " ");
		assertEquals("Cannot post empty message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The text is 141 characters, one over the limit.
		share(chat, new String(new char[141]).replace('\0', 'a'));
		assertEquals("Status message should be less than 140 characters", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		share(chat, "Heavy rain on Hill Road #pellaLia");
		assertEquals("Posted Successfully", ShadowToast.getTextOfLatestToast());
		// The same text posted a second time is refused as a duplicate.
		share(chat, "Heavy rain on Hill Road #pellaLia");
		assertEquals("Post failed because of duplicate message.", ShadowToast.getTextOfLatestToast());
		chat.findViewById(R.id.btnInfo).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void searchFindsChatsByKeyword() throws Exception {
		otherUsersChat();
		tabs(home(), R.id.btnSearch);
		Activity search = child(4);
		EditText keyword = (EditText) search.findViewById(R.id.edtSearch);
		// An empty keyword is refused with a toast before any search is made.
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("Enter keyword to search", ShadowToast.getTextOfLatestToast());
		keyword.setText("bridge");
		search.findViewById(R.id.btnSearch).performClick();
		settle();
		// Two rows come back for the keyword, with the seeded chat's sender first.
		assertEquals(2, count(search));
		assertEquals("Bo", text(row(search, 0), R.id.txtName));
		keyword.setText("snow");
		search.findViewById(R.id.btnSearch).performClick();
		settle();
		assertEquals("Sorry...no matching results, try another keyword", ShadowToast.getTextOfLatestToast());
		// A search with no match shows the toast and empties the list.
		assertEquals(0, count(search));
	}

	@Test
	public void twitterFeedLoadsInTheWebView() throws Exception {
		home().findViewById(R.id.btnTwitter).performClick();
		TwitterFeedActivity feed = next(TwitterFeedActivity.class);
		WebView web = (WebView) feed.findViewById(R.id.webView);
		// The web view was asked for the feed URL. The bar stays visible until onPageFinished is
		// called by hand below, because no real page loads here.
		assertEquals(TwitterFeedActivity.FEED_URL, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, feed.findViewById(R.id.progressBar).getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, TwitterFeedActivity.FEED_URL);
		assertEquals(View.GONE, feed.findViewById(R.id.progressBar).getVisibility());
	}
}
