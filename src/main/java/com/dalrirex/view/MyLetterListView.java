package com.dalrirex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的字母索引条（A-Z），按住滑动时回调当前字母
 */
public class MyLetterListView extends View {

	/** 从上到下显示的字母 */
	public String[] mData = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	private int mChoose = -1;// 当前按住的字母
	private boolean mShowBkg = false;
	private Paint mPaint = new Paint();

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		mListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowBkg) canvas.drawColor(0x40000000);
		if (mData.length == 0) return;
		float single = (float) getHeight() / mData.length;
		float size = Math.min(single * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity);
		for (int i = 0; i < mData.length; i++) {
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(size);
			mPaint.setColor(i == mChoose ? 0xff3399ff : 0xff515151);
			mPaint.setFakeBoldText(i == mChoose);
			float x = getWidth() / 2f - mPaint.measureText(mData[i]) / 2f;
			float y = single * i + (single + size) / 2f;
			canvas.drawText(mData[i], x, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int c = (int) (event.getY() / getHeight() * mData.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mShowBkg = true;
			if (c != mChoose && c >= 0 && c < mData.length) {
				mChoose = c;
				if (mListener != null) mListener.onTouchingLetterChanged(mData[c]);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mShowBkg = false;
			mChoose = -1;
			invalidate();
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
