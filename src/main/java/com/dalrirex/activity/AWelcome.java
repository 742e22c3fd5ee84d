/*
 * Shows a splash screen with one of two backgrounds, faded in over 300 ms, then opens AMain after
 * 5 seconds and closes itself. onCreate warns when no network is available, and only calls _init
 * when BaseConf.init succeeds; otherwise nothing is shown or scheduled.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Net;

import java.util.Random;

public class AWelcome extends BaseActivity {
	View root;
	ImageView image;
	AQuery aq;
	private int[] bg = { R.drawable.welcome_bg_1, R.drawable.welcome_bg_2 };

	@Override
	protected void setLayout() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 不标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置窗口全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 设置屏幕方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Window features are requested before setContentView, as Android requires.
		setContentView(R.layout.a_welcome);
		super.onCreate(savedInstanceState);

		// 检测网络是否可用
		if (!Net.isNetworkAvailable()) {
			Msg.show("您的设备没有联网，联网后才能正常使用！");
		}

		// 配置文件初始化
		if (BaseConf.init(AWelcome.this)) {
			_init();
		}
	}

	private void _init() {
		aq = new AQuery(this);

		// 背景图片
		image = (ImageView) findViewById(R.id.image);
		// nextInt(2) yields 0 or 1, one index per entry in bg.
		image.setBackgroundResource(bg[(new Random()).nextInt(2)]);

		// 设置动画
		AnimationSet animationSet = new AnimationSet(true);

		// 渐变动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(300);
		animationSet.addAnimation(alphaAnimation);

		// 应用动画
		image.startAnimation(animationSet);

		// 延迟加载
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Skips navigation if the user left during the 5-second wait.
				if (isFinishing()) return;// 已按返回离开
				Intent newIntent = new Intent(AWelcome.this, AMain.class);
				// CLEAR_TOP removes activities above an existing AMain instead of stacking a new
				// one over them.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);

				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();

			}
		}, 5000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
	}
}
