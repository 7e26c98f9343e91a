/* Stand-in for the Twitter sign-in helper and for Twitter itself (a sign-in and social service, not here): sign-in succeeds at once and posts are kept. */
package com.codegoogle.twitterandroid;

public interface TwitterAuthListener {
	void onComplete(String value);

	void onError(String value);
}
