/*
 * Shows the user's saved addresses and lets them add, edit or delete entries and pick one as the
 * address in use. The list starts as a copy of the global user positions, and add and edit both go
 * through PositionSetActivity, whose returned model is merged back in onActivityResult. Tapping a
 * row flags it as in use and sends the whole list to the server. After the server accepts it, the
 * list is fetched again, the global list and position id are refreshed, and the chosen address is
 * returned to the caller before the page closes. Deletions stay local until a row is tapped and
 * the list is sent.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.PositionItemAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.CommunityModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.LocationAddrModel;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.CircularDialog;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own network callback, so both server replies of the save-then-reload exchange arrive
 * in onSuccess.
 */
public class PositionChgActivity extends NoTitleBarActivity implements ApiClent.ClientCallback {

    private ListView list;
    /**
     * Rows shown by the adapter. Adds, edits and deletes change only this list until a row is
     * tapped and the whole list is uploaded.
     */
    private LinkedList<PositionModel> mDatas = new LinkedList<PositionModel>();
    private PositionItemAdapter mAdapter;

    private Context context;
    private GlobalValue gc;

    private RelativeLayout addEntry;
    /**
     * Row whose edit button was tapped last; onActivityResult reads it to place a returned entry
     * that has no server id yet.
     */
    private int editIndex;

