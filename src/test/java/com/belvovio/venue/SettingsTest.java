/*
 * Fills the settings form opened from the personal centre and checks where the values end up. They
 * must reach the service, the app's current user, the locally stored copy, and the form when it
 * opens again. The values are built from a fresh phone number, so each run writes different data.
 * The second test checks that a bad e-mail stops the save before anything is sent, and that an
 * error from the service is shown with nothing saved. serviceUser() reads the service's record by
 * signing in again with an SMS code.
 */
package com.belvovio.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.belvovio.application.VenuesApp;
import com.belvovio.entity.UserInfo;
import com.belvovio.impl.UserInfoImpl;
import com.belvovio.util.WebServiceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal settings, saved on the service and locally. */
public class SettingsTest extends AppTest {

	/**
	 * The values and keys arrays in the first test line up with these ids by index, so their order
	 * matters.
	 */
	private static final int[] FIELDS = { R.id.nickname, R.id.pwd, R.id.email, R.id.qq, R.id.blog };

	/** Taps the personal centre's settings entry. */
	private static Activity openSettings(PersonalCenterActivity centre) throws Exception {
		click(centre, R.id.personalSetting);
		return follow(centre);
	}

	@Test
	public void savedSettingsReachTheServiceAndTheLocalUserAndFillTheFormNextTime() throws Exception {
		String phone = newPhone();
		PersonalCenterActivity centre = (PersonalCenterActivity) follow(signIn(phone, "personal"));
		Activity settings = openSettings(centre);
		String[] values = { "跑者" + phone.substring(7), "pw" + phone.substring(3), "run." + phone + "@example.com", phone.substring(2), "msn_" + phone };
		for (int i = 0; i < FIELDS.length; i++) {
			type(settings, FIELDS[i], values[i]);
		}
		click(settings, R.id.save);
		// The progress shows until the service answers.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		// The screen finishing marks the save as done, and by then the progress dialog must be
		// closed.
		waitUntil(settings::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(settings.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());

		JSONObject onService = serviceUser(phone);
		String[] keys = { "Nickname", "password", "Email", "QQ", "MSN" };
		UserInfo mine = VenuesApp.getInstance().getUserInfo();
		UserInfo stored = new UserInfoImpl(centre).getUserByUserId(String.valueOf(mine.getUserID()));
		// The in-memory user and the stored copy must each match both the form and the service.
		for (UserInfo user : new UserInfo[] { mine, stored }) {
			String[] local = { user.getNickName(), user.getPassword(), user.getEmail(), user.getQQ(), user.getMsn() };
			for (int i = 0; i < FIELDS.length; i++) {
				assertEquals(values[i], onService.getString(keys[i]));
				assertEquals(values[i], local[i]);
			}
		}

		Activity again = openSettings(centre);
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals(values[i], ((EditText) again.findViewById(FIELDS[i])).getText().toString());
		}
	}

	@Test
	public void badEmailSendsNothingAndTheServiceErrorIsShown() throws Exception {
		String phone = newPhone();
		PersonalCenterActivity centre = (PersonalCenterActivity) follow(signIn(phone, "personal"));
		Activity settings = openSettings(centre);
		type(settings, R.id.nickname, "不该保存");
		type(settings, R.id.email, "run@example");
		click(settings, R.id.save);
		assertEquals(settings.getString(R.string.email_no_right), ShadowToast.getTextOfLatestToast());

		// A user the service does not know: its Error reaches the screen, nothing is stored.
		UserInfo user = VenuesApp.getInstance().getUserInfo();
		// This is an id the service has no user for; it is set on the app's user object so that
		// the next save sends it.
		user.setUserID(Integer.MAX_VALUE);
		type(settings, R.id.email, "run@example.com");
		click(settings, R.id.save);
		waitForToast("用户不存在");
		assertFalse(settings.isFinishing());
		// Neither the rejected nor the failed save changed anything: the local nickname and the
		// service's nickname both stay empty.
		assertEquals("", user.getNickName());
		assertEquals("", serviceUser(phone).getString("Nickname"));
	}

	/** The user as the service keeps it: signing in again by SMS answers it. */
	private static JSONObject serviceUser(String phone) throws Exception {
		String json = new JSONObject().put("Phone", phone).toString();
		// Asks for an SMS code first, because the next call needs that code to answer.
		WebServiceUtils.callWebService("str", json, "U_SendSMSCode", "U_SendSMSCodeResult");
		json = new JSONObject().put("Phone", phone).put("SMS", smsCode(phone)).toString();
		return new JSONObject(WebServiceUtils.callWebService("str", json, "U_GetUserInfoByPhone_SMSCode", "U_GetUserInfoByPhone_SMSCodeResult"));
	}
}
