/*
 * Records a video while the user holds the start button, and hands the result back to the caller.
 * onCreate opens the camera and shows its preview; pressing the button schedules start() 500 ms
 * later, and releasing it schedules stop() 500 ms later. start() configures a MediaRecorder
 * through startCamera, and on success startTime runs a thread that posts one message every 100 ms
 * to mHandlerTime, which drives the progress bar and the elapsed-time label. stop() ends the
 * recording, saves a thumbnail and shows the OK and reset buttons. OK returns the path and seconds
 * with result code 115, and onDestroy releases the recorder and camera.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodePath;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.MyImage;
import com.dalrirex.view.CameraPreview;

import java.io.IOException;
import java.util.UUID;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class AVideoRecord extends Activity implements OnTouchListener,
		OnClickListener {
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private FrameLayout mSurefaceLayout;
	private CameraPreview mCameraPreview;
	private ImageView mBtnStart;
	private ProgressBar mViewPar;
	private TextView mTimeleft, mTip;
	private LinearLayout mViewActions;
	private Button mBtnOk, mBtnReset;

	// 拍摄质量 （数组 索引）
	private final int[] mHeight = { 176, 320, 352, 480, 640, 720, 800, 1280,
			1920 };
	// Paired by index with mHeight; setVideoSize takes mHeight as width, so index 1 records at
	// 320x240.
	private final int[] mWidth = { 144, 240, 288, 320, 480, 480, 480, 720, 1088 };
	private int mWHindex = 1;

	// 保存路径、名称
	private String path = CodePath.CACHE_VIDEO;
	// Chosen once per activity instance, so recording again after reset writes to the same file.
	private String filename = UUID.randomUUID().toString() + ".mp4";

	// Guards against stacking several delayed starts from repeated presses before one finishes.
	private int mFlag = 1;// 1 可以录像，2不可以录像
	// 300 ticks of 0.1 s give the 30-second limit shown in the tip.
	private int mAllTime = 30 * 10;// 设置最大拍摄时间，单位为0.1秒
	private int mTime = 0;
	private int mSec = 0;
	private boolean mIsStart = false;
	// Stays empty until stop() saves a thumbnail; the delayed label update and the OK button both
	// test it.
	private String savedPath = "";
	// Runs on the main thread; each message is one 100 ms tick, so after 50 messages mTime is 250,
	// mSec is 50 and the label shows 5 seconds.
	private Handler mHandlerTime = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mTime--;
			mSec++;
			mTimeleft.setText("已拍摄" + (mSec / 10) + "秒");
			mViewPar.setProgress(mTime);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.a_video_record);
		mSurefaceLayout = (FrameLayout) findViewById(R.id.view_sureface);
		mBtnStart = (ImageView) findViewById(R.id.btn_start);
		mViewPar = (ProgressBar) findViewById(R.id.view_par);
		mTimeleft = (TextView) findViewById(R.id.tv_timeleft);
		mTip = (TextView) findViewById(R.id.tv_tip);
		mViewActions = (LinearLayout) findViewById(R.id.view_actions);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnReset = (Button) findViewById(R.id.btn_reset);

		mViewActions.setVisibility(View.GONE);// 隐藏操作按钮
		mBtnStart.setOnTouchListener(this);
		mBtnOk.setOnClickListener(this);
		mBtnReset.setOnClickListener(this);

		// 打开相机、预览
		mCamera = Camera.open();
		mCameraPreview = new CameraPreview(this, mCamera);
		mSurefaceLayout.addView(mCameraPreview);

		// Rotates the preview for portrait; setOrientationHint(90) in startCamera tags the
		// recording to match.
		mCamera.setDisplayOrientation(90);

		// 设置预览长宽
		ViewGroup.LayoutParams lp = mSurefaceLayout.getLayoutParams();
		lp.width = BaseConf.mVideoW;
		lp.height = BaseConf.mVideoH;

		// 设置一下最大秒数
		mViewPar.setMax(mAllTime);
		// The bar starts full and drains as the handler lowers mTime.
		mViewPar.setProgress(mAllTime);

		mTip.setText("重要提示：\n1、视频最大拍摄时间为 " + (mAllTime / 10) + " 秒\n2、建议在 Wi-Fi 下使用。");
	}

	// 开始拍摄，失败时不设帧率重试一次
	private boolean startCamera(boolean isSetFrame) {
		// Resets the countdown and elapsed ticks for every attempt, including the retry.
		mTime = mAllTime;
		mSec = 0;

		// Only the first attempt starts the preview and unlocks the camera; the retry passes
		// false, so this is skipped and the camera is not unlocked twice.
		if (isSetFrame) {
			try {
				mCamera.setPreviewDisplay(mCameraPreview.getHolder());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			mCamera.startPreview();
			// The camera must be unlocked before MediaRecorder.setCamera can use it.
			mCamera.unlock();
		}

		if (mMediaRecorder != null) {
			mMediaRecorder.release();
		}
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.reset();

		mMediaRecorder.setCamera(mCamera);

		// MediaRecorder requires sources before the output format, encoders and size after it, and
		// prepare() last.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setVideoSize(mHeight[mWHindex], mWidth[mWHindex]);
		if (isSetFrame) {
			mMediaRecorder.setVideoFrameRate(16);
		}

		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setPreviewDisplay(mCameraPreview.getHolder()
				.getSurface());
		mMediaRecorder.setOutputFile(path + filename);

		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (final Exception ex) {
			if (isSetFrame) {
				// Retries once without setting a frame rate; the retry returns false on failure,
				// so there are at most two attempts.
				return startCamera(false);
			}
			ex.printStackTrace();
			return false;
		}
		// Lets the timer loop run and makes stop() act.
		mIsStart = true;
		return true;
	}

	// 触摸事件：按下开始录制，抬起停止录制
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mBtnStart.setImageResource(R.drawable.scrubber_disabled);
			if (mFlag == 1) {
				mFlag = 2;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						start();
					}
				}, 500);
			}
			break;

		case MotionEvent.ACTION_UP:
			mBtnStart.setImageResource(R.drawable.scrubber_pressed);
			// The same 500 ms delay keeps stop() after start(); if recording never began, mIsStart
			// is false and stop() does nothing.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					stop();
				}
			}, 500);
			break;
		}
		return true;
	}

	// 开始录制
	private void start() {
		if (!startCamera(true)) {
			mTimeleft.setText("录像失败！");
			mTimeleft.setTextColor(Color.RED);
			// On success mFlag is reset only in stop().
			mFlag = 1;// 可以再按下重试
		} else {
			startTime();
		}
	}

	// 停止录制
	private void stop() {
		// stop() can arrive both from the button release and from the timer thread; clearing
		// mIsStart first makes the second call do nothing.
		if (mIsStart) {
			mIsStart = false;
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mFlag = 1;

			mViewActions.setVisibility(View.VISIBLE);
			mBtnStart.setVisibility(View.GONE);

			// 显示一些提示信息
			mTimeleft.postDelayed(new Runnable() {
				public void run() {
					mTimeleft.setText("已拍摄" + (mSec / 10) + "秒，文件大小："
							+ MyFile.formetFileSize(MyFile.getLength(path
									+ filename)));
					// 缩略图保存失败时恢复拍摄按钮
					if (savedPath.equals("")) {
						mTimeleft.setText("请重新拍摄！");
						mViewActions.setVisibility(View.GONE);
						mBtnStart.setVisibility(View.VISIBLE);
					}
				}
			}, 200);

			// 生成视频缩略图并记住保存路径
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path
					+ filename, 1);
			// extractThumbnail takes width then height, so index 1 crops to 240 wide by 320 high.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, mWidth[mWHindex],
					mHeight[mWHindex], ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			savedPath = MyFile.saveBitmap(
					new MyImage().createVideoThumb(this, bitmap, (mSec / 10)
							+ "\" "
							+ MyFile.formetFileSize(MyFile.getLength(path
									+ filename))), path, filename + ".jpg", true);
			// Removes every ".jpg" occurrence from the returned path before it is used as the
			// result path.
			savedPath = savedPath.replace(".jpg", "");
		}
	}

	// 记时线程
	private void startTime() {
		new Thread(new Runnable() {
			public void run() {
				// Ends when stop() clears mIsStart or after 300 ticks, about 30 seconds.
				while (mIsStart && mTime > 0) {
					mHandlerTime.sendEmptyMessage(0);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 停止操作会修改界面，需回到主线程执行
				runOnUiThread(new Runnable() {
					public void run() {
						stop();
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Without a saved thumbnail the activity finishes without setting a result.
			if (!savedPath.equals(""))
				setResult(115, new Intent().putExtra("path", savedPath)
						.putExtra("time", (mSec / 10) + ""));
			finish();
			break;
		case R.id.btn_reset:
			// mFlag is already 1 from stop(), so the next press records again.
			mViewActions.setVisibility(View.GONE);
			mBtnStart.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 释放资源
	@Override
	protected void onDestroy() {
		// Releases the recorder before the camera; the camera is locked back before its own
		// release.
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
		}
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
		}

		super.onDestroy();
	}
}