    private String LOG_TAG = PositionChgActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gc = GlobalValue.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_chg);
        context = this;

        NavigationBar nav = (NavigationBar)findViewById(R.id.title);
        nav.setListener(new NavigationBar.NavigationBarListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                if (which == 0) {
                    finish();
                }
            }
        });

        // An empty current-position text is taken to mean location failed. The dialog only asks
        // the user to allow the location permission and does not block the page.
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

        addEntry = (RelativeLayout)findViewById(R.id.add_entry);
        addEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PositionModel p = new PositionModel();
                // New entries share ID_READY_INSERT until the server assigns real ids. The empty
                // text makes PositionSetActivity start a location lookup, and the empty community
                // and address objects let it read their fields without null checks.
                p.id = ApiConfig.ID_READY_INSERT;
                p.text = "";
                p.cityId = gc.cityId;
                p.community = new CommunityModel();
                p.laddr = new LocationAddrModel();
                Intent to = new Intent(PositionChgActivity.this,PositionSetActivity.class);
                to.putExtra("position",p);
                to.putExtra("action","add");
                // The result is told apart by result code, not request code, in onActivityResult.
                startActivityForResult(to, Constant.POSITION_SET);
            }
        });

        list = (ListView)findViewById(R.id.positions_list);
        mAdapter = new PositionItemAdapter(this, mDatas);
        mAdapter.setListener(new PositionItemAdapter.PositionItemAdapterListener() {
            @Override
            public void onItemLongClick(final int position) {
                View view = getLayoutInflater().inflate(R.layout.dialog_operate_confirm, null);
                final CircularDialog dialog = new CircularDialog(PositionChgActivity.this,600,320, view,R.style.self_dialog);
                dialog.show();
                Button btnOK = (Button)dialog.getWindow().findViewById(R.id.btn_ok);
                Button btnCancel = (Button)dialog.getWindow().findViewById(R.id.btn_cancel);
                TextView txt = (TextView)dialog.getWindow().findViewById(R.id.tv_title);
                txt.setText("是否删除该地址?");
                final int positionSelected = position;
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the row from the local list only; the server learns of it only
                        // when a row is tapped and the full list is sent.
                        mDatas.remove(positionSelected);
                        mAdapter.notifyDataSetChanged();
                        dialog.cancel();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
            }

            @Override
            public void onItemEditClick(int position) {
                // The editor receives the model through the intent, so this row changes only when
                // a saved result comes back.
                PositionModel p = mDatas.get(position);
                editIndex = position;
                Intent to = new Intent(PositionChgActivity.this,PositionSetActivity.class);
                to.putExtra("position",p);
                to.putExtra("action","edit");
                startActivityForResult(to, Constant.POSITION_SET);
            }

            @Override
            public void onItemClick(int position) {
                // Tapping a row both selects it and saves the whole current list, deletions
                // included.
                updateUserPositionToServer(position);
            }
        });
        list.setAdapter(mAdapter);
        addDumyDatas();
        mAdapter.notifyDataSetChanged();
    }

    /**
     *发送新的地址列表给server,并从server获取确定的地址列表,下发完成后关闭本页面
     */
    private void updateUserPositionToServer(int indexSelected){
        // Clear every flag first so that exactly one row ends up in use. For example, with three
        // rows and index 1 tapped, the flags become 0, 1, 0.
        for (int i = 0; i < mDatas.size(); i++) {
            mDatas.get(i).isUse = 0;
        }
        if (mDatas.get(indexSelected) != null)
            mDatas.get(indexSelected).isUse = 1;
        // The whole list is serialized to one JSON string together with the user id.
        JSONObject dict = PostParams.updateUserPositionsPosts(gc.userId,GsonObject.arrayToJSONStr(mDatas));
        ApiClent.updateUserPositions(dict, this);
    }

    //从全局的用户地址列表加载数据
    private void addDumyDatas(){
        // Clearing first keeps repeated loads from duplicating rows.
        mDatas.clear();
        for (int i = 0; i < gc.userPositions.size(); i++) {
            mDatas.add(gc.userPositions.get(i));
        }
    }

    public void msgBack(View source){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page and still passes the key on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved edit or add from PositionSetActivity carries this code; any other result
        // leaves the list as it is.
        if (resultCode == Constant.POSITION_SET){
            PositionModel position = (PositionModel)data.getSerializableExtra("position");
            String action = data.getStringExtra("action");
            if (action.equals("add")){
                // New entries are appended at the end of the list.
                mDatas.add(position);
            }
            else if(action.equals("edit")){
                for (int i = 0; i < mDatas.size(); i++) {
                    // The model came back through serialization, so it is a new object. Entries
                    // are matched by id; new entries all share ID_READY_INSERT, so for them only
                    // the row whose edit button was tapped is replaced.
                    if (position.id == mDatas.get(i).id && (position.id != ApiConfig.ID_READY_INSERT || i == editIndex))
                        mDatas.set(i,position);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 网络请求回调
     */
    @Override
    public void onSuccess(String method, JSONArray data) {
        // First step: the upload reply. Only res == 0 goes on to reload the list from the server.
        if (method.equals(ApiConfig.METHOD_UPDATE_USER_POSITIONS)){
            UpdateResModel res = null;
            try{
                // A parse failure leaves res null, so nothing further happens and the page stays
                // open.
                res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
            }catch (Exception e){}
            if (res != null && res.res == 0){
                Log.v(LOG_TAG, "METHOD_UPDATE_USER_POSITIONS ok! ");
                JSONObject dict = PostParams.getUserPositionsPosts(gc.userId);
                ApiClent.getUserPositions(dict, this);
            }
        }
        else if(method.equals(ApiConfig.METHOD_GET_USER_POSITIONS)){
            // The server's list replaces the global one, so new entries now carry server-assigned
            // ids. Items that fail to parse are skipped.
            gc.userPositions.clear();
            PositionModel positionUsed = null;
            for (int i = 0; i < data.length(); i++) {
                try{
                    PositionModel p = GsonObject.fromJsonStr(data.getString(i), PositionModel.class);
                    gc.userPositions.add(p);
                    // If several items are flagged, the last one read wins.
                    if (p.isUse == 1){
                        positionUsed = p;
                    }
                }catch (Exception e){
                }
            }
            // With no item flagged, the global list is still refreshed but the page stays open and
            // this screen's rows are not reloaded.
            if (positionUsed != null){
                gc.positionId = positionUsed.id;
                Intent to = new Intent();
                to.putExtra("positionUsed", positionUsed);
                setResult(Constant.POSITION_CHANGE, to);
                finish();
            }
        }

    }

    /**
     * Failures and errors are ignored: no message is shown and the page stays open.
     */
    @Override
    public void onFailure(String method, String message) {
    }

    @Override
    public void onError(String method, Exception e) {
    }
}
