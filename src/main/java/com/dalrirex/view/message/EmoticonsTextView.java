package com.dalrirex.view.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrirex.code.CodeEmote;
import com.dalrirex.view.HandyTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示表情的 TextView：文字中的表情代码（如 [emoji_0_12]）显示为图片
 */
public class EmoticonsTextView extends HandyTextView {

	private static final Pattern EMOTE = Pattern.compile("\\[[^\\[\\]]+\\]");

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(replace(this, text), type);
	}

	/**
	 * 把 text 中已登记的表情代码换成图片（ImageSpan），代码文字本身保留
	 * @param tv 显示文字的控件，图片大小随其字号
	 */
	static CharSequence replace(TextView tv, CharSequence text) {
		if (text == null) return null;
		SpannableStringBuilder sb = null;
		int size = (int) (tv.getTextSize() * 1.3f);
		Matcher m = EMOTE.matcher(text);
		while (m.find()) {
			Integer id = CodeEmote.emoticonsId.get(m.group());
			if (id == null || id == 0) continue;
			if (sb == null) sb = new SpannableStringBuilder(text);
			Drawable d = tv.getResources().getDrawable(id);
			d.setBounds(0, 0, size, size);
			sb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb == null ? text : sb;
	}
}
