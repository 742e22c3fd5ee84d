package com.dalrirex.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrirex.R;

/**
 * 下拉菜单
 */
public class MyPopmenu {

	public interface onPopupItemClickListener {
		void onClick(String[] data, String txt, int pos);
	}

	private Context mContext;
	private PopupWindow mPopup;
	private LinearLayout mList;
	private String[] mData = new String[0];
	private onPopupItemClickListener mListener;

	public MyPopmenu(Context c) {
		mContext = c;
		mList = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.pop_popmenu, null);
		mPopup = new PopupWindow(mList, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(0));
		mPopup.setOutsideTouchable(true);
	}

	/** 菜单项，以"|"分隔 */
	public MyPopmenu setData(String items) {
		mData = items.split("\\|");
		mList.removeAllViews();
		float d = mContext.getResources().getDisplayMetrics().density;
		for (int i = 0; i < mData.length; i++) {
			final int pos = i;
			TextView tv = new TextView(mContext);
			tv.setText(mData[i]);
			tv.setTextColor(0xffffffff);
			tv.setTextSize(15);
			tv.setPadding((int) (20 * d), (int) (12 * d), (int) (20 * d), (int) (12 * d));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopup.dismiss();
					if (mListener != null) {
						mListener.onClick(mData, mData[pos], pos);
					}
				}
			});
			mList.addView(tv);
		}
		return this;
	}

	public MyPopmenu setOnPopupItemClickListener(onPopupItemClickListener l) {
		mListener = l;
		return this;
	}

	public void showAsDropDown(View anchor) {
		mPopup.showAsDropDown(anchor);
	}
}
