package com.dalrirex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dalrirex.R;

/**
 * 确认框：确定时给 handler 发一条消息
 */
public class MyAlertDialog {

	private Context mContext;

	public MyAlertDialog(Context c) {
		mContext = c;
	}

	public void showComfirm(String msg, Handler onOk) {
		showComfirm(null, msg, onOk);
	}

	public void showAlert(String msg, Handler onOk) {
		showComfirm(null, msg, onOk);
	}

	public void showComfirm(String title, String msg, final Handler onOk) {
		final Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle);
		dialog.setContentView(R.layout.pop_alertdialog);
		if (title != null) {
			TextView tvTitle = (TextView) dialog.findViewById(R.id.txt_title);
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		}
		((TextView) dialog.findViewById(R.id.txt_msg)).setText(msg);
		dialog.findViewById(R.id.btn_neg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_pos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onOk.sendEmptyMessage(0);
			}
		});
		dialog.show();
	}
}
