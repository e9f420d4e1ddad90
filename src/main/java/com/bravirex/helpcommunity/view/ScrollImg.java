/*
 * A ViewFlipper that shows one image per child. Images come from resource ids, from local files
 * (decoded at 1/8 size and cropped) or from URLs loaded by SmartImageView. Horizontal moves of
 * more than 20 px flip to the previous or next child with slide animations, and shorter gestures
 * report the shown index as a click. Touch handling is only registered by the two-argument
 * constructor, and it only acts once setUrlImages has set a non-zero cntImageList; the addImages
 * overloads leave the count unchanged.
 */
package com.bravirex.helpcommunity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bravirex.helpcommunity.R;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class ScrollImg extends ViewFlipper implements View.OnTouchListener{
	private String LOG_TAG = ScrollImg.class.getSimpleName();
	/**
	 * Touch-down position, compared with the position at up or cancel to tell a swipe from a tap.
	 */
	private float preX,preY;
    /**
     * Set only by setUrlImages; 0 turns off touch handling, and 1 allows taps but not flips.
     */
    private int cntImageList;
    private OnClickLister l;
    private Bitmap bitmap;
    
    public interface OnClickLister{
    	void onClickLister(int index);
    	void onNextListener();
    	void onPreviousListener();
    }

	public ScrollImg(Context context) {
		super(context);
	}
	
	public ScrollImg(Context context, AttributeSet attrs){
		super(context, attrs);
		setOnTouchListener(this);
	}
	
	public void setListener(OnClickLister l) {
		this.l = l;
	}
	
	/**
	 * Tags each view with its list index, which the click handler parses back to report.
	 */
	public void addImages(List<Integer> imgs){
        for(int i = 0; i < imgs.size(); i++){
            ImageView image = new ImageView(getContext());
            image.setImageResource(imgs.get(i));
            addView(image);
            image.setTag(i);
            image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int i = Integer.parseInt(arg0.getTag().toString());
					if(l != null){
						l.onClickLister(i);
					}
				}
			});
        }  
    }
	
	public void addImages(ArrayList<String> imgs){
        for(int i = 0; i < imgs.size(); i++){
            ImageView img = new ImageView(getContext());
	        try {
	            FileInputStream fis = new FileInputStream(new File(imgs.get(i)));
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inSampleSize = 8;
	            BufferedInputStream bis = new BufferedInputStream(fis);
				bitmap = BitmapFactory.decodeStream(bis, null, options);
				bis.close();
				fis.close();
				Bitmap bm;
				// Portrait keeps full width starting a quarter of the way down, 21/32 of the width
				// tall; e.g. 375x500 gives rows 125..370. Otherwise, including squares, it keeps
				// 17/20 of the width from 3/40 in; e.g. 500x375 gives columns 37..461.
				if(bitmap.getHeight() > bitmap.getWidth()){
					bm = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 4,bitmap.getWidth(), bitmap.getWidth() * 21 / 32);
				}else{
					bm = Bitmap.createBitmap(bitmap, bitmap.getWidth() * 3 / 40, 0, bitmap.getWidth() * 17 / 20, bitmap.getHeight());
				}
				img.setImageBitmap(bm);
			} catch (Exception e2) {
				e2.printStackTrace();
				System.out.println("error:" + e2.toString());
			}
            addView(img);
            img.setTag(i);
            img.setOnClickListener(new OnClickListener() {
 				@Override
 				public void onClick(View arg0) {
 					int i = Integer.parseInt(arg0.getTag().toString());
 					if(l != null){
 						l.onClickLister(i);
 					}
 				}
 			});
        }
    }
	
	/**
	 * Renders the drawable at its intrinsic size, using ARGB_8888 unless it reports itself opaque,
	 * in which case RGB_565 is used.
	 */
	private Bitmap drawableToBitmap(Drawable drawable){  
		Bitmap bitmap = Bitmap.createBitmap( drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),  
		        drawable.getOpacity() != PixelFormat.OPAQUE ?Bitmap. Config.ARGB_8888:Bitmap. Config.RGB_565);  
		Canvas canvas = new Canvas(bitmap);  
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
		drawable.draw(canvas);  
		return bitmap;  
	}
	
	public void setUrlImages(List<String> imgs){
		cntImageList = imgs.size();
		// An empty list shows one default picture, and cntImageList stays 0, so touches are
		// ignored.
		if(imgs.size() == 0){
			final SmartImageView image = new SmartImageView(getContext());
            image.setImageResource(R.drawable.pic_detail_default);
            addView(image);
		}else{
			for(int i = 0; i < imgs.size(); i++){
				final SmartImageView image = new SmartImageView(getContext());
	            // The default picture fills both resource arguments of setImageUrl while the URL
	            // loads.
	            image.setImageUrl(imgs.get(i), R.drawable.pic_detail_default, R.drawable.pic_detail_default, new SmartImageTask.OnCompleteListener() {
					@Override
					public void onComplete() {
						// Once loaded, the image is cropped with the same fractions as local
						// files.
						Bitmap bm = drawableToBitmap(image.getDrawable());
						try {
							if(bm.getHeight() > bm.getWidth()){
								bm = Bitmap.createBitmap(bm, 0, bm.getHeight() / 4,bm.getWidth(), bm.getWidth() * 21 / 32);
							}else{
								bm = Bitmap.createBitmap(bm, bm.getWidth() * 3 / 40, 0, bm.getWidth() * 17 / 20, bm.getHeight());
							}
							image.setImageBitmap(bm);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	            addView(image);
			}
		}          
    }

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Only touches on the flipper itself are handled, and every action returns true so that
		// the later events of the gesture keep arriving here.
		if (v.equals(this) && cntImageList != 0) {
			final int action = MotionEventCompat.getActionMasked(ev);
			switch ( action ) {
			        case (MotionEvent.ACTION_DOWN) :
			        	Log.v(LOG_TAG,"MotionEvent.ACTION_DOWN");
			        	preX = ev.getX();
			        	preY = ev.getY();
			            return true;
			        case (MotionEvent.ACTION_MOVE) :
			        	Log.v(LOG_TAG,"MotionEvent.ACTION_MOVE");
			        	
			            return true;
			        case (MotionEvent.ACTION_UP) :
			        	Log.v(LOG_TAG,"MotionEvent.ACTION_UP x-preX:" + (ev.getX()-preX) + " y-preY:" + (ev.getY()-preY));
			        	// A move of more than 20 px to the right goes to the previous image, and
			        	// more than 20 px to the left goes to the next. Anything in between counts
			        	// as a tap on the shown child.
			        	if(ev.getX()-preX > 20){
			        		if(cntImageList != 1){
			        			toRightImg();
			        		}
			        		return true;
			        	}else if(ev.getX()-preX < -20){
			        		if(cntImageList != 1){
			        			toLeftImg();
			        		}
			        		return true;
			        	}
			        	int index = getDisplayedChild();
			        	if(l != null){
			        		l.onClickLister(index);
			        	}
			        	Log.v(LOG_TAG,"onClick index:" + index);
			            return true;
			        case (MotionEvent.ACTION_CANCEL) :
			        	// A cancel flips the same way as an up, but never reports a click.
			        	Log.v(LOG_TAG,"MotionEvent.ACTION_CANCEL x-preX:" + (ev.getX()-preX) + " y-preY:" + (ev.getY()-preY));
			        	if(ev.getX()-preX > 20){
			        		if(cntImageList != 1){
			        			toRightImg();
			        		}
			        		return true;
			        	}else if(ev.getX()-preX < -20){
			        		if(cntImageList != 1){
			        			toLeftImg();
			        		}
			        		return true;
			        	}
			            return true;
			        case (MotionEvent.ACTION_POINTER_UP) :
			        	Log.v(LOG_TAG,"MotionEvent.ACTION_POINTER_UP");
			            return true;
			        default :      
			            return true; 
			}
		} else {
		    return false;
		}
	}
	
	/**
	 * showNext wraps from the last child back to the first; the listener is told after the flip
	 * starts.
	 */
	private void toLeftImg() {
		setInAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.push_left_in));
		setOutAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.push_left_out));
		showNext();
		if(l != null){
			l.onNextListener();
		}
	}
	
	private void toRightImg() {
		setInAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.push_right_in));
		setOutAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.push_right_out));
		showPrevious();
		if(l != null){
			l.onPreviousListener();
		}
	}
}
