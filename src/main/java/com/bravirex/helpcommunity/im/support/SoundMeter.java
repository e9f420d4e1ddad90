/*
 * Records microphone audio in AMR narrow-band format to one fixed path joined from the
 * constructor's directory and name. start first deletes that path, and stop finishes and releases
 * the recorder. getFileName returns the path, which may not exist if recording failed or was
 * discarded.
 */
package com.bravirex.helpcommunity.im.support;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音（AMR）：start开始，stop结束，文件为dir/fileName
 */
public class SoundMeter {

	private MediaRecorder mRecorder;

	private String fileName;

	public SoundMeter(String dir, String fileName) {
		this.fileName = dir + File.separator + fileName;
	}

	public void start() {
		// 删掉上一次的录音，录音失败时就没有文件可发
		new File(fileName).delete();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(fileName);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		// mRecorder is null when start failed or stop already ran, so an extra stop call does
		// nothing.
		if (mRecorder != null) {
			try {
				// 按得太短时stop会抛出RuntimeException，这段录音作废
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				new File(fileName).delete();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	public String getFileName() {
		return fileName;
	}
}
