/*
 * Shows a dialog for reporting a user, with a checkbox for each reason and a free-text cause field
 * that only the last reason reveals. show builds the dialog and must be called first, because it
 * sets the context, dialog and target user id that every later step uses. The confirm button runs
 * post, which collects the checked reasons and rejects an empty selection or an empty cause text.
 * Only then does doPost ask for confirmation and send the ADD_REPORT request, closing the dialog
 * once the response handler runs.
 */
package com.dalrirex.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import com.dalrirex.BaseDialog;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.dialog.MyAlertDialog;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ModelReport{
	private Context context;
	private BaseDialog mDialog;
	private String[] data;
	private LinearLayout box;
	private EditText cause;
	private ScrollView sv;
	private int userid;	
	
	public void show(Context context,int uid){
		userid = uid;
		this.context = context;		
		mDialog=new BaseDialog(context);
		mDialog.setDialogContentView(R.layout.inc_pop_report, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initList();
		
		mDialog.setTitle("举报虾友");
        mDialog.setButton1("取消", click);
		mDialog.setButton2("确定", click);
		mDialog.show();
	}
	private void initList() {
		// The order of this list fixes the index sent for each reason, and its last entry is the
		// one that reveals the cause field.
		data = "色情相关|广告营销|诅咒谩骂|谣言|骚扰信息|盗用他人资料|发布与旅游无关信息|其它".split("\\|");
		box = (LinearLayout) mDialog.findViewById(R.id.view_selectlist);
		cause=(EditText) mDialog.findViewById(R.id.ed_cause);
		sv=(ScrollView)mDialog.findViewById(R.id.sv);
		// Each checkbox is followed by a one-pixel divider, so box children alternate checkbox,
		// divider; post depends on this layout to recover a reason index as child index / 2.
		for (int i = 0; i < data.length; i++) {
			CheckBox chk = (CheckBox) Utils.incView(context, R.layout.inc_checkbox_line);
			chk.setText(data[i]);
			chk.setTag(i);
			box.addView(chk);
			View divider = new View(context);
			divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			divider.setBackgroundColor(0x20000000);
			box.addView(divider);

			chk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the last reason toggles the cause field; the scroll is posted so it
					// runs after layout, bringing the newly shown field into view.
					int pos=(int)v.getTag();
					if(pos==data.length-1){
						if(((CheckBox) v).isChecked()){
							cause.setVisibility(View.VISIBLE);
							sv.post(new Runnable(){
								public void run() {
									sv.fullScroll(ScrollView.FOCUS_DOWN);
								}
							});
						}
						else{
							cause.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
	private void post() {
		// Builds a comma-prefixed list that is stripped later. For example, checking the third
		// reason (child 4, 4/2=2) and the last one with text "abc" gives ",2,7,abc", which becomes
		// "2,7,abc".
		String checkedPos = "";
		for (int i = 0; i < box.getChildCount(); i++) {
			if (box.getChildAt(i) instanceof CheckBox) {
				CheckBox chk = (CheckBox) box.getChildAt(i);
				if (chk.isChecked()) {
					checkedPos=checkedPos+","+i/2;
					if(i/2==data.length-1){
						// An empty cause for the last reason aborts the whole submission before
						// anything is sent.
						if(cause.getText().toString().equals("")){
							Msg.show("请填写 [其它] 的原因！");
							return;
						}
						checkedPos=checkedPos+","+cause.getText().toString();
					}
				}
			}
		}
		if(!checkedPos.equals("")){
			checkedPos=checkedPos.substring(1);
			doPost(checkedPos);
		}
		else{
			Msg.show("请选择举报的原因！");
		}
	}
	private void doPost(final String checkedPos) {
		MyAlertDialog dia=new MyAlertDialog(context);
		// The report is sent only after the user accepts this confirmation, with the cause string
		// and the reported user's id as codeid.
		dia.showComfirm("您确定要举报该虾友吗？", new Handler(){
			@Override
			public void handleMessage(Message msg) {   
				HashMap<String, Object> hm=new HashMap<String, Object>();
				hm.put("cause", checkedPos);
				hm.put("codeid", userid);
				MainService.getInstance().newTask(CodeUrl.ADD_REPORT,hm,new Handler(){
					@Override
					public void handleMessage(Message msg) {
						mDialog.dismiss();
						Msg.show("举报成功，请等待我们的审核..");
						super.handleMessage(msg);
					}
				});
			}
		});		
	}	
	/**
	 * Treats button value 1 as confirm and 0 as cancel, matching the two buttons set in show; any
	 * other value does nothing.
	 */
	DialogInterface.OnClickListener click=new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 1:// 确定
			post();
			break;
		case 0:// 取消
			mDialog.dismiss();
			break;
		}
	}};
}
