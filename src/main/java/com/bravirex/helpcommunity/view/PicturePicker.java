/*
 * Shows the chosen pictures in a grid that ends with an "add" tile, and reports taps on pictures
 * or on that tile through PicturePickerListener. Each row of the backing list maps "imageItem" to
 * either a file path or a drawable resource id. The last row is the add tile, so both appends
 * remove it first and addLastPictureADD puts it back. mGridViewImage keeps the chosen paths in
 * grid order, and getImgsList turns them into Base64 strings. listCacheDir records the scaled JPEG
 * copies written to the external cache dir, so that cleanCache and the delete button can remove
 * them.
 */
package com.bravirex.helpcommunity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.im.support.Base64Convert;
import com.bravirex.helpcommunity.support.choosepicture.MyGridView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义照片选择器<br>
 * 拍照或者选择相册图片
 */
public class PicturePicker extends RelativeLayout {

	/** 图片列表界面 */
	private MyGridView gviewImags;
	private GridViewAdapter mAdapter;
	/**
	 * Rows for the grid; this same instance is passed to GridViewAdapter, so edits here appear
	 * after notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> list;

	/**
	 * May be null; every call site checks it before use.
	 */
	private PicturePickerListener l;
	private RelativeLayout container;
	
	/** 图片文件路径列表 */
	private ArrayList<String> mGridViewImage = new ArrayList<String>();
	/**
	 * Directory where saveMyBitmap writes the scaled copies, named after the source file without
	 * its extension plus ".jpg".
	 */
	private File CacheDir;
	
	/** 显示在GirdView上的文件路径的缓存列表，用于清除缓存 */
	private List<String> listCacheDir = new ArrayList<String>();

	/**
	 * Written by getView for each cell it builds, holding that row's "imageItem" as text.
	 */
	private String currentItem;
	
	public interface PicturePickerListener {
		void onPictureAdd();
		void onPictureClick(ArrayList<String> imgs, int index);
	}

	public PicturePicker(Context context) {
		super(context);
		init(context);
	}
	
	public PicturePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setListener(PicturePickerListener l) {
		this.l = l;
	}
	
	public int getSize() {
		return mGridViewImage.size();
	}
	
