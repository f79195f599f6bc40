/*
 * Exercises the booking form of SportReserveActivity: the two time fields open a date-and-time
 * AlertDialog on touch, the area field opens a list dialog, and the search button validates the
 * fields before it starts OperationMainActivity. The dialog wheels are turned by setting a
 * NumberPicker value and then calling its change listener by hand, because setValue alone notifies
 * no listener. Dates are chosen relative to the current Calendar, so each case stays in the future
 * or in the past whatever day the test runs. Validation is checked one field at a time, each
 * failure giving its own toast and starting no activity.
 */
package com.belvovio.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The booking form. */
public class BookingFormTest extends AppTest {

	private static SportReserveActivity form() {
		// The sport arrives as "projectName" and is passed on unchanged to the search.
		return start(SportReserveActivity.class, new Intent().putExtra("projectName", "篮球"));
	}

	private static void touch(SportReserveActivity form, int id) {
		long now = SystemClock.uptimeMillis();
		// The fields open their dialogs on touch rather than on click, so an ACTION_DOWN at (1,1)
		// is dispatched, and idling the looper lets the dialog show.
		form.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Turns one wheel of the open date+time dialog, as a finger does. */
	private static void turn(AlertDialog dialog, int pickerId, int wheel, int value) {
		// Both pickers are ViewGroups of NumberPicker wheels; callers use date wheel 0 as the
		// year, 1 as the month and 2 as the day, and time wheel 0 as the hour.
		NumberPicker picker = (NumberPicker) ((ViewGroup) dialog.findViewById(pickerId)).getChildAt(wheel);
		int old = picker.getValue();
		picker.setValue(value);
		// setValue does not notify listeners, so the listener recorded by the shadow is called
		// with the old and new values, as a finger would trigger it.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	/** Picks next year's 15th (16th when today is the 15th) at the given hour in the date+time dialog. */
	private static void pickTime(SportReserveActivity form, int field, int hour) {
		touch(form, field);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Calendar today = Calendar.getInstance();
		// Moving to next year keeps the date in the future whatever today is; the day wheel is set
		// after the year.
		turn(dialog, R.id.datePicker, 0, today.get(Calendar.YEAR) + 1);
		// Day 16 when today is the 15th, otherwise 15; for example, on the 3rd this picks the 15th
		// of this month next year.
		turn(dialog, R.id.datePicker, 2, today.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
		turn(dialog, R.id.timePicker, 0, hour);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(SportReserveActivity form, int id) {
		return ((EditText) form.findViewById(id)).getText().toString();
	}

	@Test
	public void goodInputOpensTheVenueSearch() {
		SportReserveActivity form = form();
		// The end at 12:00 is after the start at 10:00 on the same day, so the form accepts both.
		pickTime(form, R.id.reserveTime, 10);
		pickTime(form, R.id.reserveendTime, 12);
		Calendar today = Calendar.getInstance();
		// The month is zero-padded and the day is 15 or 16; for example, in month 3 of year Y the
		// expected day is "(Y+1)-03-15".
		String day = (today.get(Calendar.YEAR) + 1) + "-" + String.format("%02d", today.get(Calendar.MONTH) + 1) + "-"
				+ (today.get(Calendar.DAY_OF_MONTH) == 15 ? "16" : "15");
		assertEquals(day + " 10:00", text(form, R.id.reserveTime));
		assertEquals(day + " 12:00", text(form, R.id.reserveendTime));

		touch(form, R.id.area);
		AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
		String[] items = form.getResources().getStringArray(R.array.areaItems);
		// The area dialog has one row for each entry of R.array.areaItems, and clicking row 1
		// writes items[1] into the field.
		assertEquals(items.length, areas.getListView().getAdapter().getCount());
		shadowOf(areas).clickOnItem(1);
		assertEquals(items[1], text(form, R.id.area));

		click(form, R.id.searchVenue);
		Intent search = shadowOf(form).getNextStartedActivity();
		// With every field valid, the search starts OperationMainActivity with the sport, the area
		// and both times as extras.
		assertEquals(OperationMainActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("篮球", search.getStringExtra("projectName"));
		assertEquals(items[1], search.getStringExtra("area"));
		assertEquals(day + " 10:00", search.getStringExtra("markTime"));
		assertEquals(day + " 12:00", search.getStringExtra("markendTime"));
	}

	@Test
	public void eachMissingOrWrongFieldHasItsOwnMessage() {
		SportReserveActivity form = form();
		// The checks run in a fixed order: start time, end time, area, then end after start; each
		// click fixes one field and exposes the next message.
		click(form, R.id.searchVenue);
		assertEquals(form.getString(R.string.time_no_null1), ShadowToast.getTextOfLatestToast());
		type(form, R.id.reserveTime, "2030-05-01 10:00");
		click(form, R.id.searchVenue);
		assertEquals(form.getString(R.string.time_no_null2), ShadowToast.getTextOfLatestToast());
		// An end before the start passes the empty checks and fails only at the ordering check,
		// once the area is filled.
		type(form, R.id.reserveendTime, "2030-05-01 09:00");
		click(form, R.id.searchVenue);
		assertEquals(form.getString(R.string.area_no_null), ShadowToast.getTextOfLatestToast());
		type(form, R.id.area, "城东区");
		click(form, R.id.searchVenue);
		assertEquals(form.getString(R.string.time_no_small), ShadowToast.getTextOfLatestToast());
		// A refused end time is cleared from its field.
		assertEquals("", text(form, R.id.reserveendTime));
		// An end equal to the start is also refused, so the end must be strictly later than the
		// start.
		type(form, R.id.reserveendTime, "2030-05-01 10:00");
		click(form, R.id.searchVenue);
		assertEquals(form.getString(R.string.time_no_small), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void aPastTimeTodayIsRefused() {
		SportReserveActivity form = form();
		touch(form, R.id.reserveTime);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Calendar now = Calendar.getInstance();
		// An untouched dialog means today, this hour, minute 0; go back one hour where there is one.
		if (now.get(Calendar.HOUR_OF_DAY) > 0) {
			// Skipped at hour 0, where the untouched dialog's value is used unchanged.
			turn(dialog, R.id.timePicker, 0, now.get(Calendar.HOUR_OF_DAY) - 1);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// A refused time shows the toast and leaves the field empty.
		assertEquals("不能选择过去的时间\n请重新选择", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.reserveTime));
	}

	@Test
	public void anEarlierDayIsRefusedAndALaterOneTakesAnyHour() {
		SportReserveActivity form = form();
		Calendar now = Calendar.getInstance();
		// Next year, the same day of the month, an hour earlier than now.
		touch(form, R.id.reserveTime);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the year moves forward, so an hour earlier than now is still accepted, because a
		// later day takes any hour.
		turn(dialog, R.id.datePicker, 0, now.get(Calendar.YEAR) + 1);
		// Math.max keeps hour 0 at 0 instead of -1.
		turn(dialog, R.id.timePicker, 0, Math.max(now.get(Calendar.HOUR_OF_DAY) - 1, 0));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(text(form, R.id.reserveTime).startsWith((now.get(Calendar.YEAR) + 1) + "-"));

		// Yesterday (the 1st: the same day last month; the dialog has no earlier day on 1 January), late in the day.
		if (now.get(Calendar.DAY_OF_YEAR) > 1) {
			touch(form, R.id.reserveTime);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			int day = now.get(Calendar.DAY_OF_MONTH);
			// On day d > 1 the day wheel goes to d-1; on the 1st the month wheel takes
			// Calendar.MONTH, which is zero-based, so for 1-based month m it gets m-1, the month
			// before.
			turn(dialog, R.id.datePicker, day > 1 ? 2 : 1, day > 1 ? day - 1 : now.get(Calendar.MONTH));
			// Hour 23 shows that an earlier day is refused even late in that day.
			turn(dialog, R.id.timePicker, 0, 23);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("不能选择过去的时间\n请重新选择", ShadowToast.getTextOfLatestToast());
			assertEquals("", text(form, R.id.reserveTime));
		}
	}
}
