// Stand-in for the SmartImageTask of the "android-smart-image-view" library (com.loopj.android.image),
// which no package registry serves. Written from this app's callers: it loads one picture from an
// http(s) URL, a file:// URL or a local file path on its own thread and hands the Bitmap (null on
// failure) to the main thread.
package com.loopj.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartImageTask implements Runnable {
	private static final String TAG = "SmartImageTask";
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 加载结束（成功或失败）后在主线程调用 */
	public interface OnCompleteListener {
		public void onComplete();
	}

	/** 加载结果交给主线程，bitmap 为 null 表示失败 */
	interface ResultListener {
		void onResult(SmartImageTask task, Bitmap bitmap);
	}

	private final String url;
	private final ResultListener listener;

	SmartImageTask(String url, ResultListener listener) {
		this.url = url;
		this.listener = listener;
	}

	void start() {
		// New thread per load, no cache; the library uses a shared thread pool and caches web
		// images in memory and on disk.
		new Thread(this).start();
	}

	@Override
	public void run() {
		final Bitmap bitmap = load(url);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(SmartImageTask.this, bitmap);
			}
		});
	}

	private static Bitmap load(String url) {
		if (url == null || url.length() == 0)
			return null;
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						return null;
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
			String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
			InputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "load " + url + " failed: " + e);
			return null;
		}
	}
}
