/*
 * Entry screen. Each resume either forwards a logged-in user to activity A and closes this screen,
 * or, for a logged-out user, attaches a four-image ScrollViewPager once and runs a version check.
 * Its buttons open ALogin or ASet. Back must be pressed twice within two seconds to exit.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrirex.BaseActivity;
import com.dalrirex.R;
import com.dalrirex.model.ModelUser;
import com.dalrirex.model.ModelVerson;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.ScrollViewPager;

/**
 * 程序入口<br>
 */
public class AMain extends BaseActivity implements ViewPager.OnPageChangeListener {
	/** 控件 */
	private ScrollViewPager mPager;
	/** 适配器 */
	private ImageBrowserAdapter mAdapter;
	/** 图片id */
	private int[] mData = { R.drawable.p1, R.drawable.p2, R.drawable.p3,
			R.drawable.p4 };
	/**
	 * Holds the time of the last back press that showed the prompt. It starts at 0, so the first
	 * press prompts rather than exits.
	 */
	private long mExitTime;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_main;
		mPageTitle = "";
	}

	/**
	 * 
	 * 初始化<br>
	 */
	@Override
	protected void initView() {
		_1_view();
		_2_listen();
	}

	/**
	 * 控件<br>
	 */
	protected void _1_view() {
		mPager = (ScrollViewPager) findViewById(R.id.view_vp);
	}

	/**
	 * 监听<br>
	 */
	protected void _2_listen() {
		// btn_login and btn_rote have no case of their own, so both reach the default branch and
		// open ALogin without the reg extra.
		aq.id(R.id.btn_login).clicked(click);
		aq.id(R.id.btn_page_set).clicked(click);
		aq.id(R.id.btn_reg).clicked(click);
		aq.id(R.id.btn_rote).clicked(click);
		mPager.setOnPageChangeListener(this);
	}

	/**
	 * 数据<br>
	 * 
	 * 
	 */
	private void _3_data() {
		// The null check makes this run once per instance, so later resumes neither reset the
		// pager to page 0 nor repeat the version check. mPager must already be set by _1_view.
		if (mAdapter == null) {
			mAdapter = new ImageBrowserAdapter();
			mPager.setAdapter(mAdapter);
			mPager.setCurrentItem(0);
			
			if (!ModelUser.isLogin()) {
				// 检查版本更新
				new ModelVerson(act).isNew(false);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pos) {
	}

	@Override
	public void resume() {
		// 判断是否登录
		if (ModelUser.isLogin()) {
			// 如果已登录
			Intent intent = new Intent(act, A.class);
			intent.putExtra("userid", 100166);
			startActivity(intent);
			Utils.setOverridePendingTransition(this);
			// Finishing after the start keeps this entry screen out of the back stack behind the
			// next screen.
			finish();
		} else {
			// 如果未登录
			_3_data();
		}
	}

	/**
	 * 界面跳转<br>
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.btn_reg:
				// 注册
				intent = new Intent(act, ALogin.class);
				intent.putExtra("reg", true);
				break;
			case R.id.btn_page_set:
				// 设置
				intent = new Intent(act, ASet.class);
				break;
			default:
				// 登录
				intent = new Intent(act, ALogin.class);
			}
			if (intent != null) {
				startActivity(intent);
				Utils.setOverridePendingTransition(act);
			}
		}
	};

	/**
	 * 再按一次退出<br>
	 */
	@Override
	public void onBackPressed() {
		// Example: with a prompt at 10000 ms, a press at 11500 ms (difference 1500) exits. A press
		// at 12500 ms (difference 2500) prompts again and resets the time.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Msg.show("再按一次退出程序");
			mExitTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Creates one ImageView per page on demand. The view itself is returned as the page key, which
	 * is why isViewFromObject compares by identity.
	 */
	class ImageBrowserAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mData.length;
		};

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageView photoView = new ImageView(container.getContext());
			photoView.setImageResource(mData[position]);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same ImageView that instantiateItem returned as the key.
			container.removeView((View) object);
		}
	}

}
