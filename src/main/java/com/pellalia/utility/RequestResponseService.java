/*
 * run() is meant for a worker thread. It downloads the whole body into memory, then posts to the
 * handler's thread, where the static field is set and message 0 is dispatched at once. Because the
 * stream lives in one static field, the handler must read it during that dispatch, before another
 * fetch's post replaces it.
 */
package com.pellalia.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a url (spaces in it sent as %20) on the thread that runs it, then hands the body to the
 * handler: the handler reads the static inputStream when it gets message 0. The message is sent
 * after a failure too, with inputStream null, so every handler closes its progress dialog.
 */
public class RequestResponseService implements Runnable {

	public static InputStream inputStream;

	private Handler handler;
	private String url;

	public RequestResponseService(Handler handler, Context context, String url) {
		this.handler = handler;
		this.url = url;
	}

	public void run() {
		byte[] body = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			// The 15-second connect timeout and 30-second read timeout bound how long the worker
			// waits before the failure path runs.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// An error status of 400 or above makes getInputStream throw, which lands in the catch
			// below and gives a null stream.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			in.close();
			body = out.toByteArray();
		} catch (Exception e) {
			Log.e("RequestResponseService", url + " : " + e);
		}
		// Set and read on the handler's thread, so a body is read by the handler it was fetched for.
		final InputStream stream = body == null ? null : new ByteArrayInputStream(body);
		handler.post(new Runnable() {
			public void run() {
				inputStream = stream;
				// dispatchMessage calls handleMessage directly instead of queueing, so inputStream
				// still holds this body when the handler reads it.
				handler.dispatchMessage(Message.obtain(handler, 0));
			}
		});
	}
}
