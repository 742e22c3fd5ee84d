/*
 * Builds a row of equally weighted tab labels inside a given LinearLayout and keeps one of them
 * highlighted. Each label carries its index as a tag, so a click routes through changeTab.
 * changeTab recolours every label, records the index in mCurShow and sends the optional handler a
 * Message whose what field is that index. The constructor already selects tab 0, so a handler
 * receives message 0 before the caller gets the object back.
 */
package com.dalrirex.activity;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dalrirex.R;

public class MyTabs {
	public String[] mTabTitle = { "" };
	private int[] mTxtColor = { 0xFF333333, 0xFFD9534F };
	private int[] mBgColor = { R.drawable.btn_tab_item,
			R.drawable.btn_tab_item_s };
	public int mCurShow = 0;// 当前显示
	private AQuery aq;
	private TextView[] mTabTextView;
	private LinearLayout mTabBox;
	private Handler mHandler;

	// 构造函数
	public MyTabs(String[] tabTitle, LinearLayout tabBox, Handler handler) {
		mTabTitle = tabTitle;
		mHandler = handler;
		mTabBox = tabBox;
		aq = new AQuery(mTabBox.getContext());

		initTab();
		changeTab(0);
	}

	// 创建tab按钮
	private void initTab() {
		// An empty title array adds no labels, yet the constructor's changeTab(0) still sends
		// message 0.
		mTabTextView = new TextView[mTabTitle.length];
		for (int i = 0; i < mTabTitle.length; i++) {
			TextView tv = new TextView(mTabBox.getContext());
			tv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 45, 1));
			aq.id(tv).height(45);
			tv.setText(mTabTitle[i]);
			tv.setTextSize(14);
			tv.setPadding(5, 10, 5, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTag(i);
			tv.setOnClickListener(clickTab);
			mTabTextView[i] = tv;
			mTabBox.addView(tv);
		}
	}

	// tab点击
	private OnClickListener clickTab = new OnClickListener() {
		public void onClick(View view) {
			changeTab((Integer) view.getTag());
		}
	};

	// 切换tab
	public void changeTab(int pos) {
		mCurShow = pos;
		for (int i = 0; i < mTabTitle.length; i++) {
			int txtColor = mTxtColor[0];
			int bg = mBgColor[0];
			if (pos == i) {
				txtColor = mTxtColor[1];
				bg = mBgColor[1];
			}
			mTabTextView[i].setTextColor(txtColor);
			mTabTextView[i].setBackgroundResource(bg);
		}
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = pos;
			mHandler.sendMessage(msg);
		}
	}

	// 设置标题栏标题
	public void setTabTitle(int pos, String str) {
		// pos must index an existing label, since mTabTextView holds exactly one entry per title.
		mTabTextView[pos].setText(str);
	}
}
