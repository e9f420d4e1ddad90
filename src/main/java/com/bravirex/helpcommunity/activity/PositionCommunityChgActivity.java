/*
 * Shows a pick list of communities taken from the global community list and returns the tapped one
 * to the caller with the POSITION_COMMUNITY_CHANGE result. Unless the page was opened from address
 * editing, a placeholder "不限" entry is put first. The community passed in is highlighted by its
 * uid. Like the address list, it warns about the location permission when the current position
 * text is empty.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.CommunityItemAdapter;
import com.bravirex.helpcommunity.user.model.CommunityModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.CircularDialog;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import java.util.ArrayList;
import java.util.List;

public class PositionCommunityChgActivity extends NoTitleBarActivity {

    private Context context;

    private GlobalValue gc;
    private ListView list;

    private CommunityItemAdapter mAdapter;
    private List<CommunityModel> mDatas = new ArrayList<CommunityModel>();
    /**
     * Replaced in onCreate by the intent extra, which is null if the caller sent none; the uid
     * check below allows for that.
     */
    private CommunityModel currentCommunity = new CommunityModel();
    /**
     * True when opened from PositionSetActivity, where the placeholder entry is left out.
     */
    private boolean isFromSetPosition = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gc = GlobalValue.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_district_chg);
        context = this;
        currentCommunity = (CommunityModel)getIntent().getSerializableExtra("currentCommunity");
        isFromSetPosition = getIntent().getBooleanExtra("isFromSetPosition", false);

        list = (ListView)findViewById(R.id.listView1);
        mAdapter = new CommunityItemAdapter(this, mDatas);
        // The highlight is matched by uid, so the placeholder, whose uid is never set here, is
        // never highlighted.
        if(currentCommunity != null && currentCommunity.uid != null){
            mAdapter.setCommunityUidSelected(currentCommunity.uid);
        }
        list.setAdapter(mAdapter);

        mAdapter.setListener(new CommunityItemAdapter.CommunityItemAdapterListener() {
            @Override
            public void onItemLongClick(int position) {
            }

            @Override
            public void onItemClick(int position) {
                Intent to = new Intent();
                // The position indexes mDatas. Index 0 is the placeholder when it is shown, and
                // that entry carries only a name.
                to.putExtra("community", mDatas.get(position));
                setResult(Constant.POSITION_COMMUNITY_CHANGE, to);
                finish();
            }
        });

        loadDatas();
        mAdapter.notifyDataSetChanged();

        NavigationBar nav = (NavigationBar)findViewById(R.id.title);
        nav.setTitleText("选择小区");
        nav.setListener(new NavigationBar.NavigationBarListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                if (which == 0){
                    finish();
                }
            }
        });
        if (gc.getMyCurrentPosition().text==null || gc.getMyCurrentPosition().text.equals("")){
            //提示用户去查看权限
            View view = getLayoutInflater().inflate(R.layout.dialog_catch, null);
            final CircularDialog dialog = new CircularDialog(context,640,360, view,R.style.self_dialog);
            dialog.show();
            TextView tvTitle = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
            Button btnOK = (Button)dialog.getWindow().findViewById(R.id.btn_ok);
            String ss = "请到 “设置-应用” 中找到“示例社区”软件，在权限管理中将定位权限修改为允许，否则将影响您的正常使用";
            tvTitle.setText(ss);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
        }
    }

    //从全局的小区列表加载数据
    private void loadDatas(){
        //在设置位置之时，不需显示“不限”
        if(!isFromSetPosition){
            // Placeholder entry with only a name set; a caller receiving it gets a community
            // without id fields filled in here.
            CommunityModel cmn = new CommunityModel();
            cmn.name = "不限";
            mDatas.add(cmn);
        }

        // Loaded once in onCreate; later changes to the global list are not reflected while the
        // page is open.
        for (int i = 0; i < gc.communities.size(); i++) {
            CommunityModel cm = gc.communities.get(i);
            mDatas.add(cm);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        // Returning false reports every key as unhandled, even back after it has closed the page.
        return false;
    }
}
