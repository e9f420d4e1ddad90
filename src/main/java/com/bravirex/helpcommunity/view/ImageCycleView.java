/*
 * Banner view. setImageResources builds one dot per ad and a pager adapter over a copy of the
 * list, then starts a timer Runnable on mHandler. The timer advances the page every CYCLE_DELAY
 * ms, wrapping to the first. The page listener set in the constructor keeps the highlighted dot
 * equal to the selected page, and touches pause the timer until the finger lifts. Image loading
 * and clicks go to the ImageCycleViewListener.
 */
package com.bravirex.helpcommunity.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravirex.helpcommunity.R;

import java.util.ArrayList;

/**
 * 广告轮播：ViewPager显示广告图片，每隔一段时间自动翻到下一张，下方圆点指示当前页
 */
public class ImageCycleView extends LinearLayout {
	private static final long CYCLE_DELAY = 3000;// 自动翻页的间隔，毫秒

	private ViewPager mBannerPager;
	private ViewGroup mGroup;// 圆点指示器的容器
	/**
	 * One per ad, with index equal to page; null until setImageResources runs.
	 */
	private ImageView[] mImageViews;// 圆点
	/**
	 * Bound to the looper of the thread that constructs the view. The timer posts run there and
	 * change the pager, so that must be the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 广告图片的加载与点击由使用者处理
	 */
	public interface ImageCycleViewListener {
		public void displayImage(String imageURL, ImageView imageView);

		public void onImageClick(ADInfo info, int position, View imageView);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_banner_content, this);
		mBannerPager = (ViewPager) findViewById(R.id.pager_banner);
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
		mBannerPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Marks exactly one dot. With 3 ads and page 2 selected, dots 0 and 1 get
				// icon_point and dot 2 gets icon_point_pre.
				for (int i = 0; i < mImageViews.length; i++) {
					mImageViews[i].setImageResource(i == position ? R.drawable.icon_point_pre
							: R.drawable.icon_point);
				}
			}
		});
	}

	/**
	 * 装入广告并从第一张开始轮播
	 */
	public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener listener) {
		// 复制一份，调用者之后改动自己的列表不影响显示
		final ArrayList<ADInfo> infos = new ArrayList<ADInfo>(infoList);
		// Old dots are dropped so that a second call leaves exactly one dot per ad.
		mGroup.removeAllViews();
		mImageViews = new ImageView[infos.size()];
		for (int i = 0; i < infos.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, not dp, so the spacing changes with screen density.
			lp.setMargins(6, 0, 6, 0);
			dot.setLayoutParams(lp);
			// The first dot starts highlighted to match page 0.
			dot.setImageResource(i == 0 ? R.drawable.icon_point_pre : R.drawable.icon_point);
			mImageViews[i] = dot;
			mGroup.addView(dot);
		}
		mBannerPager.setAdapter(new ImageCycleAdapter(infos, listener));
		startImageCycle();
	}

	/**
	 * 开始（或重新开始）自动轮播
	 */
	public void startImageCycle() {
		// Removing first keeps at most one pending task, so repeated calls restart the delay
		// instead of speeding up the cycle.
		mHandler.removeCallbacks(mImageTimerTask);
		mHandler.postDelayed(mImageTimerTask, CYCLE_DELAY);
	}

	/**
	 * 暂停自动轮播
	 */
	public void pushImageCycle() {
		mHandler.removeCallbacks(mImageTimerTask);
	}

	// 手指按住时不自动翻页，松开后重新计时
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			pushImageCycle();
		} else if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			startImageCycle();
		}
		// super still handles every event, so the pager scrolls and the pages take clicks as
		// usual.
		return super.dispatchTouchEvent(ev);
	}

	private Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			// With 3 ads the pages go 0, 1, 2, 0. With 0 or 1 ad the page stays put, but the task
			// still reposts itself every 3000 ms until pushImageCycle removes it.
			if (mImageViews != null && mImageViews.length > 1) {
				mBannerPager.setCurrentItem((mBannerPager.getCurrentItem() + 1) % mImageViews.length);
			}
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	private class ImageCycleAdapter extends PagerAdapter {
		/**
		 * The copy made in setImageResources; each call builds a fresh adapter over its own copy.
		 */
		private ArrayList<ADInfo> infos;
		private ImageCycleViewListener listener;

		public ImageCycleAdapter(ArrayList<ADInfo> infos, ImageCycleViewListener listener) {
			this.infos = infos;
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * position is final so that each click handler reports the page it was created for.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// listener is used without a null check here and in displayImage, so
					// setImageResources needs a non-null listener.
					listener.onImageClick(infos.get(position), position, v);
				}
			});
			// The view is attached before displayImage, so the listener gets a view that is
			// already in the pager.
			container.addView(imageView);
			listener.displayImage(infos.get(position).getUrl(), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