	/**
	 * Inflates the layout into this view and starts the grid with a single add-tile row, so the
	 * list is never empty when an append removes its last row.
	 */
	private void init(Context context) {
		CacheDir = context.getExternalCacheDir();
		container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_picture_picker, this);
		gviewImags = (MyGridView) container.findViewById(R.id.gridview_imags);
		list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("imageItem", R.drawable.add_picture01);
		list.add(map);
		mAdapter = new GridViewAdapter(context, list,
				new String[] { "imageItem" }, new int[] { R.id.image_item });
		gviewImags.setAdapter(mAdapter);
	}
	
	/** 在 GirdView 尾部添加一张图片的文件路径 */
	public void appendImgToGirdView(String imgFilePath) {
		// Drops the trailing add tile so the new picture lands before it; addLastPictureADD
		// restores the tile at the end.
		list.remove(list.size() - 1);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("imageItem", imgFilePath);
		list.add(map);
		mGridViewImage.add(imgFilePath);

		try {
			FileInputStream fis = new FileInputStream(new File(imgFilePath));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at 1/8 of the width and height, e.g. 4000x3000 becomes 500x375.
			options.inSampleSize = 8;
			Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(fis), null, options);
			String name = new File(imgFilePath).getName();
			// A name with no dot makes lastIndexOf return -1 and substring throw; the catch below
			// absorbs it, so no copy is saved although the path is already listed.
			String bitName = name.substring(0, name.lastIndexOf("."));
			saveMyBitmap(bitmap, bitName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Refreshes once for the new row; addLastPictureADD refreshes again after re-adding the
		// tile.
		mAdapter.notifyDataSetChanged();
		addLastPictureADD();
	}
	
	/** 在 GirdView 尾部添加多张图片的文件路径 */
	public void appendImgToGirdView(ArrayList<String> imgPaths) {
		// Drops the add tile once for the whole batch; it is re-added after the loop.
		list.remove(list.size() - 1);

		for (int i = 0; i < imgPaths.size(); i++) {
			String imagePath = imgPaths.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			map.put("imageItem", imagePath); 
			list.add(map);	 
			mGridViewImage.add(imagePath);
			String name = new File(imagePath).getName();
			// Unlike the single-path version, this runs outside a try, so a file name with no dot
			// throws out of the method partway through the batch.
			String bitName = name.substring(0, name.lastIndexOf("."));
			// 判断图片大小，不超过35000字节的图片不压缩，只记录缓存路径
			if (new File(imagePath).length() > 35000) {
				try {
					FileInputStream fis = new FileInputStream(new File(imagePath));
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 8;
					Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(fis), null,options);
					if (bitmap.getHeight() > bitmap.getWidth()) {
						Bitmap.createBitmap(bitmap, 0,Math.min(bitmap.getHeight() / 4, bitmap.getHeight() - bitmap.getWidth()), bitmap.getWidth(), bitmap.getWidth());
					} else {
						Bitmap.createBitmap(bitmap,Math.min(bitmap.getWidth() / 4, bitmap.getWidth() - bitmap.getHeight()), 0, bitmap.getHeight(), bitmap.getHeight());
					}
					saveMyBitmap(bitmap, bitName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// No copy is written for a small file, but its would-be cache path is still
				// recorded, so listCacheDir gains one entry per picture; the delete handler
				// indexes that list by grid position.
				String fPath = CacheDir.getPath() + File.separator + bitName + ".jpg";
				System.out.println("fPath::" + fPath);
				listCacheDir.add(fPath);
			}
		}
		mAdapter.notifyDataSetChanged();
		addLastPictureADD();
	}
	
	/** 图片列表尾部添加 “+” 图片 */
	public void addLastPictureADD() {
		// The grid's adapter is mAdapter; it is cast back to BaseAdapter to reach
		// notifyDataSetChanged.
		ListAdapter la = gviewImags.getAdapter();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("imageItem", R.drawable.add_picture);
		list.add(map);
		((BaseAdapter) la).notifyDataSetChanged();
	}
	
	/** 将照片存储到本地 */
	public void saveMyBitmap(Bitmap mBitmap, String bitName){ 
		// JPEG at quality 50; the path is added to listCacheDir even when writing fails, because
		// the add comes after the try.
		String fPath = CacheDir.getPath() + File.separator + bitName + ".jpg";
		try { 
			FileOutputStream fOut = new FileOutputStream(new File(fPath)); 
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut); 
			fOut.flush(); 
			fOut.close(); 
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		listCacheDir.add(fPath);
	}
	
	/** 获取所选图片的 base64 编码列表 */
	public List<String> getImgsList() {
		// Reads the original files, not the cached copies, giving one string per chosen picture in
		// grid order.
		List<String> listB64 = new ArrayList<String>();
		for (int i = 0; i < mGridViewImage.size(); i++) {
			// 转成base64格式
			String b64 = Base64Convert.encodeBase64File(mGridViewImage.get(i));
			listB64.add(b64);
		}

		return listB64;
	}
	
	/** 清除图片缓存 */
	public void cleanCache() {
		// The result of delete is ignored, so paths that were never written, such as those of
		// small pictures, pass without error; the list itself is not cleared.
		for (int i = 0; i < listCacheDir.size(); i++) {
			File f = new File(listCacheDir.get(i));
			f.delete();
		}
	}
	
	private class GridViewAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> list;
		private Context mContext;
		private Button deleteView;
		private String[] key;
		private int[] ids;
		private ImageView img;
		public Bitmap bitmap;

		public GridViewAdapter(Context mContext, List<HashMap<String, Object>> list, String[] key, int[] ids) {
			this.mContext = mContext;
			this.list = list;
			this.key = key;
			this.ids = ids;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated for every call; convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(R.layout.layout_gridview, null);
			img = (ImageView) view.findViewById(R.id.image_item);
			deleteView = (Button) view.findViewById(R.id.delete_markview);
			// String.valueOf turns either a path or an Integer resource id into text; a path
			// separator marks it as a file.
			currentItem = String.valueOf(list.get(position).get("imageItem"));
			if (currentItem.contains(File.separator)) {
				String name = new File(currentItem).getName(); 
				String bitName = name.substring(0, name.lastIndexOf(".")); 
				String fPath = CacheDir.getPath() + File.separator + bitName + ".jpg"; 
				File f = new File(currentItem); 
				// Mirrors the 35000-byte rule used when appending: files up to 35000 bytes are
				// decoded at full size, and larger ones at 1/8 and cropped to a square.
				if (f.length() < 35001) {
					Bitmap bm = BitmapFactory.decodeFile((String) list.get(position).get("imageItem"));
					img.setImageBitmap(bm);
				} else {
					try {
						FileInputStream fis = new FileInputStream(new File((String) list.get(position).get("imageItem")));
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 8;
						BufferedInputStream bis = new BufferedInputStream(fis);
						bitmap = BitmapFactory.decodeStream(bis, null, options);
						bis.close();
						fis.close();
						Bitmap bm;
						if (bitmap.getHeight() > bitmap.getWidth()) {
							// Portrait: takes a width-sized square starting a quarter of the way
							// down, or nearer the top where it would pass the bottom edge, e.g.
							// 375x500 gives the rows 125..499.
							bm = Bitmap.createBitmap(bitmap, 0,Math.min(bitmap.getHeight() / 4, bitmap.getHeight() - bitmap.getWidth()), bitmap.getWidth(),bitmap.getWidth());
						} else {
							// Landscape: takes a height-sized square starting a quarter of the
							// width in, or nearer the left where it would pass the right edge, e.g.
							// 500x375 gives the columns 125..499.
							bm = Bitmap.createBitmap(bitmap,Math.min(bitmap.getWidth() / 4, bitmap.getWidth() - bitmap.getHeight()), 0, bitmap.getHeight(),bitmap.getHeight());
						}
						img.setImageBitmap(bm);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			} else {
				// Only resource rows reach here, and the add tile is one of them, so its delete
				// button is hidden and the drawable is set as the background.
				int i = Integer.parseInt(currentItem);
				deleteView.setVisibility(View.GONE);
				img.setBackgroundResource(i);
			}
	
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The last cell is the add tile; any other position indexes mGridViewImage
					// directly, because picture rows come before the tile.
					if (position == list.size() - 1) {
						if (l != null) {
							l.onPictureAdd();
						}
					} else {
						if (l != null) {
							l.onPictureClick(mGridViewImage, position);
						}
					}
				}
			});
			
			deleteView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the same position from the paths, the rows and the cache list; the
					// refresh rebuilds every cell, so each captured position matches its row
					// again.
					mGridViewImage.remove(position);
					list.remove(position);
					
					// The cache list is only touched when it holds entries.
					if (listCacheDir.size() != 0) {
						new File(listCacheDir.get(position)).delete();
						listCacheDir.remove(position);
					}
					
					mAdapter.notifyDataSetChanged();
				}
			});
			
			return view;
		}
	}
}
