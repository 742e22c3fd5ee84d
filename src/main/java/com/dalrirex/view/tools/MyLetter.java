package com.dalrirex.view.tools;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrirex.R;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.MyLetterListView;
import com.dalrirex.view.xlistview.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * 列表右侧的字母索引条：按数据的 "py"（拼音首字母）跳到对应位置，并在中间显示当前字母
 * 索引条和字母提示都加在 root（RelativeLayout 或 FrameLayout）里，重复调用 init 时复用
 */
public class MyLetter {

	private static final String TAG_BAR = "MyLetter.bar";
	private static final String TAG_OVERLAY = "MyLetter.overlay";

	private HashMap<String, Integer> mAlphaIndexer = new HashMap<String, Integer>();// 字母 → 第一次出现的位置
	private XListView mListview;
	private TextView mOverlay;
	private int mOffset;

	private Runnable mHideOverlay = new Runnable() {
		@Override
		public void run() {
			mOverlay.setVisibility(View.GONE);
		}
	};

	/**
	 * @param root         放索引条的根布局
	 * @param listview     数据列表
	 * @param data         每项含 "py"，已按 py 排序
	 * @param marginTop    索引条上边距（dp，如顶部导航/搜索框的高度）
	 * @param marginBottom 索引条下边距（dp，如底部按钮栏的高度）
	 * @param hasHeader    列表是否有头部（XListView 的头部占第 0 个位置）
	 */
	public void init(View root, XListView listview, List<HashMap<String, Object>> data,
			int marginTop, int marginBottom, boolean hasHeader) {
		mListview = listview;
		mOffset = hasHeader ? 1 : 0;
		mAlphaIndexer.clear();
		for (int i = 0; i < data.size(); i++) {
			String py = String.valueOf(data.get(i).get("py"));
			if (!mAlphaIndexer.containsKey(py)) mAlphaIndexer.put(py, i);
		}

		ViewGroup group = (ViewGroup) root;
		MyLetterListView bar = (MyLetterListView) group.findViewWithTag(TAG_BAR);
		if (bar == null) {
			bar = new MyLetterListView(root.getContext());
			bar.setTag(TAG_BAR);
			ViewGroup.MarginLayoutParams lp = newLayoutParams(group, dip(root, 24),
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.setMargins(0, dip(root, marginTop), 0, dip(root, marginBottom));
			group.addView(bar, lp);
		}
		mOverlay = (TextView) group.findViewWithTag(TAG_OVERLAY);
		if (mOverlay == null) {
			mOverlay = (TextView) Utils.incView(root.getContext(), R.layout.inc_word_overlay);
			mOverlay.setTag(TAG_OVERLAY);
			mOverlay.setGravity(Gravity.CENTER);
			mOverlay.setVisibility(View.GONE);
			int size = dip(root, 80);
			group.addView(mOverlay, newLayoutParams(group, size, size, Gravity.CENTER,
					RelativeLayout.CENTER_IN_PARENT));
		}
		bar.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				Integer pos = mAlphaIndexer.get(s);
				if (pos == null) return;
				mListview.setSelection(pos + mOffset);
				mOverlay.setText(s);
				mOverlay.setVisibility(View.VISIBLE);
				mOverlay.removeCallbacks(mHideOverlay);
				mOverlay.postDelayed(mHideOverlay, 1500);
			}
		});
	}

	// RelativeLayout 用 rule，其余按 FrameLayout 用 gravity
	private ViewGroup.MarginLayoutParams newLayoutParams(ViewGroup group, int w, int h, int gravity, int rule) {
		if (group instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
			lp.addRule(rule);
			return lp;
		}
		return new FrameLayout.LayoutParams(w, h, gravity);
	}

	private int dip(View v, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				v.getResources().getDisplayMetrics());
	}
}
