/*
 * Shows every image in external MediaStore, newest first, in a grid where each tap toggles that
 * path in or out of the selection. The selection keeps tap order. The complete button returns it
 * as "listpath" with RESULT_OK even when it is empty, and preview opens PreviewActivity at
 * position 0 with the same list. Images are loaded once in onCreate before the adapter is
 * attached, and each cell's checkmark and overlay are recomputed from mSelected in getView.
 */
package com.bravirex.helpcommunity.support.choosepicture;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册多选图片
 * 完成时返回 "listpath"（所选图片的本地路径）；返回键不带数据
 */
public class ChooseActivity extends NoTitleBarActivity {

	private Context context;
	/**
	 * Paths in query order; a grid position indexes straight into this list.
	 */
	private List<String> mImgs = new ArrayList<String>();
	/**
	 * Selected paths in tap order; declared as ArrayList because putStringArrayListExtra takes an
	 * ArrayList.
	 */
	private ArrayList<String> mSelected = new ArrayList<String>();
	private Button btnComplete;
	private ImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		context = this;

		Button btnBack = (Button) findViewById(R.id.choose_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnComplete = (Button) findViewById(R.id.choose_complete);
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("listpath", mSelected);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		TextView tvPreview = (TextView) findViewById(R.id.choose_preview);
		tvPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preview needs at least one selected image; an empty selection only shows a
				// toast.
				if (mSelected.size() == 0) {
					Toast.makeText(context, "请先选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent i = new Intent(context, PreviewActivity.class);
				i.putStringArrayListExtra("listpath", mSelected);
				i.putExtra("position", 0);
				startActivity(i);
			}
		});

		// Loaded synchronously on the main thread before the adapter exists, so the grid's first
		// getCount already sees the full list.
		loadImages();
		GridView mGridView = (GridView) findViewById(R.id.id_gridView);
		mAdapter = new ImageAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mImgs.get(position);
				// contains and remove compare strings by equality, so a path is toggled off rather
				// than added twice.
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else {
					mSelected.add(path);
				}
				// Example: after two images are selected the button reads 完成(2), and deselecting
				// both restores 完成.
				btnComplete.setText(mSelected.size() == 0 ? "完成" : "完成(" + mSelected.size() + ")");
				// Redraws the visible cells so the tapped one picks up its new checkmark and
				// overlay.
				mAdapter.notifyDataSetChanged();
			}
		});
		// Checked after loading; a null cursor also ends up here with an empty list.
		if (mImgs.size() == 0) {
			Toast.makeText(context, "没有找到图片", Toast.LENGTH_SHORT).show();
		}
	}

	/** 相册中的全部图片，新的在前 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// The content resolver query can return null; the list then stays empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Column 0 is DATA, the only column requested, which holds the file path.
			mImgs.add(cursor.getString(0));
		}
		cursor.close();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public Object getItem(int position) {
			return mImgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled views are reused; every value set below is reassigned for each
				// position, so a recycled cell does not keep the previous image's selection look.
				convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.id_item_image);
			ImageView select = (ImageView) convertView.findViewById(R.id.id_item_select);
			String path = mImgs.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, image);
			if (mSelected.contains(path)) {
				select.setImageResource(R.drawable.pictures_selected);
				// A semi-transparent black filter dims selected images; unselected ones clear it
				// with null.
				image.setColorFilter(Color.parseColor("#77000000"));
			} else {
				select.setImageResource(R.drawable.picture_unselected);
				image.setColorFilter(null);
			}
			return convertView;
		}
	}
}
