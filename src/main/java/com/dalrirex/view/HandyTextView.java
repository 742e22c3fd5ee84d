package com.dalrirex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字为 null 时显示空串的 TextView
 */
public class HandyTextView extends TextView {

	public HandyTextView(Context context) {
		super(context);
	}

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text == null ? "" : text, type);
	}
}
