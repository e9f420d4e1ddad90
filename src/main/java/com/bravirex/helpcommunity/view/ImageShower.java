/*
 * A full-screen activity that decodes a Base64 image from the "img" intent extra and shows it,
 * covering it with a loading dialog for one second. Any touch that reaches the activity closes it.
 */
package com.bravirex.helpcommunity.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bravirex.helpcommunity.R;

public class ImageShower extends Activity {
	
	private String imgB64;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);	
		imgB64 = getIntent().getStringExtra("img");
		byte[] bitmapArray = Base64.decode(imgB64, Base64.DEFAULT);  
		Bitmap img = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		ImageView zoomImg = (ImageView) findViewById(R.id.zoom_img);
		zoomImg.setImageBitmap(img);
		final ImageLoadingDialog dialog = new ImageLoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Handler handler = new Handler();
		// Outside taps cannot cancel the dialog, so this delayed dismiss after 1000 ms is what
		// removes it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();								
			}
		}, 1 * 1000);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
