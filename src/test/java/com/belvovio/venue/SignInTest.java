/*
 * Covers signing in by SMS. The verification screen checks the phone number and then the picture
 * code, and the bind screen checks the SMS code with the service. A good sign-in stores the user
 * in the app and in the user shared preferences, so the next onCreate restores it. Where the bind
 * screen goes next depends on the key extra. Service errors and an unreachable network are shown
 * as toasts, and nothing moves on.
 */
package com.belvovio.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.belvovio.application.VenuesApp;
import com.belvovio.entity.UserInfo;
import com.belvovio.util.CodeUtils;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign in by SMS. */
public class SignInTest extends AppTest {

	@Test
	public void signInStoresTheUserAndRestoresItAtTheNextStart() throws Exception {
		String phone = newPhone();
		BindPhoneActivity bind = signIn(phone, "main");
		assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		VenuesApp app = VenuesApp.getInstance();
		UserInfo user = app.getUserInfo();
		assertEquals(phone, user.getPhone());
		// A missing UserID would read as the default 0 and fail this check.
		assertEquals(user.getUserID(), app.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("UserID", 0));

		// The in-memory user is cleared first, so the next onCreate must rebuild it from what is
		// stored.
		app.setUserInfo(null);
		app.onCreate();
		assertEquals(user.getUserID(), app.getUserInfo().getUserID());
		assertEquals(phone, app.getUserInfo().getPhone());
	}

	@Test
	public void bindPhoneRoutesByKey() throws Exception {
		String phone = newPhone();
		// The same phone signs in twice, and each key picks its own next screen: chooseVenue leads
		// to waiting and personal leads to the centre.
		assertEquals(WaitreplyActivity.class.getName(), shadowOf(signIn(phone, "chooseVenue")).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PersonalCenterActivity.class.getName(), shadowOf(signIn(phone, "personal")).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void verificationChecksPhoneAndPictureCodeInOrder() {
		VerificationActivity verification = start(VerificationActivity.class, new Intent().putExtra("key", "main"));
		// The checks run in order: empty phone, malformed phone, empty picture code, wrong picture
		// code; each step fixes only the previous error.
		click(verification, R.id.btnIdentifyingCode);
		assertEquals(verification.getString(R.string.phone_no_null), ShadowToast.getTextOfLatestToast());
		// The number has eleven digits but starts with 2, so the format rule fails rather than the
		// empty check.
		type(verification, R.id.etPhone, "23812345678");
		click(verification, R.id.btnIdentifyingCode);
		assertEquals(verification.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
		type(verification, R.id.etPhone, newPhone());
		click(verification, R.id.btnIdentifyingCode);
		assertEquals(verification.getString(R.string.code_no_null), ShadowToast.getTextOfLatestToast());

		String shown = CodeUtils.getInstance().getCode();
		// Picks a code that cannot clash with the drawn one: 1111 if the drawn code is 0000,
		// otherwise 0000.
		String wrong = shown.equals("0000") ? "1111" : "0000";
		type(verification, R.id.etIdentifyingCode, wrong);
		click(verification, R.id.btnIdentifyingCode);
		assertEquals(verification.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(verification).getNextStartedActivity());

		// Tapping the picture draws a new code and clears what was typed.
		click(verification, R.id.identifyingCode);
		assertEquals("", ((EditText) verification.findViewById(R.id.etIdentifyingCode)).getText().toString());
	}

	@Test
	public void wrongSmsCodeShowsTheServiceErrorAndStoresNothing() throws Exception {
		String phone = newPhone();
		BindPhoneActivity bind = start(BindPhoneActivity.class, new Intent().putExtra("phone", phone).putExtra("key", "main"));
		click(bind, R.id.btnVerification);
		assertEquals(bind.getString(R.string.code_no_null), ShadowToast.getTextOfLatestToast());

		// No SMS ever carried this code, so the service must refuse it.
		type(bind, R.id.etIdentifyingCode, "999999x");
		click(bind, R.id.btnVerification);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(bind.getString(R.string.code_no_null)));
		// The exact error text comes from the service, so the test only checks that it is not the
		// success text.
		assertNotEquals("验证成功", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isFinishing());
		assertNull(VenuesApp.getInstance().getUserInfo());
	}

	@Test
	public void serviceOutOfReachShowsTheConnectionMessage() {
		VerificationActivity verification = start(VerificationActivity.class, new Intent().putExtra("key", "main"));
		type(verification, R.id.etPhone, newPhone());
		// The drawn picture code is typed in, so only the network can stop the check.
		type(verification, R.id.etIdentifyingCode, CodeUtils.getInstance().getCode());
		// Saved here so the finally block can restore it for the tests that follow.
		ProxySelector network = ProxySelector.getDefault();
		// The phone's network goes nowhere: every connection is sent to a closed port.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
		try {
			click(verification, R.id.btnIdentifyingCode);
			waitForToast("连接失败，请检查网络");
		} finally {
			ProxySelector.setDefault(network);
		}
		assertNull(shadowOf(verification).getNextStartedActivity());
	}
}
