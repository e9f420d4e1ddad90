/*
 * Edits one address record received through the intent, along with an "add" or "edit" action. The
 * user types a detailed address, picks a community on PositionCommunityChgActivity, and can fill
 * the text from a Baidu location lookup that also records coordinates and address parts. Saving
 * through navigation button 2 requires non-empty text and a chosen community, then returns the
 * model and the unchanged action with the POSITION_SET result code. A lookup starts on its own
 * only when the incoming text is empty, and the listener stops the client after its first fix.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.user.model.CommunityModel;
import com.bravirex.helpcommunity.user.model.LocationAddrModel;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class PositionSetActivity extends NoTitleBarActivity {

    private RelativeLayout setCommunicate;
    private TextView communicateDesc;
    private TextView refreshBtn;
    private EditText positionEdit;
    private LocationClient mLocClient;
    /**
     * One shared instance; each lookup overwrites its fields and position.laddr points to it.
     */
    private LocationAddrModel laddr = new LocationAddrModel();
    /**
     * Replaced by the intent extra in onCreate, and the caller must supply a non-null community
     * because its name is read directly.
     */
    private PositionModel position = new PositionModel();
    /**
     * Passed back unchanged so the caller knows whether to append or replace.
     */
    private String action = "";
    private String LOG_TAG = PositionSetActivity.class.getSimpleName();
    private GlobalValue gc;

    /**
     * 定位结果监听
     */
    private MyLocationListenner myListener = new MyLocationListenner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gc = GlobalValue.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_set);
        position = (PositionModel) getIntent().getSerializableExtra("position");
        action = getIntent().getStringExtra("action");

        setCommunicate = (RelativeLayout)findViewById(R.id.set_communicate);
        communicateDesc = (TextView)findViewById(R.id.communicate_desc);
        positionEdit = (EditText)findViewById(R.id.position_edit);
        refreshBtn = (TextView)findViewById(R.id.refresh_btn);

        positionEdit.setText(position.text);

        NavigationBar nav = (NavigationBar)findViewById(R.id.title);
        nav.setListener(new NavigationBar.NavigationBarListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                // Button 0 leaves without a result; button 2 validates and saves.
                if (which == 0){
                    finish();
                }
                if (which == 2){
                    // A location lookup without any address part leaves the text empty.
                    // "nullnullnullnull" counts as empty too: an address saved from such a lookup
                    // before may still hold it.
                    if (positionEdit.getText().toString().equals("") || positionEdit.getText().toString().equals("nullnullnullnull")){
                        InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(positionEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                        Toast.makeText(PositionSetActivity.this,"详细地址不能为空",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // The community is treated as unchosen while the label still shows its
                        // hint text. The label changes only when an incoming community has a name
                        // or the picker returns one.
                        if(communicateDesc.getText().equals("选择小区")){
                            InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(positionEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                            Toast.makeText(PositionSetActivity.this,"请选择小区",Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // Appending "" turns the Editable into a String.
                            position.text = positionEdit.getText()+"";
                            Intent to = new Intent();
                            to.putExtra("position",position);
                            to.putExtra("action",action);
                            setResult(Constant.POSITION_SET, to);
                            finish();
                        }
                    }
                }
            }
        });

        //start location service
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        // When an existing address is being edited, its text and coordinates are kept unless the
        // user taps refresh.
        if (position.text == null || position.text.length() == 0){
            startLocation();
        }

        // TextUtils.isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(position.community.name)){
            communicateDesc.setText(position.community.name);
            communicateDesc.setTextColor(getResources().getColor(R.color.HC_text_value));
        }

        setCommunicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent to = new Intent(PositionSetActivity.this, PositionCommunityChgActivity.class);
                to.putExtra("currentCommunity", position.community);
                to.putExtra("isFromSetPosition", true);
                startActivityForResult(to, Constant.POSITION_COMMUNITY_CHANGE);
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
    }

    /**
     * Shared by the automatic start and the refresh button. Each call resets the options and
     * starts the client.
     */
    private void startLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);				//打开gps
        option.setCoorType("bd09ll"); 			//设置坐标类型
        // Fixes would repeat every second, but the listener stops the client on its first result,
        // so each start yields one fix.
        option.setScanSpan(1000);				//设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);			//返回的定位结果包含地址信息
        mLocClient.setLocOption(option);
        // Runs asynchronously; the result arrives in MyLocationListenner.
        mLocClient.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A community is applied only when the picker returns its change code; backing out keeps
        // the previous choice.
        if (resultCode == Constant.POSITION_COMMUNITY_CHANGE){
            CommunityModel community = (CommunityModel)data.getSerializableExtra("community");
            position.community = community;
            communicateDesc.setText(position.community.name);
            communicateDesc.setTextColor(getResources().getColor(R.color.HC_text_value));
        }
    }

    /**
     * 监听函数，有新位置的时候，格式化成字符串，输出到屏幕中
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stopping at once keeps later fixes from overwriting text the user has started to
            // edit.
            mLocClient.stop();
            laddr.province = location.getProvince();
            laddr.city = location.getCity();
            laddr.district = location.getDistrict();
            laddr.street = location.getStreet();
            laddr.street_number = location.getStreetNumber();
            // Null parts become empty. For example, city "X", district null, street "Y" and number
            // null give "XY"; all null give "", which save then rejects.
            positionEdit.setText(String.format("%s%s%s%s", laddr.city == null ? "" : laddr.city, laddr.district == null ? "" : laddr.district,
                    laddr.street == null ? "" : laddr.street, laddr.street_number == null ? "" : laddr.street_number));
            position.laddr = laddr;
            // The coordinates are taken from the same fix as the text, so they match the address
            // shown.
            position.lat = location.getLatitude();
            position.lng = location.getLongitude();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
