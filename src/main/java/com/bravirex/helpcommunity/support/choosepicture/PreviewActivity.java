/*
 * Full-screen pager of images built from intent extras. Local file paths or URLs become one list,
 * and each page loads its entry through the shared ImageLoader. A counter shows the 1-based page
 * out of the total. The counter is set once at start and again whenever the pager reports a newly
 * selected page.
 */
package com.bravirex.helpcommunity.support.choosepicture;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览，左右滑动切换
 * "listpath"：本地图片路径；或 "listpathUrl"：网络图片地址；"position"：先显示第几张
 */
public class PreviewActivity extends NoTitleBarActivity {

	private List<String> imgs = new ArrayList<String>();
	private TextView tvImgNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		// Local paths win: when "listpath" is present, "listpathUrl" is never read. With neither
		// extra the list stays empty, the pager has no pages and the counter reads 1/0.
		ArrayList<String> paths = getIntent().getStringArrayListExtra("listpath");
		if (paths != null) {
			for (String path : paths) {
				imgs.add("file://" + path);
			}
		} else {
			ArrayList<String> urls = getIntent().getStringArrayListExtra("listpathUrl");
			if (urls != null) {
				imgs.addAll(urls);
			}
		}
		int position = getIntent().getIntExtra("position", 0);

		Button btnBack = (Button) findViewById(R.id.preview_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvImgNum = (TextView) findViewById(R.id.tv_img_num);
		ViewPager viewPager = (ViewPager) findViewById(R.id.id_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated with attachToRoot false and added by hand, so the returned ImageView is
				// both the page and the key that isViewFromObject compares.
				ImageView image = (ImageView) LayoutInflater.from(PreviewActivity.this)
						.inflate(R.layout.activity_preview_imageview, container, false);
				ImageLoader.getInstance().displayImage(imgs.get(position), image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNum(position);
			}
		});
		// ViewPager reports onPageSelected only when the page changes, so opening at page 0 fires
		// no callback. That is why the counter is also set directly on the next line.
		viewPager.setCurrentItem(position);
		showNum(position);
	}

	/**
	 * Converts the zero-based page to one-based text: page 2 of 5 images shows 3/5.
	 */
	private void showNum(int position) {
		tvImgNum.setText((position + 1) + "/" + imgs.size());
	}
}
