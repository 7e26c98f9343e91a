/* Stand-in for the Twitter sign-in helper and for Twitter itself (a sign-in and social service, not here): sign-in succeeds at once and posts are kept. */
package com.codegoogle.twitterandroid;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TwitterApp {

	// what has been posted, as Twitter keeps it
	private static final List<String> statuses = new ArrayList<String>();

	private TwitterAuthListener listener;
	private boolean signedIn;

	public TwitterApp(Activity context, String consumerKey, String secretKey) {
	}

	public void setListener(TwitterAuthListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return signedIn;
	}

	public void resetAccessToken() {
		signedIn = false;
	}

	public void authorize() {
		signedIn = true;
		listener.onComplete("");
	}

	public void updateStatus(String status) throws Exception {
		if (!signedIn)
			throw new Exception("Not signed in");
		synchronized (statuses) {
			if (statuses.contains(status))
				throw new Exception("Status is a duplicate.");
			statuses.add(status);
		}
	}
}
