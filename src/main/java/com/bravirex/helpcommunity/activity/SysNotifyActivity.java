/*
 * Lists system notifications for the current user. onCreate sends the request, and the list is
 * filled only when the server answers. onSuccess parses each array element into a SysNotifyModel
 * and maps it to a SysNotifyItem with a fixed icon. It then refreshes the adapter on the UI
 * thread. Failures and errors leave the list as it was.
 */
package com.bravirex.helpcommunity.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.SysNotifyItemAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.SysNotifyItem;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.SysNotifyModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysNotifyActivity extends BaseActivity implements SysNotifyItemAdapter.SysNotifyItemAdapterListener,ApiClent.ClientCallback{
	private ListView list;
	private SysNotifyItemAdapter mAdapter;
	/**
	 * Handed to the adapter in onCreate; onSuccess clears and refills this same list object
	 * instead of replacing it.
	 */
	private List<SysNotifyItem> mItems = new ArrayList<SysNotifyItem>();
	private List<SysNotifyModel> mDatas = new ArrayList<SysNotifyModel>();

	private GlobalValue gc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Taken before setup because addDumyDatas reads gc.userId.
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_notify);
		list = (ListView) findViewById(R.id.listView1);
		// Only sends the request; the list stays empty until onSuccess runs.
		addDumyDatas();
		mAdapter = new SysNotifyItemAdapter(this,mItems);
		mAdapter.setListener(this);
		list.setAdapter(mAdapter);
		
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			
			@Override
			public void OnNavigationButtonClick(int which) {
				if(which == 0){
					// back
					finish();
				}
			}
		});
	}

	private void addDumyDatas(){
		
		JSONObject jo = PostParams.getSysMessagePosts(gc.userId);
		ApiClent.getSysMessage(jo, this);
	}
	
	private SysNotifyItem itemFromData(SysNotifyModel data){
		// Every notification uses the same drawable.
		SysNotifyItem it = new SysNotifyItem(R.drawable.pic_bang,data.title,data.content,data.uptime);
		return it;
	}

	@Override
	public void onItemClick(List<SysNotifyItem> datas, int position) {

	}
	@Override
	public void onSuccess(String method, JSONArray data) {
		if(method.equals(ApiConfig.METHOD_GET_SYS_MESSAGE)){
			// If parsing throws, mDatas may be left half filled, but mItems is untouched, so the
			// list keeps its previous rows.
			mDatas.clear();
			try{
				for(int i = 0;i<data.length();i++){
					SysNotifyModel sm = GsonObject.fromJsonStr(data.getString(i),SysNotifyModel.class);
					mDatas.add(sm);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
				return;
			}
			
			mItems.clear();
			for(int i = 0;i<mDatas.size();i++){
				mItems.add(itemFromData(mDatas.get(i)));
			}
			// The adapter must be notified on the UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
					
				}
			});
			
		}
		
	}
	/**
	 * Errors are ignored; on the first load the list stays empty.
	 */
	@Override
	public void onFailure(String method, String message) {
		
		
	}
	@Override
	public void onError(String method, Exception e) {
		
		
	}
}
