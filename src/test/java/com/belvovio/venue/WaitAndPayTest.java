/*
 * Follows a booking request from the search screen through to payment. ask() signs in, checks the
 * first two venues found for 篮球 in 城东区 and reserves, leaving WaitreplyActivity waiting. The tests
 * then make a venue accept through the service, and they create the WaitreplyService the screen
 * started so that the acceptance dialog appears. They play the payment screen against the PayTask
 * stub: an unpaid attempt leaves no open booking, while a paid one leaves exactly one and shows
 * the booking code. The other tests cancel the request, either by leaving the screen or by letting
 * the countdown run out.
 */
package com.belvovio.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belvovio.alipay.OrderSettlePay;
import com.belvovio.application.VenuesApp;
import com.belvovio.service.WaitreplyService;
import com.belvovio.util.WebServiceUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Ask venues, wait for one to accept, pay, get the booking code. */
public class WaitAndPayTest extends AppTest {

	/**
	 * The signed-in user's id, set by ask() and used in the service calls that follow.
	 */
	private int user;

	/** Signs in, searches 篮球 in 城东区, checks venues 1 and 2 and reserves. */
	private WaitreplyActivity ask() throws Exception {
		signIn(newPhone(), "main");
		user = VenuesApp.getInstance().getUserInfo().getUserID();
		OperationMainActivity search = ChooseVenueTest.search("篮球", "城东区");
		ListView list = ChooseVenueTest.venueList(search);
		((CheckBox) ChooseVenueTest.row(list, 0).findViewById(R.id.cb)).setChecked(true);
		((CheckBox) ChooseVenueTest.row(list, 1).findViewById(R.id.cb)).setChecked(true);
		click(search, R.id.btnReserve);
		WaitreplyActivity wait = (WaitreplyActivity) follow(search);
		waitForToast("已发送预约消息，5分钟之内无回复则预约不成功！");
		return wait;
	}

	private JSONArray openBookings() throws Exception {
		// The open bookings of the user that ask() signed in, so the user field must be set first.
		return new JSONArray(WebServiceUtils.callWebService("str", "{\"UserID\":" + user + "}",
				"U_GetAppointmentByUnFinished", "U_GetAppointmentByUnFinishedResult"));
	}

	private static AlertDialog waitForDialog(String title) {
		// Matches on the title, because more than one alert dialog appears in a single test.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Plays the payment screen: taps pay and hands its result back to the waiting screen. */
	private static void pay(WaitreplyActivity wait, Intent payIntent) {
		OrderSettlePay pay = start(OrderSettlePay.class, payIntent);
		assertEquals("￥60.0元", ((TextView) pay.findViewById(R.id.money)).getText().toString());
		click(pay, R.id.btn_pay);
		waitUntil(pay::isFinishing);
		// Hands the payment screen's result code and intent to the waiting screen as if it had
		// returned, using the intent that started payment as the request.
		shadowOf(wait).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
	}

	@Test
	public void anAcceptedRequestIsPaidAndGivesTheBookingCode() throws Exception {
		WaitreplyActivity wait = ask();
		// Venue 2 accepts, and the answer must name a UserVenMesID, meaning the pending request
		// was found.
		assertTrue(get("/venue/accept?VenuesID=2&UserID=" + user).contains("UserVenMesID"));
		// The phone has a notification sound for the acceptance to ring.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wait, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
		// Robolectric does not run started services, so the test creates this one from the intent
		// the screen started.
		Robolectric.buildService(WaitreplyService.class, shadowOf(wait).getNextStartedService()).create();
		AlertDialog accepted = waitForDialog("有场馆已接受你的预约");
		String info = ((TextView) accepted.findViewById(R.id.tvReserveInfo)).getText().toString();
		// The text must name the accepting hall, the sport, the price and the requested time.
		assertTrue(info, info.contains("阳光球馆") && info.contains("篮球") && info.contains("60.0元") && info.contains("2030-05-01 10:00"));

		accepted.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent payIntent = shadowOf(wait).getNextStartedActivity();
		assertEquals(OrderSettlePay.class.getName(), payIntent.getComponent().getClassName());
		// PayTask is still at its default here, so this first payment is cancelled and no booking
		// opens.
		pay(wait, payIntent);
		assertEquals(0, openBookings().length());

		// The stub now reports success; the finally block resets it so a failure cannot leak into
		// other tests.
		PayTask.setPaid(true);
		try {
			pay(wait, payIntent);
		} finally {
			PayTask.setPaid(false);
		}
		AlertDialog code = waitForDialog("返回预约码");
		// The booking code is one or more digits between 预约码为 and the next full-width comma.
		assertTrue(shadowOf(code).getMessage().toString().matches("您已成功完成预约支付，预约码为\\d+，.*"));
		JSONArray bookings = openBookings();
		assertEquals(1, bookings.length());
		assertEquals("阳光球馆", bookings.getJSONObject(0).getString("VenuesName"));
	}

	@Test
	public void leavingAsksFirstThenWithdrawsTheRequest() throws Exception {
		WaitreplyActivity wait = ask();
		click(wait, R.id.back_arrow);
		clickDialog(R.id.btnCancel);
		// Cancel in the confirm dialog keeps the screen waiting.
		assertTrue(!wait.isFinishing());
		click(wait, R.id.back_arrow);
		clickDialog(R.id.btnOK);
		assertTrue(wait.isFinishing());
		waitForToast("取消预约成功！");
		// indexOf below 0 means UserVenMesID is absent, so an accept from venue 1 finds no request
		// left to accept.
		assertTrue(get("/venue/accept?VenuesID=1&UserID=" + user).indexOf("UserVenMesID") < 0);
	}

	@Test
	public void theCountdownEndCancelsTheRequest() throws Exception {
		WaitreplyActivity wait = ask();
		// Five minutes less 61 seconds is 3:59, and the pattern accepts 03:50 to 03:59 to allow
		// for timing.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertTrue(((TextView) wait.findViewById(R.id.tvtime)).getText().toString().matches("03:5\\d"));
		// Another 240 s brings the total to 301 s, one second past five minutes, so the countdown
		// has run out.
		ShadowLooper.idleMainLooper(240, TimeUnit.SECONDS);
		assertTrue(wait.isFinishing());
		// The service started while waiting must be stopped when the countdown ends.
		assertEquals(WaitreplyService.class.getName(), shadowOf(wait).getNextStoppedService().getComponent().getClassName());
		waitForToast("取消预约成功！");
		assertTrue(get("/venue/accept?VenuesID=2&UserID=" + user).indexOf("UserVenMesID") < 0);
	}
}
