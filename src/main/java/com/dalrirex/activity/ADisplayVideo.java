/*
 * Plays a video full screen after first fetching it into a local cache path. initView turns the
 * "url" extra into a network URL and a local path. It then passes both to Url.downloadSource
 * together with handlerDownloadMsg. When that handler gets a VoDownloadSource with no message,
 * play() sets up the SurfaceView and a new MediaPlayer. surfaceChanged later sets the data source
 * from mLocalUrl, prepares the player and starts it. A touch, the end of playback and the loss of
 * the surface all go through close(), which releases the player and finishes the activity.
 */
package com.dalrirex.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodePath;
import com.dalrirex.tools.Url;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.VoDownloadSource;

import java.io.IOException;

public class ADisplayVideo extends Activity implements MediaPlayer.OnCompletionListener,
		SurfaceHolder.Callback {
	private String				mLocalUrl = "";
	private String				mNetUrl = "";
	private String				mUrl = "";
	private MediaPlayer			mMediaPlayer;
	private SurfaceView			mSurfaceView;
	private SurfaceHolder		mSurfaceHolder;

	private TextView			mTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_display_video);
		initView();
	}

	protected void initView() {
		mUrl = getIntent().getStringExtra("url");
		// A leading slash marks an absolute local file path, so mNetUrl stays empty and only the
		// local path is set.
		if (mUrl.indexOf("/") == 0) {
			mLocalUrl = mUrl;
		} else if (mUrl.indexOf("http://") == 0) {
			// For a full http URL, the cache file name is the URL with its host prefix removed,
			// appended to CodePath.CACHE_VIDEO.
			mNetUrl = mUrl;
			mLocalUrl = CodePath.CACHE_VIDEO
					+ mUrl.replace("http://video-cdn.example/", "");
		} else {
			// Any other value is taken as a bare name. Utils.getVideoUrl builds the network
			// address, and the same name becomes the cache file name.
			mNetUrl = Utils.getVideoUrl(mUrl);
			mLocalUrl = CodePath.CACHE_VIDEO + mUrl;
		}
		// _1_view has to run before _2_data, because the download handler writes to mTip.
		_1_view();
		_2_data();
	}

	void _1_view() {
		mTip = (TextView) findViewById(R.id.tv_tip);
	}

	void _2_data() {
		VoDownloadSource returnParams = new VoDownloadSource();
		returnParams.netUrl = mNetUrl;
		returnParams.localUrl = mLocalUrl;
		// The handler expects msg.obj to be a VoDownloadSource carrying the result for these same
		// paths.
		new Url().downloadSource(mNetUrl, mLocalUrl, false, returnParams,
				handlerDownloadMsg);
	}

	private Handler handlerDownloadMsg = new Handler() {
		public void handleMessage(Message msg) {
			VoDownloadSource vo = (VoDownloadSource) msg.obj;
			// The reported localUrl replaces the computed one, so surfaceChanged plays whatever
			// path the download ends with.
			mLocalUrl = vo.localUrl;
			String str = vo.msg;
			// A null msg means success. Any text is shown in mTip instead, and playback is never
			// set up.
			if (str == null) {
				mTip.setVisibility(View.GONE);
				play();
			} else {
				mTip.setVisibility(View.VISIBLE);
				mTip.setText(str);
			}
		};
	};

	private void play() {
		mSurfaceView = (SurfaceView) findViewById(R.id.view_surfaceview);
		// Both the layout size and the holder's fixed size come from BaseConf.mVideoW and mVideoH,
		// so the view and its buffer match.
		mSurfaceView.getLayoutParams().width = BaseConf.mVideoW;
		mSurfaceView.getLayoutParams().height = BaseConf.mVideoH;
		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setFixedSize(BaseConf.mVideoW, BaseConf.mVideoH); // 显示的分辨率,不设置为视频默认
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Playback itself begins in surfaceChanged, which runs through this callback once the
		// surface exists.
		mSurfaceHolder.addCallback(this);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		/** 设置回调 */
		mMediaPlayer.setOnCompletionListener(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	/** 显示区域就绪后设置数据源并开始播放 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		/** 设置SurfaceView来显示 */
		mMediaPlayer.setDisplay(holder);
		// If prepare throws, prepared stays false, and the check below shows an error tip instead
		// of calling start.
		boolean prepared = false;
		try {
			Uri uri = Uri.parse(mLocalUrl);
			mMediaPlayer.setDataSource(ADisplayVideo.this, uri);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mMediaPlayer.prepare(); // 准备
			prepared = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!prepared) {
			mTip.setVisibility(View.VISIBLE);
			mTip.setText("视频无法播放!");
			return;
		}
		/** 准备完毕时自动播放 */
		mMediaPlayer.start();
	}

	/**
	 * Losing the surface ends the whole activity rather than pausing playback.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		close();
	}

	public void close() {
		try {
			// close() can be reached from a touch before play() has run, while mMediaPlayer is
			// still null. The catch makes sure finish() is still reached.
			mMediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	/** 触摸屏幕时关闭播放 */
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch action closes the player, including the first down event.
		close();
		return super.onTouchEvent(event);
	}

	/** 播放完毕后关闭 */
	public void onCompletion(MediaPlayer mp) {
		close();
	}
}
