// Stand-in for the SmartImageView of the "android-smart-image-view" library (com.loopj.android.image),
// which no package registry serves. Written from this app's callers: an ImageView whose
// setImageUrl(...) loads the picture at a URL or local path off the UI thread (SmartImageTask),
// shows it, or the fallback resource when loading fails, then calls the OnCompleteListener.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmartImageView extends ImageView {
	// 最近一次请求；旧请求（如列表行被复用）的结果被丢弃
	private SmartImageTask currentTask;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url, int fallbackResource,
			SmartImageTask.OnCompleteListener completeListener) {
		load(url, fallbackResource, completeListener);
	}

	public void setImageUrl(String url, int fallbackResource, int loadingResource,
			SmartImageTask.OnCompleteListener completeListener) {
		setImageResource(loadingResource);
		load(url, fallbackResource, completeListener);
	}

	private void load(String url, final int fallbackResource,
			final SmartImageTask.OnCompleteListener completeListener) {
		currentTask = new SmartImageTask(url, new SmartImageTask.ResultListener() {
			@Override
			public void onResult(SmartImageTask task, Bitmap bitmap) {
				if (task != currentTask)
					return;
				currentTask = null;
				if (bitmap != null)
					setImageBitmap(bitmap);
				else
					setImageResource(fallbackResource);
				if (completeListener != null)
					completeListener.onComplete();
			}
		});
		currentTask.start();
	}
}
