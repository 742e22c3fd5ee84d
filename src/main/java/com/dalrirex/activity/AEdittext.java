/*
 * Lets the user edit a piece of text and returns it to the caller. The title and the starting text
 * come from the "pageTitle" and "content" intent extras. The OK button hides the keyboard and
 * sends the edited text back as "content" with result code 113, then finishes. setLayout supplies
 * the layout for BaseActivity, and initView fills the views.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.dalrirex.BaseActivity;
import com.dalrirex.R;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.message.EmoticonsEditText;

/**
 * @Description: 编辑界面
 * @ClassName AEdittext
 */
public class AEdittext extends BaseActivity implements View.OnClickListener {
	private EmoticonsEditText mEdit;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_edittext;
		mPageTitle = "";
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		// The title from the intent overrides the empty one set in setLayout.
		mPageTitle = intent.getStringExtra("pageTitle");
		
		mEdit = (EmoticonsEditText) findViewById(R.id.ed);
		mEdit.setText(intent.getCharSequenceExtra("content"));
		
		aq.id(R.id.btn_page_ok).visible().clicked(this);
		aq.id(R.id.tv_page_title).text(mPageTitle);
		
		// Focusing is delayed by 100 ms so the layout can settle before Utils.focus runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.focus(mEdit, true, true);
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page_ok:
			Utils.setKeyBoardShowHide(mEdit, false);
			setResult(113, new Intent().putExtra("content", mEdit.getText()));
			finish();
			break;
		}
	}
}
