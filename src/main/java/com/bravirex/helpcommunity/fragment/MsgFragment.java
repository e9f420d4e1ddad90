/*
 * Shows the user's profile tab: name, sex icon, avatar, collection count and an SHand setting
 * label, plus rows that open other screens. onCreateView reads the current user from GlobalValue
 * and inflates the layout. init then binds the views, fills the profile via getPerson and requests
 * the collection list through ApiClent with this fragment as callback, and onSuccess later writes
 * the count on the UI thread. When gc.userId is 0 the tab shows a logged-out state, and the
 * avatar, collect and feedback rows finish the activity and open LoginActivity. The SHand label is
 * shared with other screens through the static sGetSHandMsg and isSHandModify, which onStart saves
 * into preferences.
 */
package com.bravirex.helpcommunity.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.CollectActivity;
import com.bravirex.helpcommunity.activity.PersonAboutUsActivity;
import com.bravirex.helpcommunity.activity.SetPersonMsgActivity;
import com.bravirex.helpcommunity.activity.SetPersonSHandActivity;
import com.bravirex.helpcommunity.activity.UserFeedbackActivity;
import com.bravirex.helpcommunity.activity.WebviewActivity;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.loginregister.LoginActivity;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.util.UpdateManager;
import com.bravirex.helpcommunity.view.Circle;
import com.baidu.mobstat.StatService;
import com.loopj.android.image.SmartImageTask;

