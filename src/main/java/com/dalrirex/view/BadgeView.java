package com.dalrirex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 角标：盖在目标控件上的小数字（目标控件被包进一个 FrameLayout）
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int mPosition = POSITION_TOP_RIGHT;
	private int[] mMargin = { 0, 0, 0, 0 };// 左 上 右 下，单位 dp

	public BadgeView(Context context, View target) {
		super(context);
		init();
		applyTo(target);
	}

	private void init() {
		setTextColor(Color.WHITE);
		setTypeface(getTypeface(), android.graphics.Typeface.BOLD);
		int p = dip(5);
		setPadding(p, 0, p, 0);
		setGravity(Gravity.CENTER);
		setBadgeBackgroundColor(Color.RED);
		setVisibility(View.GONE);
	}

	// 用 FrameLayout 替换目标控件所在的位置，目标与角标都放进去
	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		applyLayout();
	}

	public void setBadgePosition(int position) {
		mPosition = position;
		applyLayout();
	}

	/**
	 * 外边距，空格分隔的 4 个 dp 值，顺序与 setMargins 相同：左 上 右 下
	 * 如 "0 0 25 0" 让右上角的角标离右边 25dp
	 */
	public void setBadgeMargin(String margins) {
		String[] arr = margins.trim().split("\\s+");
		for (int i = 0; i < 4 && i < arr.length; i++) {
			mMargin[i] = Integer.parseInt(arr[i]);
		}
		applyLayout();
	}

	public void setBadgeBackgroundColor(int color) {
		float r = dip(8);
		float[] radii = new float[8];
		Arrays.fill(radii, r);
		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(radii, null, null));
		bg.getPaint().setColor(color);
		setBackgroundDrawable(bg);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyLayout() {
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) return;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (mPosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		lp.setMargins(dip(mMargin[0]), dip(mMargin[1]), dip(mMargin[2]), dip(mMargin[3]));
		setLayoutParams(lp);
	}

	private int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
