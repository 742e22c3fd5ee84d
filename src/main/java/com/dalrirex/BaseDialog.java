package com.dalrirex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用对话框：标题、自定义内容、按钮
 */
public class BaseDialog extends Dialog {

	private LinearLayout mLayoutTitle;
	private TextView mHtvTitle;
	private LinearLayout mLayoutContent;
	private LinearLayout mLayoutBottom;
	private Button mBtnButton1;
	private Button mBtnButton2;

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.pop_dialog_generic);
		mLayoutTitle = (LinearLayout) findViewById(R.id.dialog_generic_layout_title);
		mHtvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mLayoutContent = (LinearLayout) findViewById(R.id.dialog_generic_layout_content);
		mLayoutBottom = (LinearLayout) findViewById(R.id.dialog_generic_layout_bottom);
		mBtnButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mBtnButton2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
	}

	@Override
	public void setTitle(CharSequence title) {
		mHtvTitle.setText(title);
		mLayoutTitle.setVisibility(View.VISIBLE);
	}

	/** 把布局放入内容区 */
	public void setDialogContentView(int layoutResId, ViewGroup.LayoutParams params) {
		View view = LayoutInflater.from(getContext()).inflate(layoutResId, mLayoutContent, false);
		mLayoutContent.removeAllViews();
		mLayoutContent.addView(view, params);
	}

	/** 按钮1，点击时 which = 0 */
	public void setButton1(CharSequence text, DialogInterface.OnClickListener l) {
		setButton(mBtnButton1, text, l, 0);
	}

	/** 按钮2，点击时 which = 1 */
	public void setButton2(CharSequence text, DialogInterface.OnClickListener l) {
		setButton(mBtnButton2, text, l, 1);
	}

	private void setButton(Button btn, CharSequence text, final DialogInterface.OnClickListener l, final int which) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		mLayoutBottom.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(BaseDialog.this, which);
				}
			}
		});
	}
}
