/*
 * Update check: checkUpdate sends the platform to the server through ApiClent. The answer comes
 * back on one of this object's three ClientCallback methods, and every toast and the dialog go
 * through mHandler. On success the first record is parsed into a SoftwareModel and its version is
 * compared with the installed versionName. A newer version opens a dialog whose OK button opens
 * the download address.
 */
package com.bravirex.helpcommunity.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.SoftwareModel;
import com.bravirex.helpcommunity.view.CircularDialog;

import org.json.JSONArray;

/**
 * 软件更新：向服务器查询本平台的最新版本，比当前版本新时提示用户，用户同意后打开下载地址
 */
public class UpdateManager implements ApiClent.ClientCallback {
	private static final String PLATFORM = "android";

	/**
	 * Used for the toasts, the dialog, the package lookup and starting the download view.
	 */
	private Context mContext;
	// 网络回调在子线程，界面操作交给主线程
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		// Returns at once; the result arrives later through onSuccess, onFailure or onError.
		ApiClent.getUpdateNewly(PostParams.getUpdateNewlyPosts(PLATFORM), this);
	}

	// 当前版本号：versionName按数字比较，如1.2 < 1.3
	private float getVersion() {
		try {
			String name = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			// "1.5" parses to 1.5. A name that is not a single number, such as "1.2.3", throws,
			// and the version counts as 0.
			return Float.parseFloat(name);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		SoftwareModel software = null;
		try {
			// Only the first element is read. An empty array or a record that fails to parse
			// leaves software null, which reports the app as up to date.
			if (data.length() > 0)
				software = GsonObject.fromJsonStr(data.getString(0), SoftwareModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final SoftwareModel newest = software;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Compared on the main thread. A server version equal to or lower than the
				// installed one also gives the up-to-date toast.
				if (newest != null && newest.version > getVersion())
					showNoticeDialog(newest);
				else
					Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onFailure(String method, String responseString) {
		// Failure and error both end in the same toast, posted to the main thread.
		showToast("检查更新失败，请稍后再试");
	}

	@Override
	public void onError(String method, Exception ex) {
		showToast("检查更新失败，请稍后再试");
	}

	private void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 提示有新版本：更新则打开下载地址，稍后则关闭
	 */
	private void showNoticeDialog(final SoftwareModel software) {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
		final CircularDialog dialog = new CircularDialog(mContext, layout, R.style.self_dialog);
		TextView tvTitle = (TextView) layout.findViewById(R.id.tv_update_title);
		TextView tvContent = (TextView) layout.findViewById(R.id.tv_content);
		Button btnOK = (Button) layout.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		tvTitle.setText("发现新版本 V" + software.version);
		tvContent.setText(software.desc);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is closed first. NEW_TASK lets startActivity work when mContext is
				// not an activity, and the address goes to whatever app handles ACTION_VIEW for
				// it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(software.downurl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
