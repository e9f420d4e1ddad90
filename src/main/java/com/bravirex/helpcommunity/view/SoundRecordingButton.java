/*
 * A compound view that records a voice clip while held down and plays it back when tapped. In
 * record mode the touch listener starts a MediaRecorder on press and stops it on release. On
 * release it shows the length, reveals the delete button and switches to click-to-play mode. It
 * then Base64-encodes the file and passes path and text to the listener. Delete switches back to
 * record mode. setMyText must be called before the first touch, because the touch handler writes
 * status text to that bar.
 */
package com.bravirex.helpcommunity.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.im.support.Base64Convert;

import java.io.File;
import java.io.IOException;

public class SoundRecordingButton extends RelativeLayout {

	private Button btnDelete;
	private TextView tvButton;
	private VoiceButtonLister voiceButtonListener;
	private Context context;

	/**
	 * True only while mPlayer exists and is playing; the next click uses it to choose between
	 * stopping and starting.
	 */
	private boolean isPlay = false;
	private String sPath;
	/**
	 * The file the play listener opens; set by each recording or by setPath, and cleared by the
	 * delete button.
	 */
	private String playPath;
	private long mStartTime;
	private long mStopTime;
	private long mRecordingTime;
	private MediaRecorder Recorder;
	private MediaPlayer mPlayer;
	private AudioManager audioMgr;
	private NavigationBar mTextView;// 用于显示录音状态
	private String tText;

	private AssetManager asserMgr;
	private int current;

	/**
	 * Starts in record mode with the delete button's listener attached, so the first interaction
	 * is always a recording.
	 */
	public SoundRecordingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.my_button, this);
		audioMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		tvButton = (TextView) findViewById(R.id.mybtn_text);
		btnDelete = (Button) findViewById(R.id.mybtn_delete);
		enableTouchEvent();
		tvButton.setText("长按进行录音");
		tvButton.setTextColor(Color.RED);
		setBackgroundResource(R.drawable.lightgrey_line);
		btnDelete.setOnClickListener(resetClickListener);
	}

	/**
	 * Called after a recording is stopped, and only when encoding its file gave a non-empty
	 * string.
	 */
	public interface VoiceButtonLister {
		public void didRecordFinish(String audioPath, String audioBase64);
	};

	public void setListener(VoiceButtonLister listener) {
		this.voiceButtonListener = listener;
	}

	private OnClickListener resetClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			playPath = null;
			tvButton.setText("长按进行录音");
			tvButton.setTextColor(Color.RED);
			enableTouchEvent();
			setBackgroundResource(R.drawable.lightgrey_line);
			btnDelete.setVisibility(View.GONE);
		}
	};

	@SuppressWarnings("deprecation")
	private OnClickListener playClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A second click while playing stops and releases the player at once, so only one
			// player exists at a time.
			if (isPlay) {
				mPlayer.release();
				mPlayer = null;
				isPlay = false;
				setBackgroundResource(R.drawable.stop);

			} else {
				try {
					mPlayer = new MediaPlayer();
					mPlayer.setDataSource(playPath);
					mPlayer.prepare();
					audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,
							50, AudioManager.FLAG_PLAY_SOUND);
					mPlayer.start();
					isPlay = true;
					setBackgroundResource(R.drawable.play);
					// Playing to the end gives the same cleanup as a stop click, so the next click
					// plays from the start.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mPlayer.release();
							mPlayer = null;
							isPlay = false;
							setBackgroundResource(R.drawable.stop);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println(e.toString());
				}
			}
		}
	};

	private OnTouchListener recordTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 判断是否存在sd卡
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			// Without mounted external storage nothing is recorded; only a message is shown.
			if (sdCardExist) {
				// 按下按钮开始录制
				if (event.getAction() == event.ACTION_DOWN) {
					tvButton.setText("正在录音");
					mTextView.setTitleText("正在录音");
					try {
						setBackgroundColor(Color.GRAY);
						// 创建录音对象
						Recorder = new MediaRecorder();
						/* 设置音频录入源 */
						Recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						/* 设置音频输出格式 */
						Recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
						/* 设置音频编码方式 */
						Recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
						/* 设置写入外部缓存目录的路径 */
						sPath = context.getExternalCacheDir().getPath()
								+ File.separator + "voice_cache.amr";
						// Every recording writes to the same cache file name, so a new take
						// overwrites the last.
						playPath = sPath;
						Recorder.setOutputFile(sPath);
						/* 设置开始录音 */
						Recorder.prepare();
						Recorder.start();
						mStartTime = System.currentTimeMillis();
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(e.toString());
					}
				}
				// 松开手指，保存录制结果
				else if (event.getAction() == event.ACTION_UP) {
					mTextView.setTitleText(tText);
					try {
						// 停止录制并释放资源
						try {
							// The finally releases the recorder even if stop throws, as it does
							// for a press too short to capture data.
							Recorder.stop();
						} finally {
							Recorder.release();
							Recorder = null;
						}
						mStopTime = System.currentTimeMillis();
						// Integer division truncates to whole seconds, e.g. 2500 ms gives 2.
						mRecordingTime = (mStopTime - mStartTime) / 1000;
						tvButton.setText("            " + mRecordingTime + "\"");
						tvButton.setTextColor(Color.WHITE);
						setBackgroundResource(R.drawable.stop);
						btnDelete.setVisibility(View.VISIBLE);
						// Switching to click mode here stops a further press from starting a new
						// recording over this file.
						disableTouchEvent();

						String base64Str = Base64Convert
								.encodeBase64File(sPath);
						if (base64Str != null && base64Str.length() > 0) {
							if (voiceButtonListener != null) {
								voiceButtonListener
										.didRecordFinish(sPath, base64Str);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(e.toString());
					}
				}
			} else {
				mTextView.setTitleText("没有内存卡");
			}
			// Returning false leaves the event unconsumed, so other handlers still see it.
			return false;
		}
	};

	private void enableTouchEvent() {
		setOnTouchListener(recordTouchListener);
		setOnClickListener(null);
	}

	private void disableTouchEvent() {
		setOnTouchListener(null);
		setOnClickListener(playClickListener);
	}

	protected Object getActivity() {
		return null;
	}

	/**
	 * The given text is restored on the bar when recording stops.
	 */
	public void setMyText(NavigationBar mTextView, String s) {
		this.mTextView = mTextView;
		tText = s;
	}

	public NavigationBar getMyTextView() {
		return mTextView;
	}

	public void setPath(String path) {
		playPath = path;
	}

	public String getPath() {
		return playPath;
	}

}
