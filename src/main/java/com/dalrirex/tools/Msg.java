/*
 * Shows user-facing messages through the shared context in BaseConf: a version-update dialog, one
 * tracked loading dialog, and toasts drawn from a custom layout. Overloads without a Context use
 * BaseConf.c. loading stores its dialog in a static field that dismissLoading closes and clears,
 * so the two calls are meant to be paired.
 */
package com.dalrirex.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.dialog.FlippingLoadingDialog;
import com.dalrirex.view.HandyTextView;

public class Msg {
	
	/* 显示版本升级 */
	public void showUpdate() {
		// The message combines the current version, the newest version and the release notes, all
		// from BaseConf.voVerson.
		String verson_this = BaseConf.voVerson.thisVer;
		String verson_last =  BaseConf.voVerson.newVer;
		String re = "您当前版本为：v" + verson_this + "\n最新的版本为：v" + verson_last
				+ "\n\n现在立即下载新版本吗？\n\n" +  BaseConf.voVerson.content;
		AlertDialog alert = new AlertDialog.Builder(BaseConf.c).setMessage(re)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							Intent intent = new Intent();
							// ACTION_VIEW on this URI hands the download to whichever app handles
							// it; any failure is caught, so the dialog simply closes.
							intent.setData(Uri.parse("http://update.example/app.apk"));
							intent.setAction(Intent.ACTION_VIEW);
							BaseConf.act.startActivity(intent);
							Utils.setOverridePendingTransition(BaseConf.act);
						} catch (Exception e) {
						}
					}
				})
				.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alert.show();
		WindowManager.LayoutParams params = alert.getWindow().getAttributes();
		alert.getWindow().setAttributes(params);
	}
	
	/**
	 * Holds only the most recently shown loading dialog.
	 */
	static FlippingLoadingDialog mLoadingDialog;
	
	public static void loading(String msg){
		loading(msg, true);
	}
	
	/**
	 * 显示等待动画
	 * @param msg 显示的字符串
	 * @param isClose 是否可以点击后退键关闭
	 */
	public static void loading(String msg,boolean isClose){
		loading(BaseConf.c, msg, isClose);
	}
	
	/**
	 * 显示等待动画
	 * @param c
	 * @param msg
	 * @param isClose
	 */
	public static void loading(Context c,String msg,boolean isClose){
		// Each call builds a new dialog and overwrites the field, so an earlier dialog that is
		// still showing can no longer be closed by dismissLoading.
		mLoadingDialog = new FlippingLoadingDialog(c, msg);
		mLoadingDialog.setText(msg);
		mLoadingDialog.setClickClose(isClose);
		mLoadingDialog.show();
	}
	
	/**
	 * 取消等待动画
	 */
	public static void dismissLoading() {
		// Resetting the field to null makes a second call do nothing.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog=null;
		}
	}
	
	
	/**
	 * 简洁显示信息,短时显示
	 */
	public static void show(String msg) {
		// Passing 0 matches Toast.LENGTH_SHORT.
		show(BaseConf.c, msg,
				 0);
	}
	
	/**
	 * 简洁显示信息,短时显示
	 */
	public static void show(float msg) {
		show(String.valueOf(msg));
	}

	/**
	 * 简洁显示信息
	 */
	public static void show(String msg, int length) {
		show(BaseConf.c, msg,
				 length);
	}

	/**
	 * 简洁显示信息
	 * 
	 * @param msg
	 */
	public static void show(Context c, final String msg,
			int length) {
		// Inflates pop_toast and fills its toast_text view. length goes straight to setDuration,
		// so it should be Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
		View t = Utils.incView(c,
				R.layout.pop_toast);
		((HandyTextView) t.findViewById(R.id.toast_text)).setText(msg);
		Toast toast = new Toast(c);
		toast.setDuration(length);
		toast.setView(t);
		toast.show();
	}
	
	static ProgressDialog dialog;

}
