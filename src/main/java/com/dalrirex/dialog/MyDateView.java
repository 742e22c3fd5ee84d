package com.dalrirex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import com.dalrirex.R;

/**
 * 日期（yyyy-MM-dd）/ 日期时间（yyyy-MM-dd HH:mm）选择
 */
public class MyDateView {

	private Context mContext;
	private TextView mView;
	private int mMinYear = 1900;
	private int mMaxYear = Calendar.getInstance().get(Calendar.YEAR);
	private NumberPicker mYear, mMonth, mDay, mHour, mMins;

	public MyDateView(Context c) {
		mContext = c;
	}

	/** 最小的年份 */
	public MyDateView setMinDate(int year) {
		mMinYear = year;
		return this;
	}

	/** 最大的年份 */
	public MyDateView setMaxDate(int year) {
		mMaxYear = year;
		return this;
	}

	/** 接收选择结果的 TextView */
	public MyDateView setView(TextView target) {
		mView = target;
		return this;
	}

	/** 选择日期，initial 为 "yyyy-MM-dd" */
	public void showDate(String initial) {
		show(R.layout.pop_datapick, initial, mView, false);
	}

	/** 选择日期和时间，写入 target */
	public void showDateTime(TextView target) {
		show(R.layout.pop_timepick, target.getText().toString(), target, true);
	}

	private void show(int layout, String initial, final TextView target, final boolean withTime) {
		final Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle);
		dialog.setContentView(layout);
		mYear = (NumberPicker) dialog.findViewById(R.id.year);
		mMonth = (NumberPicker) dialog.findViewById(R.id.month);
		mDay = (NumberPicker) dialog.findViewById(R.id.day);

		// 初始值：能解析就用传入的，否则用当前时间
		Calendar cal = Calendar.getInstance();
		int[] v = { cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE) };
		String[] parts = initial.trim().split("[- :]");
		try {
			for (int i = 0; i < parts.length && i < v.length; i++) {
				v[i] = Integer.parseInt(parts[i]);
			}
		} catch (NumberFormatException e) {
		}

		setRange(mYear, mMinYear, Math.max(mMinYear, mMaxYear), v[0]);
		setRange(mMonth, 1, 12, v[1]);
		setRange(mDay, 1, 31, v[2]);
		updateDays();
		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		mYear.setOnValueChangedListener(change);
		mMonth.setOnValueChangedListener(change);
		if (withTime) {
			mHour = (NumberPicker) dialog.findViewById(R.id.hour);
			mMins = (NumberPicker) dialog.findViewById(R.id.mins);
			setRange(mHour, 0, 23, v[3]);
			setRange(mMins, 0, 59, v[4]);
		}

		dialog.findViewById(R.id.btn_neg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_pos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String str = String.format(Locale.US, "%04d-%02d-%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue());
				if (withTime) {
					str += String.format(Locale.US, " %02d:%02d", mHour.getValue(), mMins.getValue());
				}
				if (target != null) {
					target.setText(str);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void setRange(NumberPicker p, int min, int max, int value) {
		p.setMinValue(min);
		p.setMaxValue(max);
		p.setValue(Math.min(max, Math.max(min, value)));
	}

	/** 按年月调整天数 */
	private void updateDays() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
