/*
 * Shows the chat notification tab: a system-notice row that opens SysNotifyActivity, and a list
 * with one row per recent conversation that opens WechatActivity for that contact. Conversation
 * rows come from MessageManager's recent contacts with their last message, each turned into a
 * ChatNotifyItem using user details cached in GlobalValue. mDatas is the single list shared with
 * ChatNotifyItemAdapter, so refreshList rebuilds it in place and then notifies the adapter.
 * Refreshes run on every resume and on each "roster.newmessage" broadcast, from a receiver that
 * lives from onCreateView until onDestroyView.
 */
package com.bravirex.helpcommunity.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.SysNotifyActivity;
import com.bravirex.helpcommunity.activity.WechatActivity;
import com.bravirex.helpcommunity.adapter.ChatNotifyItemAdapter;
import com.bravirex.helpcommunity.im.manager.MessageManager;
import com.bravirex.helpcommunity.im.model.ChartHisBean;
import com.bravirex.helpcommunity.im.model.Notice;
import com.bravirex.helpcommunity.im.model.User;
import com.bravirex.helpcommunity.model.ChatNotifyItem;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.baidu.mobstat.StatService;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotifyFragment extends Fragment implements
        ChatNotifyItemAdapter.ChatNotifyItemAdapterListener {

    private ListView list;

    private TextView nav;
    /**
     * 系统消息
     */
    private TextView tvDate;
    private RelativeLayout rl;
    private TextView tvHaveNews;
    private boolean isHaveNews;
    /**
     * Handed to the adapter by reference, so it is cleared and refilled, never replaced, to keep
     * the adapter showing the current rows.
     */
    private List<ChatNotifyItem> mDatas = new ArrayList<>();
    private ChatNotifyItemAdapter mAdapter;
    private GlobalValue gc;
    private List<ChartHisBean> lastMsgNotices = new ArrayList<ChartHisBean>();

    private ContacterReceiver receiver = null;

    private final String LOG_TAG = "NotifyFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // gc must be set before the rows are built, because itemFromData looks up users in
        // gc.chatUser.
        gc = GlobalValue.getInstance();
        View view = inflater.inflate(R.layout.fragment_notify, container, false);

        tvDate = (TextView) view.findViewById(R.id.sys_notify_date);
        // Shows today's two-digit month and day on the system-notice row, fixed when the view is
        // created.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        tvDate.setText(str);
        rl = (RelativeLayout) view.findViewById(R.id.sys_notify);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SysNotifyActivity.class);
                startActivity(intent);
            }
        });
        tvHaveNews = (TextView) view.findViewById(R.id.notify_news);
        isHaveNews = true;
        nav = (TextView) view.findViewById(R.id.title);

        /* 设置导航条高度 */
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // With integer division, a screen 1920 pixels tall gives a bar height of 1920 / 14 = 137
        // pixels.
        LinearLayout.LayoutParams LinearParams = (LinearLayout.LayoutParams) nav
                .getLayoutParams(); // 取控件textView当前的布局参数
        LinearParams.height = screenHeight / 14;// 高度设为屏幕高度的1/14
        LinearParams.width = screenWidth;// 宽度设为屏幕宽度
        nav.setLayoutParams(LinearParams);
        // 获取最后包含一条消息的最后消息记录列表
        try {
            list = (ListView) view.findViewById(R.id.notify_listView1);

            // Each ChartHisBean becomes one row, in the order MessageManager returns them.
            lastMsgNotices = MessageManager.getInstance(getActivity()).getRecentContactsWithLastMsg();
            //循环获取 最后消息
            for (int i = 0; i < lastMsgNotices.size(); i++) {
                mDatas.add(itemFromData(lastMsgNotices.get(i)));
            }

            mAdapter = new ChatNotifyItemAdapter(getActivity(), mDatas);

            mAdapter.setListener(this);
            list.setAdapter(mAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 注册接收器
        receiver = new ContacterReceiver();
        IntentFilter filter = new IntentFilter();
        // Only this action is handled, and ContacterReceiver checks it again before refreshing.
        filter.addAction("roster.newmessage");
        // The receiver is registered on the activity, so it lives until onDestroyView unregisters it
        // and keeps refreshing the list while the fragment is stopped.
        getActivity().registerReceiver(receiver, filter);

        return view;
    }

    /**
     * Builds a row from one conversation. The contact id is the sender, or the recipient when
     * there is no sender. The name, phone and head picture come from the cached user with that id.
     */
    private ChatNotifyItem itemFromData(ChartHisBean chat) {
        ChatNotifyItem item = new ChatNotifyItem();
        item.jidStr = chat.getFrom() != null ? chat.getFrom() : chat.getTo();
        item.HeadImgId = R.drawable.pic_person_photo;
        UserModel u = getUserInfoByXmppUid(item.jidStr);
        String headpic = u.headpic;
        String imgsUrl;
        // The head picture URL is stored URL-encoded. If decoding throws, HeadImg stays unset and
        // only the default HeadImgId drawable remains.
        try {
            imgsUrl = URLDecoder.decode(headpic, "utf-8");
            item.HeadImg = imgsUrl;
        } catch (Exception e2) {
            e2.printStackTrace();
            System.out.println("EE:" + e2);
        }

        // Takes the name unless it equals the empty string, then the phone, then the contact id
        // itself. For example, a name of "" and a phone of "123" show "123".
        item.name = !"".equals(u.name) ? u.name : !"".equals(u.tel) ? u.tel : item.jidStr;
        String msgText = chat
                .getContent();
        try {
            // If decoding fails, the raw text is kept. For example, "hi%20there" becomes "hi
            // there".
            msgText = URLDecoder.decode(msgText, "utf-8");
        } catch (Exception e) {

        }
        item.text = msgText;
        item.time = chat.getNoticeTime();
        item.notifyCNT = chat.getNoticeSum();
        return item;
    }

    /**
     * Returns an empty UserModel when no cached user matches, so callers never get null from here.
     */
    private UserModel getUserInfoByXmppUid(String xmppUid) {
        UserModel u = new UserModel();
        // The loop does not stop at a match, so if ids repeat, the last matching user wins.
        for (int i = 0; i < gc.chatUser.size(); i++) {
            if (gc.chatUser.get(i).xmpp_uid.equals(xmppUid)) {
                u = gc.chatUser.get(i);
            }
        }
        return u;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows on each return to the fragment, so counts and last messages are
        // current.
        refreshList();

        // 百度统计
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 百度统计
        StatService.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view registers its own receiver, which goes with the view.
        if (getActivity() != null) {
            // Skipped when the fragment is already detached, as there is no activity to unregister
            // from.
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onItemClick(List<ChatNotifyItem> datas, int position) {
        Intent intent = new Intent(getActivity(), WechatActivity.class);
        // Reads from mDatas rather than the datas argument. The position refers to the rows from
        // the latest refresh.
        intent.putExtra("to", mDatas.get(position).getJidStr());
        intent.putExtra("toUserName", mDatas.get(position).getName());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(List<ChatNotifyItem> datas, int position) {

    }

    private class ContacterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The extra is read before the action is checked, and it is used only for logging in
            // msgReceive.
            Notice notice = (Notice) intent
                    .getSerializableExtra("notice");
            if ("roster.newmessage".equals(action)) {
                msgReceive(notice);
            }
        }
    }

    /**
     * Queries MessageManager again and replaces every row, instead of patching only the
     * conversation that changed.
     */
    private void refreshList() {
        lastMsgNotices = MessageManager.getInstance(getActivity()).getRecentContactsWithLastMsg();
        mDatas.clear();
        for (int i = 0; i < lastMsgNotices.size(); i++) {
            mDatas.add(itemFromData(lastMsgNotices.get(i)));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Ignores the user and reloads the whole list.
     */
    protected void addUserReceive(User user) {
        refreshList();
    }

    protected void msgReceive(Notice notice) {
        // Logs the notice fields, then reloads the whole list, because the notice is not used to
        // update the rows directly.
        Log.v(LOG_TAG, "getNotify: content: " + notice.getContent() + " from: " + notice.getFrom() + " to:" + notice.getTo());
        refreshList();
    }
}
