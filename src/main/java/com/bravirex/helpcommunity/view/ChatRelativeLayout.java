/*
 * Bottom input bar for a chat screen, built from child views declared in its layout XML. After
 * inflation, onFinishInflate wires four controls: a mode button that swaps a hold-to-record voice
 * button with the text bar, a touch handler that records audio while pressed and passes the
 * recording to the listener as Base64, a send button for typed text, and a picture button. Every
 * outgoing event goes through the one ChatRelativeLayoutListener set by
 * setChatRelativeLayoutListener. With no listener set, voice, text and picture events are dropped.
 */
package com.bravirex.helpcommunity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.im.support.Base64Convert;
import com.bravirex.helpcommunity.im.support.SoundMeter;

/**
 * 聊天界面底部输入栏
 */
public class ChatRelativeLayout extends RelativeLayout {

	
	private ChatRelativeLayoutListener mrlListener;
		
	private RelativeLayout mBottom;
	private TextView mBtnRcd;
	private EditText et_sendmessage;
	private Button mBtnSend;
	private ImageView mBtnPicture;
	
	private SoundMeter mSensor;
	
	private ImageView chatting_mode_btn;
	
	private Context context;
	public ChatRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	public ChatRelativeLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
	}
	
	public ChatRelativeLayout(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		this.context = context;
	}
	
	public void setChatRelativeLayoutListener(ChatRelativeLayoutListener l){
		mrlListener = l;
	}
	
	@Override  
    protected void onFinishInflate() {
        // The child views exist only once inflation finishes, so the findViewById lookups have to
        // wait until here; if this view is built without those XML children, each lookup returns
        // null.
        super.onFinishInflate();  
        onCreate();  
    } 
	
	private void onCreate(){
		Init_View();
	}
	
	private void Init_View() {
		mBtnRcd = (TextView) this.findViewById(R.id.btn_rcd);
		chatting_mode_btn = (ImageView) this.findViewById(R.id.ivPopUp);
		mBottom = (RelativeLayout) this.findViewById(R.id.btn_bottom);
		chatting_mode_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The voice button's visibility serves as the mode flag: visible means voice mode,
				// so a click switches to the text bar, and the next click switches back.
				if (mBtnRcd.getVisibility() == View.VISIBLE) {
					mBtnRcd.setVisibility(View.GONE);
					mBottom.setVisibility(View.VISIBLE);
					chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_msg_btn);
				} else {
					mBtnRcd.setVisibility(View.VISIBLE);
					mBottom.setVisibility(View.GONE);
					chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_voice_btn);
				}

			}
		});
		// Every recording uses the same fixed file name in the external cache directory.
		mSensor = new SoundMeter(context.getExternalCacheDir().getPath(),"voice_send_tmp.amr");
		mBtnRcd.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				// Returning true on ACTION_DOWN is what keeps the following ACTION_UP coming to
				// this listener; every other action returns false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                        mSensor.start();
	                        mBtnRcd.setText("松开 结束");

	                        ret = true;
	                } else if (event.getAction() == MotionEvent.ACTION_UP) {
	                            mSensor.stop();
	                            try {
	                            	mBtnRcd.setText("按住 说话");
	                            	if(mrlListener != null){
	                            		// Encoding runs only after stop() and only when a listener
	                            		// is set; a null or empty result sends nothing, and any
	                            		// exception is printed.
	                            		String Base64Str = Base64Convert.encodeBase64File(mSensor.getFileName());
		                            	if (Base64Str != null && Base64Str.length() > 0){
		                            		mrlListener.onVoiceSend(Base64Str); 
		                            	}
	                            	}                            	
								} catch (Exception e) {
									e.printStackTrace();
								}
	                            ret = true;
	                } 
				return ret;
			}
		});
		et_sendmessage = (EditText) this.findViewById(R.id.et_sendmessage);
		mBtnSend = (Button) this.findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if (mrlListener != null) {
						// If the box is empty, a toast is shown and the method returns before the
						// box is cleared; with no listener, the text is cleared without being
						// sent.
						if(TextUtils.isEmpty(et_sendmessage.getText().toString())){
							Toast.makeText(context, "发送内容不能为空.", 
									Toast.LENGTH_SHORT).show();
							return;
						}
						mrlListener.onMsgSend(et_sendmessage.getText()+"");
					}									
					et_sendmessage.setText("");//发完清空输入框
			}
		});
		mBtnPicture = (ImageView) this.findViewById(R.id.btn_picture);
		mBtnPicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mrlListener != null){
					mrlListener.onPictureBtnClick();	
				}
			}
		});
		
	}
	
	public interface ChatRelativeLayoutListener{
		void onVoiceSend(String Base64String);
		void onMsgSend(String msg);
		void onPictureBtnClick();
	}
}
