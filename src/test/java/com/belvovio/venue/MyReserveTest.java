/*
 * Tests the bookings list screen by first creating real bookings through the web service and then
 * reading the rows the screen shows. book() takes each booking through send, venue accept, listen
 * and pay. rows() reads the 预约时间 text of each row from the adapter wrapped behind the header and
 * footer. tap() clicks the header or footer and advances the main looper past the delay. The list
 * shows five rows a page, loading more appends the rest and refresh brings back the first page,
 * while bookings the venue marks finished show in the finished list.
 */
package com.belvovio.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovio.application.VenuesApp;
import com.belvovio.entity.UserInfo;
import com.belvovio.util.WebServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** My bookings, 5 a page, open and finished. */
public class MyReserveTest extends AppTest {

	private static String call(String method, JSONObject arg) {
		// Every call passes the method name and its result tag, which is that name plus Result, so
		// U_ListenMessage is read from U_ListenMessageResult.
		return WebServiceUtils.callWebService("str", arg.toString(), method, method + "Result");
	}

	/**
	 * Books venue 1's 篮球 once a day from 2030-01-01 on the service path WaitreplyActivity takes
	 * (U_SendMessage, the venue staff's accept, U_ListenMessage, U_UserPay); returns the rows'
	 * 预约时间 texts, sorted.
	 */
	private static List<String> book(int count) throws Exception {
		UserInfo user = VenuesApp.getInstance().getUserInfo();
		List<String> shown = new ArrayList<>();
		for (int day = 1; day <= count; day++) {
			// Day 3 gives 2030-01-03 10:00, and the end time swaps 10: for 12:, giving 12:00 the
			// same day; the %02d padding keeps the strings in date order when sorted.
			String makeTime = String.format("2030-01-%02d 10:00", day);
			JSONObject ask = new JSONObject().put("VenuesID", "1").put("UserID", user.getUserID()).put("ProjectName", "篮球");
			call("U_SendMessage", ask.put("MakeTime", makeTime).put("MakeEndTime", makeTime.replace("10:", "12:")));
			get("/venue/accept?VenuesID=1&UserID=" + user.getUserID());
			// Only the first listened message is paid, and its UserVenMesID identifies the
			// accepted request to U_UserPay.
			int id = new JSONArray(call("U_ListenMessage", new JSONObject().put("UserID", user.getUserID()))).getJSONObject(0).getInt("UserVenMesID");
			JSONObject pay = new JSONObject().put("UserVenMesID", id).put("PayTime", "2029-12-31 12:00:00").put("AliPayNo", "").put("AliPayAccount", "");
			assertEquals("True", new JSONObject(call("U_UserPay", pay.put("Phone", user.getPhone()))).getString("Success"));
			// The expected text uses the same full-width colon as the row, so the lists from
			// book() and rows() can be compared directly.
			shown.add("预约时间：" + makeTime);
		}
		return shown;
	}

	/** The rows' 预约时间 texts, sorted, once the list has rows. */
	private static List<String> rows(MyReserveActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null);
		// XListView adds a header and a footer, so the ListView's adapter is a
		// HeaderViewListAdapter; counting the wrapped adapter leaves both out.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(((TextView) rows.getView(i, null, null).findViewById(R.id.makeTime)).getText().toString());
		}
		// Sorting makes the comparison independent of the order in which the screen lists the
		// rows.
		Collections.sort(out);
		return out;
	}

	/** Taps the XListView's footer (load more) or header (refresh) and lets its 2 s delay pass. */
	private static void tap(MyReserveActivity screen, boolean footer) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Position 0 is the header and the last position is the footer, both added by XListView.
		list.getAdapter().getView(footer ? list.getAdapter().getCount() - 1 : 0, null, list).performClick();
		// Three seconds of main looper time clears the 2 s delay with a margin, so the reload has
		// run before rows() reads again.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	@Test
	public void fiveAtATimeLoadMoreRefreshAndFinishedOnesInTheOtherList() throws Exception {
		signIn(newPhone(), "main");
		List<String> booked = book(7);
		// Clears the toasts from signing in and booking, so the null check below sees only what
		// the list itself shows.
		ShadowToast.reset();

		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		click(main, R.id.btnMyReserve);
		MyReserveActivity open = (MyReserveActivity) follow(main);
		assertEquals(open.getString(R.string.wait_complete_reserve), ((TextView) open.findViewById(R.id.title)).getText().toString());
		List<String> page = rows(open);
		// Seven bookings at five a page: the first load shows five, and the footer tap adds the
		// last two and toasts that no more remain.
		assertEquals(5, page.size());
		assertTrue(booked.containsAll(page));
		assertNull(ShadowToast.getTextOfLatestToast());
		tap(open, true);
		assertEquals(booked, rows(open));
		assertEquals("已经是最后一条", ShadowToast.getTextOfLatestToast());
		tap(open, false);
		// Refresh drops back to the first page, the same five rows as before.
		assertEquals(page, rows(open));

		// The venue staff finish the bookings of Jan 1st and 2nd.
		JSONArray unfinished = new JSONArray(call("U_GetAppointmentByUnFinished", new JSONObject().put("UserID", VenuesApp.getInstance().getUserInfo().getUserID())));
		for (int i = 0; i < unfinished.length(); i++) {
			// Plain string comparison works because the dates are zero-padded: 2030-01-01 10:00
			// and 2030-01-02 10:00 sort before 2030-01-03, and the third day does not.
			if (unfinished.getJSONObject(i).getString("MakeTime").compareTo("2030-01-03") < 0) {
				get("/venue/finish?MakeInfoID=" + unfinished.getJSONObject(i).getInt("MakeInfoID"));
			}
		}
		click(main, R.id.mine);
		PersonalCenterActivity centre = (PersonalCenterActivity) follow(main);
		click(centre, R.id.overHandle);
		MyReserveActivity over = (MyReserveActivity) follow(centre);
		assertEquals(over.getString(R.string.over_complete_reserve), ((TextView) over.findViewById(R.id.title)).getText().toString());
		// Once sorted, booked starts with days 1 and 2, the two bookings just finished.
		assertEquals(booked.subList(0, 2), rows(over));
	}

	@Test
	public void noneTextsAndExactlyOnePage() throws Exception {
		PersonalCenterActivity centre = (PersonalCenterActivity) follow(signIn(newPhone(), "personal"));
		// Each pair holds a personal centre entry and the string its list shows when it is empty;
		// a new phone has no bookings yet.
		for (int[] entry : new int[][] { { R.id.waitHandle, R.string.not_wait_reserve }, { R.id.overHandle, R.string.not_over_reserve } }) {
			click(centre, entry[0]);
			TextView none = (TextView) follow(centre).findViewById(R.id.no_reserve);
			// Polls until the empty text is visible and non-empty, so a screen that is still
			// loading does not fail the assertion.
			waitUntil(() -> none.getVisibility() == View.VISIBLE && none.getText().length() > 0);
			assertEquals(centre.getString(entry[1]), none.getText().toString());
		}

		// Exactly 5: all of them without the last-row toast; load more then says it is the last.
		List<String> booked = book(5);
		ShadowToast.reset();
		click(centre, R.id.waitHandle);
		MyReserveActivity open = (MyReserveActivity) follow(centre);
		// Five rows and no toast: a full first page does not yet claim to be the last, and only
		// the footer tap finds nothing more and says so.
		assertEquals(booked, rows(open));
		assertNull(ShadowToast.getTextOfLatestToast());
		tap(open, true);
		assertEquals("已经是最后一条", ShadowToast.getTextOfLatestToast());
		assertEquals(booked, rows(open));
	}
}
