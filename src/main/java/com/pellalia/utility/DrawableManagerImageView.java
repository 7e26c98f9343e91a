/*
 * Fetches an image URL on a new background thread, decodes it, and posts the bitmap to the main
 * thread for the ImageView.
 */
package com.pellalia.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Loads a picture from the network on a thread of its own and shows it in an ImageView. */
public class DrawableManagerImageView {

	public DrawableManagerImageView(Context context) {
	}

	public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
		// The handler is bound to the main looper so that the view is only touched on the UI
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(urlString).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Data that cannot be decoded gives a null bitmap, and the view keeps what it
					// showed.
					if (bitmap == null)
						return;
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Network and decode errors are only logged; the view is left as it was and
					// the caller is not told.
					Log.e("DrawableManager", urlString + " : " + e);
				}
			}
		}).start();
	}
}
