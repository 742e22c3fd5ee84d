/*
 * Full-screen photo viewer: pages through the URLs in the "pic" extra, starts at "pos", shows a
 * "current/total" counter and can rotate the current photo. The adapter builds a PhotoView for
 * each page, loads a screen-sized URL into it and keeps it in photoViews so that the rotate button
 * can reach the view on screen. onPageSelected keeps mPosition in step with the pager. Any touch
 * that reaches the activity itself closes it.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.tools.MyImage;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.ScrollViewPager;
import com.dalrirex.view.photoview.PhotoView;

/*******************************************************************************
 * 图片查看
 */
public class ADisplayPhoto extends BaseActivity implements ViewPager.OnPageChangeListener {

	private String[] mData = new String[0];
	private int mPosition;
	private ScrollViewPager mPager;
	private TextView mTv;
	private PhotoView[] photoViews;
	// 图片旋转角度
	private int[] rotas;
	private ImageBrowserAdapter mAdapter;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_display_photo;
		mPageTitle = "图片查看";
	}

	@Override
	protected void initView() {
		_1_view();
		_2_listen();
		_3_data();
	}

	protected void _1_view() {
		mPager = (ScrollViewPager) findViewById(R.id.view_vp);
		mTv = (TextView) findViewById(R.id.tv_txt);
	}

	protected void _2_listen() {
		aq.id(R.id.btn_rote).clicked(click);// 旋转
		mPager.setOnPageChangeListener(this);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_rote:
				// Rotates the bitmap currently on screen by 90 degrees, so three presses show the
				// picture turned 270 degrees from the original.
				rotas[mPosition] += 90;
				photoViews[mPosition].setImageBitmap(new MyImage()
						.rotateOnCenter(
								photoViews[mPosition].getDrawingCache(),
								90));// 显示的已是转过的图，每次再转 90 度
				break;
			default:
				break;
			}
		}
	};

	/** 初始数据 */
	private void _3_data() {
		Intent intent = getIntent();
		mData = intent.getStringArrayExtra("pic");
		mPosition = intent.getIntExtra("pos", 0);
		// Both arrays are sized to the picture count and indexed by page position.
		photoViews = new PhotoView[mData.length];
		rotas = new int[mData.length];
		// The counter is 1-based: position 0 of 5 pictures shows "1/5".
		mTv.setText((mPosition + 1) + "/" + mData.length);

		// 将图片显示到ImageView中
		mAdapter = new ImageBrowserAdapter();
		mPager.setAdapter(mAdapter);
		// Called after setAdapter so that the pager opens on the requested picture.
		mPager.setCurrentItem(mPosition);
	}

	class ImageBrowserAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mData.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// Asks for the photo sized to the screen's BaseConf.w and BaseConf.h.
			String url = Utils.getPhotoUrl(mData[position], BaseConf.w,
					BaseConf.h);

			PhotoView photoView = new PhotoView(container.getContext());
			// The drawing cache is turned on so that the rotate button can read the displayed
			// bitmap.
			photoView.setDrawingCacheEnabled(true);

			aq.id(photoView).progress(R.id.view_progressbar).image(url);
			// Recorded by position; when the pager later destroys the page, the reference here
			// remains.
			photoViews[position] = photoView;

			container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void onPageScrollStateChanged(int item) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Keeps the position used by both rotation and the counter in step with the page.
		mPosition = pos;
		mTv.setText((mPosition + 1) + "/" + mData.length);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes close the viewer.
		finish();
		return super.onTouchEvent(event);
	}
}