import java.io.FileInputStream;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgFragment extends Fragment implements ApiClent.ClientCallbackWithMark {

    /**
     * 接单设置信息
     */
    public static String sGetSHandMsg;
    /**
     * 是否修改过接单设置信息
     */
    public static boolean isSHandModify = false;

    /**
     * Request codes passed with startActivityForResult for the profile screen and the collection
     * screen.
     */
    protected static final int PERSON_PHOTO = 0;
    protected static final int PERSON_FAVOURITE = 1;

    /**
     * Set to the person_SHand file in onCreateView; the switch button's click handler points both
     * preferences and editor at the isOpenServer file instead.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private Button btnChange;

    private Context context;
    /**
     * Made once in onCreateView and reused by every switch-button transaction.
     */
    private Fragment msgServerFragment;    // 接收服务的Fragment
    private Fragment mFirstFragment;

    private RelativeLayout rlCollect;
    private RelativeLayout rlSHand;
    private RelativeLayout rlHelp;
    private RelativeLayout rlFeedBack;
    private RelativeLayout rlUpdate;
    private RelativeLayout rlAboutUs;
    private ImageView imgSexMale;
    private ImageView imgSexFemale;
    private ImageView imgRealName;
    private ImageView imgBusinessId;
    private ImageView imgPersonalId;
    private TextView tvName;
    private TextView tvCollectNum;
    private TextView tvSHandState;
    private TextView tvUpdateVersions;
    /**
     * Decoded head picture URL; if decoding throws, it keeps its earlier value, which is null
     * before the first success.
     */
    private String imgsUrl;

    private Circle avatarView;

    private GlobalValue gc;
    /**
     * Replaced by gc.me in onCreateView and getPerson, so this initial object only fills the field
     * until then.
     */
    private UserModel me = new UserModel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // GlobalValue is read first because init, through getPerson and loadDummyDatas, needs
        // gc.me and gc.userId.
        gc = GlobalValue.getInstance();
        me = gc.me;
        View rootView = inflater.inflate(R.layout.fragment_msg, container,
                false);
        context = getActivity();

        msgServerFragment = new MsgServerFragment();
        // This extra instance is never attached or used.
        mFirstFragment = new MsgFragment();

        // Must be set before init, which reads getSHandMsgValue from it when isSHandModify is
        // true.
        preferences = getActivity().getSharedPreferences("person_SHand",
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Searches the container's existing children; rootView is not among them, since it was
        // inflated with attachToRoot false.
        tvUpdateVersions = (TextView) container
                .findViewById(R.id.tv_person_update_more);

        init(rootView);

        // Runs after init, so for a logged-out user (userId 0) it overwrites the name and count
        // that init set; onSuccess also forces the count to 0 for userId 0.
        if (gc.userId == 0) {
            tvName.setText("未登录");
            imgSexMale.setVisibility(View.GONE);
            imgRealName.setVisibility(View.GONE);
            imgBusinessId.setVisibility(View.GONE);
            imgPersonalId.setVisibility(View.GONE);
            tvCollectNum.setText("0");
        }

        return rootView;
    }

    /**
     * Order matters: the avatar, sex icons and name view are found before getPerson fills them,
     * and tvCollectNum is found before loadDummyDatas starts the request whose callback writes to
     * it.
     */
    public void init(View v) {

        btnChange = (Button) v
                .findViewById(R.id.btn_person_server);
        rlCollect = (RelativeLayout) v.findViewById(R.id.person_collect);
        rlSHand = (RelativeLayout) v.findViewById(R.id.person_second_hand);
        rlHelp = (RelativeLayout) v.findViewById(R.id.person_help);
        rlFeedBack = (RelativeLayout) v.findViewById(R.id.person_user_feedback);
        rlUpdate = (RelativeLayout) v.findViewById(R.id.person_update);
        rlAboutUs = (RelativeLayout) v.findViewById(R.id.person_aboutUs);
        imgSexMale = (ImageView) v.findViewById(R.id.img_person_male);
        imgSexFemale = (ImageView) v.findViewById(R.id.img_person_female);
        imgRealName = (ImageView) v.findViewById(R.id.img_person_verify_realname);
        imgBusinessId = (ImageView) v.findViewById(R.id.img_person_verify_business);
        imgPersonalId = (ImageView) v.findViewById(R.id.img_person_verify_personal);
        tvName = (TextView) v.findViewById(R.id.tv_person_name);
        avatarView = (Circle) v.findViewById(R.id.iv_person_pic);
        getPerson();

        tvCollectNum = (TextView) v.findViewById(R.id.tv_person_collect_num);
        tvSHandState = (TextView) v
                .findViewById(R.id.tv_person_second_hand_value);
        loadDummyDatas();

        // Shows the saved value when another screen has marked the setting as changed, else the
        // default text; getString yields an empty string when the key is missing.
        if (isSHandModify) {
            tvSHandState.setText(preferences.getString("getSHandMsgValue", ""));
        } else {
            tvSHandState.setText("接收");
        }

        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With userId 0, the current activity is finished and LoginActivity opens with
                // MainActivity's class as the activity extra; otherwise the profile editor opens
                // and its result returns to onActivityResult.
                if (gc.userId == 0) {
                    MsgFragment.this.getActivity().finish();
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("activity", MainActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getActivity(),
                            SetPersonMsgActivity.class);
                    startActivityForResult(i, PERSON_PHOTO);
                }
            }
        });

        // 切換按鈕
        btnChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The host must be MainActivity; any other activity makes this cast throw
                // ClassCastException.
                MainActivity parentActivity = (MainActivity) getActivity();
                parentActivity.identity = "server";

                preferences = getActivity().getSharedPreferences("isOpenServer",
                        Context.MODE_PRIVATE);
                editor = preferences.edit();
                preferences.getBoolean("isOpenServer", false);

                // Swaps the fragment in fragmentRoot for the service fragment with push
                // animations, then updates and checks the bottom tab so it matches.
                FragmentTransaction tx = getActivity().getFragmentManager()
                        .beginTransaction();

                tx.setCustomAnimations(R.anim.fragment_push_right_in,
                        R.anim.fragment_push_left_out);
                tx.replace(R.id.fragmentRoot, msgServerFragment);
                tx.commit();

                parentActivity.changeRadioButtonImage(R.id.ra_my_bt, "server");
                parentActivity.checkRadioButton(R.id.ra_my_bt);    // 切换底部标签
            }
        });

        // 我的收藏
        rlCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (gc.userId == 0) {
                    MsgFragment.this.getActivity().finish();
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("activity", MainActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getActivity(),
                            CollectActivity.class);
                    // The collection screen's reply comes back to onActivityResult, where case 1
                    // writes skillNum into the count.
                    startActivityForResult(i, PERSON_FAVOURITE);
                }

            }
        });

        // 接单设置
        rlSHand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Started without a result; a changed setting comes back through the static
                // sGetSHandMsg and isSHandModify, which onStart reads.
                Intent i = new Intent(getActivity(), SetPersonSHandActivity.class);
                startActivity(i);
            }
        });

        // 使用帮助
        rlHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(getActivity(), WebviewActivity.class);
                // The help page address comes from a string resource and is passed as the url
                // extra.
                i.putExtra("url", getString(R.string.url_personhelp));
                startActivity(i);
            }
        });

        // 意见反馈
        rlFeedBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Logged-out users get the same login redirect as the avatar; everyone else opens
                // the feedback screen.
                if (gc.userId == 0) {
                    MsgFragment.this.getActivity().finish();
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("activity", MainActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getActivity(),
                            UserFeedbackActivity.class);

                    startActivity(i);
                }
            }
        });

        // 软件更新
        rlUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A new UpdateManager bound to the host activity is built on every click.
                UpdateManager um = new UpdateManager(getActivity());
                um.checkUpdate();
            }
        });

        // 关于我们
        rlAboutUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(getActivity(), PersonAboutUsActivity.class);
                startActivity(i);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // While the flag is set, each start copies the static value into preferences and onto the
        // label; the flag is not cleared here, so every later onStart repeats this. A null
        // sGetSHandMsg removes the key, and the label then shows an empty string.
        if (isSHandModify) {
            editor.putString("getSHandMsgValue", sGetSHandMsg);
            editor.commit();
            tvSHandState.setText(preferences.getString("getSHandMsgValue", ""));
        }
    }

    /**
     * Reads the current user again from GlobalValue; sex 0 shows the male icon and fallback
     * picture, sex 1 the female ones, and any other value changes neither the icons nor the
     * avatar.
     */
    private void getPerson() {
        gc = GlobalValue.getInstance();
        me = gc.me;
        if (me.sex == 0) {
            imgSexMale.setVisibility(View.VISIBLE);
            imgSexFemale.setVisibility(View.GONE);
            if (me.headpic != null && !me.headpic.equals("")) {
                try {
                    // headpic is URL-decoded as UTF-8 before loading, so %20 becomes a space.
                    imgsUrl = URLDecoder.decode(me.headpic, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The picture loads asynchronously with pic_male as fallback; once it is done, the
                // drawn image is copied into a bitmap and cropped to a square.
                avatarView.setImageUrl(imgsUrl, R.drawable.pic_male, new SmartImageTask.OnCompleteListener() {

                    @Override
                    public void onComplete() {
                        try {
                            Bitmap bm = drawableToBitmap(avatarView.getDrawable());
                            // Crops to a square: for a 100x200 image it starts at y=50 and takes
                            // 100x100; for 200x100 it starts at x=50. The crop is centered only
                            // when the long side is twice the short one; a nearly square image
                            // starts where the square still fits, e.g. y=20 for 100x120.
                            if (bm.getHeight() > bm.getWidth()) {
                                bm = Bitmap.createBitmap(bm, 0, Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()), bm.getWidth(), bm.getWidth());
                            } else if (bm.getHeight() < bm.getWidth()) {
                                bm = Bitmap.createBitmap(bm, Math.min(bm.getWidth() / 4, bm.getWidth() - bm.getHeight()), 0, bm.getHeight(), bm.getHeight());
                            }
                            avatarView.setImageBitmap(bm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                avatarView.setImageResource(R.drawable.pic_male);
            }
        } else if (me.sex == 1) {
            imgSexMale.setVisibility(View.GONE);
            imgSexFemale.setVisibility(View.VISIBLE);
            if (me.headpic != null && !me.headpic.equals("")) {
                try {
                    imgsUrl = URLDecoder.decode(me.headpic, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                avatarView.setImageUrl(imgsUrl, R.drawable.pic_female, new SmartImageTask.OnCompleteListener() {

                    @Override
                    public void onComplete() {
                        try {
                            Bitmap bm = drawableToBitmap(avatarView.getDrawable());
                            // Same square crop as the male branch; for example, 300x200 starts at
                            // x=75, since min(300/4=75, 300-200=100) is 75.
                            if (bm.getHeight() > bm.getWidth()) {
                                bm = Bitmap.createBitmap(bm, 0, Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()), bm.getWidth(), bm.getWidth());
                            } else if (bm.getHeight() < bm.getWidth()) {
                                bm = Bitmap.createBitmap(bm, Math.min(bm.getWidth() / 4, bm.getWidth() - bm.getHeight()), 0, bm.getHeight(), bm.getHeight());
                            }
                            avatarView.setImageBitmap(bm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                avatarView.setImageResource(R.drawable.pic_female);
            }
        }

        // A null or empty name shows the anonymous label.
        if (me.name != null && !me.name.equals("")) {
            tvName.setText(me.name);
        } else {
            tvName.setText("匿名");
        }
    }

    /**
     * Renders any drawable at its intrinsic size: non-opaque drawables get ARGB_8888 to keep
     * alpha, opaque ones get RGB_565 at two bytes per pixel. A drawable without an intrinsic size
     * reports -1, so createBitmap throws, and the onComplete handlers catch that.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code the started screen set: 0, which is also
        // Activity.RESULT_CANCELED, carries profile extras and 1 carries the collection count;
        // null data is skipped.
        switch (resultCode) {
            case 0:
                if (data != null) {
                    String userPic = data.getStringExtra("userPic");
                    String name = data.getStringExtra("userName");
                    String sex = data.getStringExtra("userSex");

                    // The sex extra is matched against the male and female strings; any other
                    // value leaves the icons and avatar as they were, while the name below is
                    // still updated.
                    if (sex.equals("男")) {
                        imgSexMale.setVisibility(View.VISIBLE);
                        imgSexFemale.setVisibility(View.GONE);
                        if (userPic != null && !userPic.equals("")) {
                            // userPic is a local file path; if the file cannot be read, the avatar
                            // is given a null bitmap.
                            Bitmap bitmap = getLoacalBitmap(userPic);
                            avatarView.setImageBitmap(bitmap);
                        } else {
                            avatarView.setImageResource(R.drawable.pic_male);
                        }
                    } else if (sex.equals("女")) {
                        imgSexMale.setVisibility(View.GONE);
                        imgSexFemale.setVisibility(View.VISIBLE);

                        if (userPic != null && !userPic.equals("")) {
                            Bitmap bitmap = getLoacalBitmap(userPic);
                            avatarView.setImageBitmap(bitmap);
                        } else {
                            avatarView.setImageResource(R.drawable.pic_female);
                        }
                    }
                    if (name != null && !name.equals("")) {
                        tvName.setText(name);
                    } else {
                        tvName.setText("匿名");
                    }
                }
                break;

            case 1:
                if (data != null) {
                    // skillNum defaults to 0 when the extra is missing.
                    int num = data.getIntExtra("skillNum", 0);
                    tvCollectNum.setText(num + "");
                }

                break;

            default:
                break;
        }
    }

    /**
     * Decodes the file at the given path; a missing file or any other exception gives null, and
     * decodeStream also returns null for data it cannot decode.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);  // 把流转化为Bitmap图片
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService.onResume and onPause are paired so the statistics service sees when this
        // page is shown and hidden.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Requests the user's skill collection with an empty Bundle as mark and this fragment as
     * callback; if PostParams returns null, no request is sent and the count keeps its current
     * text.
     */
    private void loadDummyDatas() {
        Bundle marks = new Bundle();
        JSONObject params = PostParams.getUserSkillCollectionPosts(gc.userId, 0, 0, ApiConfig.CNT_PER_LOAD);

        if (params != null) {
            ApiClent.getUserSkillCollection(params, marks, this);
        }
    }

    @Override
    public void onSuccess(String method, Bundle mark, JSONArray data) {
        // Final copy so the anonymous Runnable can use it.
        final JSONArray tempdata = data;
        // The callback may run off the UI thread; getActivity returns null if the fragment is
        // already detached, and then there is no count to show.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows the number of returned items, e.g. 3 for a three-element array; a
                // logged-out user sees 0 instead.
                tvCollectNum.setText(tempdata.length() + "");
                if (gc.userId == 0) {
                    tvCollectNum.setText("0");
                }
            }
        });
    }

    @Override
    public void onFailure(String method, Bundle mark, String message) {

    }

    @Override
    public void onError(String method, Bundle mark, Exception e) {

    }
}
