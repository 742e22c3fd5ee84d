package com.dalrirex.dialog;

import android.content.Context;

/**
 * 等待提示，显示时才创建对话框
 */
public class MyLoading {

	private Context mContext;
	private FlippingLoadingDialog mDialog;

	public MyLoading(Context c) {
		mContext = c;
	}

	/** 显示（已显示时只更新文字） */
	public void show(String msg, boolean cancelable) {
		if (mDialog == null) {
			mDialog = new FlippingLoadingDialog(mContext, msg);
		}
		mDialog.setText(msg);
		mDialog.setClickClose(cancelable);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
