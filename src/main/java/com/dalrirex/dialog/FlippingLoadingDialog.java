package com.dalrirex.dialog;

import android.content.Context;
import android.widget.TextView;

import com.dalrirex.BaseDialog;
import com.dalrirex.R;

/**
 * 等待对话框：转圈 + 文字
 */
public class FlippingLoadingDialog extends BaseDialog {

	private TextView mHtvText;

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		setContentView(R.layout.pop_loading_diloag);
		mHtvText = (TextView) findViewById(R.id.loadingdialog_htv_text);
		setText(text);
	}

	public void setText(String text) {
		mHtvText.setText(text);
	}

	/** 是否可以点击后退键关闭 */
	public void setClickClose(boolean isClose) {
		setCancelable(isClose);
	}
}
