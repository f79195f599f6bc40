/*
 * Builds two wheels with DatePicker.addWheel: hours 0 to 23, starting at the current hour, and
 * minutes 0 to 59, starting at 0. This class formats both wheels and, on a change to either one,
 * reports the hour and minute to the listener if one is set.
 */
package com.belvovio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 时、分选择器，初始为当前小时、0分；每次改动都通知监听器
 */
public class TimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener, NumberPicker.Formatter {

	public interface OnChangeListener {
		void onChange(int hour, int minute);
	}

	private NumberPicker hour, minute;
	private OnChangeListener listener;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		hour = DatePicker.addWheel(this, 0, 23, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), this);
		minute = DatePicker.addWheel(this, 0, 59, 0, this);
		// The formatter only changes the text shown; getValue still returns the plain int, and the
		// formatter is set after addWheel has already set the value.
		hour.setFormatter(this);
		minute.setFormatter(this);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (listener != null) {
			listener.onChange(hour.getValue(), minute.getValue());
		}
	}

	/** 两位数显示，如 08 */
	@Override
	public String format(int value) {
		// Example: 8 is shown as "08" and 23 as "23".
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
