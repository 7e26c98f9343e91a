package com.pellalia.utility;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Semaphore;

/**
 * GETs a url (spaces in it sent as %20) on the thread that runs it, then hands the body to the handler: the handler reads
 * the static inputStream when it gets message 0. The message is sent after a failure too, with
 * inputStream null, so every handler closes its progress dialog.
 */
public class RequestResponseService implements Runnable {

	public static InputStream inputStream;

	// One body at a time: the next one is set only after the handler has read this one.
	private static final Semaphore delivering = new Semaphore(1);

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
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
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
		delivering.acquireUninterruptibly();
		inputStream = body == null ? null : new ByteArrayInputStream(body);
		handler.sendEmptyMessage(0);
		new Handler(handler.getLooper()).post(new Runnable() {
			public void run() {
				delivering.release();
			}
		});
	}
}
