/*
 * Builds a compound input view by inflating a layout that holds an EditText and a clear button,
 * then applies the MyEdittext XML attributes to the EditText in the constructor. Each styling
 * attribute is applied only when present. Margin and padding strings are read in top, right,
 * bottom, left order, and a one- or two-letter code selects the gravity.
 */
package com.dalrirex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.dalrirex.R;

/**
 * The TypedArray is kept in a field and read later in setTxt.
 */
@SuppressLint("Recycle")
public class MyEdittext extends RelativeLayout {
	
	public EditText mEdit;
	public ImageButton mBtn;
	public RelativeLayout mBox;

	Context context;
	private TypedArray styledAttributes;
	
	public MyEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		styledAttributes = context.obtainStyledAttributes(attrs,R.styleable.MyEdittext);
		
		// 自定义布局
		mBox = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.pop_myedittext, this, true);
		// inflate with attachToRoot true returns the root, this view itself, so mBox is this
		// layout and the lookups find the inflated children.
		mEdit = (EditText) mBox.findViewById(R.id.ed);
		mBtn = (ImageButton) mBox.findViewById(R.id.btn);
		
		// Must run after mEdit is found, because every attribute is applied to it.
		setTxt();

		mBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEdit.setText("");
			}
		});
	}
	
	private void setTxt() {
		AQuery aq = new AQuery(context);
		// -9999 marks an absent attribute, and each check below skips the setting when the marker
		// comes back.
		int txt_width = styledAttributes.getDimensionPixelSize(R.styleable.MyEdittext_MyEdittext_txt_width,-9999);
		int txt_height = styledAttributes.getDimensionPixelSize(R.styleable.MyEdittext_MyEdittext_txt_height,-9999);
		int txt_size = styledAttributes.getDimensionPixelSize(R.styleable.MyEdittext_MyEdittext_txt_size,-9999);
		int txt_color = styledAttributes.getColor(R.styleable.MyEdittext_MyEdittext_txt_color,-9999);
		
		String str_text = (String) styledAttributes.getText(R.styleable.MyEdittext_MyEdittext_text);
		String str_hit = (String) styledAttributes.getText(R.styleable.MyEdittext_MyEdittext_hit);

		
		String txt_margin = styledAttributes.getString(R.styleable.MyEdittext_MyEdittext_txt_margin);
		String txt_padding = styledAttributes.getString(R.styleable.MyEdittext_MyEdittext_txt_padding);
		
		String txt_gravity = styledAttributes.getString(R.styleable.MyEdittext_MyEdittext_txt_gravity);
		
		if(str_hit!=null) {
			mEdit.setHint(str_hit);
		}
		// The height is applied only when a width is also set; the params are edited in place in
		// the constructor, before the first layout.
		if(txt_width!=-9999) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEdit.getLayoutParams();
			lp.width = txt_width;
			if (txt_height != -9999) lp.height = txt_height;
		}
		if (txt_size != -9999) {
			// The size is given in pixels because getDimensionPixelSize has already converted the
			// dimension.
			mEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_size);
		}

		if (txt_color != -9999) {
			mEdit.setTextColor(txt_color);
		}
		
		if(str_text!=null) {
			mEdit.setText(str_text);
		}

		// 外边距 "上,右,下,左"
		if (txt_margin != null) {
			// The attribute is "top,right,bottom,left", reordered to left, top, right, bottom,
			// e.g. "1,2,3,4" gives 4,1,2,3; fewer than four parts or a non-number throws.
			String[] arr = txt_margin.split(",");
			aq.id(mEdit).margin(
					Integer.valueOf(arr[3]),
					Integer.valueOf(arr[0]),
					Integer.valueOf(arr[1]),
					Integer.valueOf(arr[2]));
		}
		// 内边距 "上,右,下,左"
		if (txt_padding != null) {
			String[] arr = txt_padding.split(",");
			// The same reordering as the margin, passed to setPadding in pixels.
			mEdit.setPadding(
					Integer.valueOf(arr[3]),
					Integer.valueOf(arr[0]),
					Integer.valueOf(arr[1]),
					Integer.valueOf(arr[2]));
		}
		// 重心 ("c"居中 "b" 下 "r"右 "t"顶部 "ch"水平居中 "cv"垂直居中 "l" 做左)
		if (txt_gravity != null) {
			// Codes other than the seven listed keep the EditText's existing gravity.
			if (txt_gravity.equals("c")) {
				mEdit.setGravity(Gravity.CENTER);
			} else if (txt_gravity.equals("r")) {
				mEdit.setGravity(Gravity.RIGHT);
			} else if (txt_gravity.equals("b")) {
				mEdit.setGravity(Gravity.BOTTOM);
			} else if (txt_gravity.equals("t")) {
				mEdit.setGravity(Gravity.TOP);
			} else if (txt_gravity.equals("ch")) {
				mEdit.setGravity(Gravity.CENTER_HORIZONTAL);
			} else if (txt_gravity.equals("cv")) {
				mEdit.setGravity(Gravity.CENTER_VERTICAL);
			} else if (txt_gravity.equals("l")) {
				mEdit.setGravity(Gravity.LEFT);
			}
		}
	}
}
