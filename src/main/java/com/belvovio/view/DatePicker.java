/*
 * Lays out three NumberPicker wheels side by side: year from this year to ten years ahead, month 1
 * to 12, and day. All start on today, and this class listens to every wheel. Any change recomputes
 * the length of the selected month, limits the day wheel to it, and reports year, month, day and
 * weekday to the listener if one is set.
 */
package com.belvovio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 年、月、日选择器，初始为今天；每次改动都通知监听器（月份为1-12）
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	public interface OnChangeListener {
		void onChange(int year, int month, int day, int day_of_week);
	}

	private NumberPicker year, month, day;
	private OnChangeListener listener;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		year = addWheel(this, y, y + 10, y, this);
		month = addWheel(this, 1, 12, c.get(Calendar.MONTH) + 1, this);
		// The day range starts out fitted to the current month.
		day = addWheel(this, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH), this);
	}

	/** 在 parent 中加一个取值为 min..max、初始为 value 的滚轮（TimePicker 共用） */
	static NumberPicker addWheel(LinearLayout parent, int min, int max, int value, NumberPicker.OnValueChangeListener listener) {
		NumberPicker np = new NumberPicker(parent.getContext());
		np.setMinValue(min);
		np.setMaxValue(max);
		np.setValue(value);
		np.setOnValueChangedListener(listener);
		parent.addView(np);
		return np;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// 日的范围随年、月变化（超出时 NumberPicker 自动取最大值）
		Calendar c = Calendar.getInstance();
		// Clearing the calendar and setting day 1 before asking for the maximum keeps a leftover
		// day, such as the 31st, from rolling the calendar into the next month and returning the
		// wrong length.
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		// Example: choosing February in a non-leap year sets the maximum to 28.
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
		// The chosen day is written back so DAY_OF_WEEK belongs to the selected date; Calendar
		// numbers the days 1 for Sunday through 7 for Saturday.
		c.set(Calendar.DAY_OF_MONTH, day.getValue());
		if (listener != null) {
			listener.onChange(year.getValue(), month.getValue(), day.getValue(), c.get(Calendar.DAY_OF_WEEK));
		}
	}
}
