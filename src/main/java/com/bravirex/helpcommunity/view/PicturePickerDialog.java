/*
 * A bottom-sheet dialog with camera, album and cancel buttons; pick builds one and starts the
 * matching activity for a result. The no-argument setListener binds the buttons to forward clicks
 * to l. l is read at click time, so the two setListener calls may come in either order. The camera
 * path saves the photo to a named file in the external cache dir, and the album path opens
 * ChooseActivity.
 */
package com.bravirex.helpcommunity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.support.choosepicture.ChooseActivity;

import java.io.File;

/**
 * 系统照片选择弹出框
 */
public class PicturePickerDialog extends Dialog {

	public interface PicturePickerDialogListener {

		void onAlbumClick();
		
		void onCameraClick();
		
		void onCancleClick();
	}
	
	/**
	 * When null, button clicks do nothing.
	 */
	private PicturePickerDialogListener l;
	
	public void setListener(PicturePickerDialogListener l) {
		this.l = l;
	}

	/**
	 * Sets the content view here so that the no-argument setListener can later find the buttons
	 * through the window.
	 */
	public PicturePickerDialog(Context context, int theme) {
		super(context, theme);
		View view = LayoutInflater.from(context).inflate(R.layout.photo_choose_dialog, null);  
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		// Full width with wrapped height; x is 0 and y is the display height in pixels, applied
		// through onWindowAttributesChanged.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = context.getResources().getDisplayMetrics().heightPixels;
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		onWindowAttributesChanged(wl);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Must run after construction; each button only forwards to whatever l holds when it is
	 * clicked.
	 */
	public void setListener() {
		Button bDialogTakePicture = (Button) this.getWindow().findViewById(R.id.dialogTakePicture);  
		Button bDialogPickPhoto = (Button) this.getWindow().findViewById(R.id.dialogPickPhoto);  
		Button bDialogCancel = (Button) this.getWindow().findViewById(R.id.dialogCancel);
		bDialogTakePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (l != null) {
					l.onCameraClick();
				}
			}
		});
		bDialogPickPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (l != null) {
					l.onAlbumClick();
				}
			}
		});
		bDialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (l != null) {
					l.onCancleClick();
				}
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * 弹出选择框：拍照存为 getExternalCacheDir() 下的 photoFileName，结果回到 cameraRequest；
	 * 相册经 ChooseActivity 带回 "listpath"，结果回到 albumRequest
	 */
	public static void pick(final Activity activity, final String photoFileName, final int cameraRequest,
			final int albumRequest) {
		final PicturePickerDialog dialog = new PicturePickerDialog(activity, R.style.transparentFrameWindowStyle);
		dialog.setListener();
		dialog.setListener(new PicturePickerDialogListener() {

			@Override
			public void onCameraClick() {
				// Each handler dismisses the dialog before acting.
				dialog.dismiss();
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					// EXTRA_OUTPUT makes the camera write its photo to this file; the caller reads
					// it when cameraRequest comes back.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.getExternalCacheDir(), photoFileName)));
					activity.startActivityForResult(intent, cameraRequest);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(activity, "没有找到相机", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onAlbumClick() {
				dialog.dismiss();
				activity.startActivityForResult(new Intent(activity, ChooseActivity.class), albumRequest);
			}

			@Override
			public void onCancleClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
