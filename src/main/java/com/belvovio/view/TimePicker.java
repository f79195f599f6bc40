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
		hour = add(23, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		minute = add(59, 0);
	}

	private NumberPicker add(int max, int value) {
		NumberPicker np = new NumberPicker(getContext());
		np.setMinValue(0);
		np.setMaxValue(max);
		np.setValue(value);
		np.setFormatter(this);
		np.setOnValueChangedListener(this);
		addView(np);
		return np;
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
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
