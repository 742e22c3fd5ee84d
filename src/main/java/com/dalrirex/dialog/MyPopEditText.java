package com.dalrirex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrirex.R;

/**
 * 弹出单行编辑框，确定后把内容写回 TextView
 */
public class MyPopEditText {

	private Context mContext;
	private EditText mEdit;

	public MyPopEditText(Context c) {
		mContext = c;
	}

	public MyPopEditText init(String title, TextView target) {
		return init(title, target, null);
	}

	/** 立即显示；确定时 target.setText，并给 onOk 发送 msg.obj = 新内容 */
	public MyPopEditText init(String title, final TextView target, final Handler onOk) {
		final Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle);
		dialog.setContentView(R.layout.inc_pop_edittext);
		((TextView) dialog.findViewById(R.id.txt_title)).setText(title);
		mEdit = (EditText) dialog.findViewById(R.id.ed);
		mEdit.setText(target.getText());
		mEdit.setSelection(mEdit.getText().length());
		dialog.findViewById(R.id.btn_neg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_pos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEdit.getText().toString();
				target.setText(text);
				dialog.dismiss();
				if (onOk != null) {
					Message msg = new Message();
					msg.obj = text;
					onOk.sendMessage(msg);
				}
			}
		});
		dialog.show();
		return this;
	}

	public void setInputType(int type) {
		mEdit.setInputType(type);
	}
}
