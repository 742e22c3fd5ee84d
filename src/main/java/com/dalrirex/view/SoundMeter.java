package com.dalrirex.view;

import android.media.MediaRecorder;

import com.dalrirex.code.CodePath;

import java.io.File;
import java.util.UUID;

/**
 * 录音（AMR），并提供当前音量
 */
public class SoundMeter {

	private MediaRecorder mRecorder;

	/**
	 * 开始录音
	 * @return 录音文件的绝对路径，失败返回 null
	 */
	public String startRecord() {
		if (mRecorder != null) stop();
		new File(CodePath.CACHE_AUDIO).mkdirs();
		String file = CodePath.CACHE_AUDIO + UUID.randomUUID().toString() + ".amr";
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(file);
			mRecorder.prepare();
			mRecorder.start();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			if (mRecorder != null) mRecorder.release();
			mRecorder = null;
			return null;
		}
	}

	/** 停止并释放录音 */
	public void stop() {
		if (mRecorder == null) return;
		try {
			mRecorder.stop();
		} finally {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** 当前音量（0 ~ 12 左右） */
	public double getAmplitude() {
		if (mRecorder == null) return 0;
		return mRecorder.getMaxAmplitude() / 2700.0;
	}
}
