package com.dalrirex.view.message;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrirex.R;
import com.dalrirex.code.CodeEmote;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：点击表情把代码插入到 EditText 的光标处，删除键删掉光标前的一个字或一个表情
 */
public class EmoteInputView extends LinearLayout {

	private EmoticonsEditText mEditText;
	private List<String> mData = new ArrayList<String>();

	public EmoteInputView(Context context) {
		super(context);
		init(context);
	}

	public EmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EmoteInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context c) {
		setOrientation(VERTICAL);
		LayoutInflater.from(c).inflate(R.layout.inc_emote_inputview, this, true);
		for (List<String> page : CodeEmote.emoticons) {
			mData.addAll(page);
		}
		GridView grid = (GridView) findViewById(R.id.emotionbar_gv_display);
		grid.setAdapter(new EmoteAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				insert(mData.get(pos));
			}
		});
		findViewById(R.id.emotionbar_iv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
	}

	/** 接收表情的输入框 */
	public void setEditText(EmoticonsEditText target) {
		mEditText = target;
	}

	private void insert(String code) {
		if (mEditText == null) return;
		Editable ed = mEditText.getText();
		int start = Math.max(mEditText.getSelectionStart(), 0);
		int end = Math.max(mEditText.getSelectionEnd(), 0);
		ed.replace(Math.min(start, end), Math.max(start, end), EmoticonsTextView.replace(mEditText, code));
	}

	private void delete() {
		if (mEditText == null) return;
		Editable ed = mEditText.getText();
		int end = mEditText.getSelectionStart();
		if (end <= 0) return;
		int start = end - 1;
		if (ed.charAt(start) == ']') {
			int open = ed.toString().lastIndexOf('[', start);
			if (open >= 0 && CodeEmote.emoticonsId.containsKey(ed.subSequence(open, end).toString())) {
				start = open;
			}
		}
		ed.delete(start, end);
	}

	private class EmoteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				int size = getResources().getDimensionPixelSize(R.dimen.emote_item_size);
				iv = new ImageView(getContext());
				iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			Integer id = CodeEmote.emoticonsId.get(mData.get(position));
			iv.setImageResource(id == null ? 0 : id);
			return iv;
		}
	}
}
