/*
 * Checks the personal centre both with a signed-in user and with none. When signed in, the two
 * booking entries open MyReserveActivity with a reserve extra naming the list. Signing out through
 * the confirm dialog clears the user from the app and from local storage, and onCreate does not
 * bring it back. With no user, each of the five entries sends to VerificationActivity with key
 * personal and finishes the centre without showing a dialog.
 */
package com.belvovio.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belvovio.application.VenuesApp;
import com.belvovio.impl.UserInfoImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The personal centre. */
public class PersonalCenterTest extends AppTest {

	@Test
	public void signedInEntriesOpenBookingsAndSignOutRemovesTheUser() throws Exception {
		PersonalCenterActivity centre = (PersonalCenterActivity) follow(signIn(newPhone(), "personal"));
		assertEquals("当前版本：V1.0", ((TextView) centre.findViewById(R.id.tvVersionCode)).getText().toString());
		click(centre, R.id.waitHandle);
		Intent wait = shadowOf(centre).getNextStartedActivity();
		assertEquals(MyReserveActivity.class.getName(), wait.getComponent().getClassName());
		assertEquals("waitReserve", wait.getStringExtra("reserve"));
		click(centre, R.id.overHandle);
		assertEquals("overReserve", shadowOf(centre).getNextStartedActivity().getStringExtra("reserve"));

		VenuesApp app = VenuesApp.getInstance();
		int userId = app.getUserInfo().getUserID();
		click(centre, R.id.zhuxiao);
		assertEquals("确定要注销吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHint)).getText().toString());
		clickDialog(R.id.btnCancel);
		assertEquals(userId, app.getUserInfo().getUserID());

		click(centre, R.id.zhuxiao);
		clickDialog(R.id.btnOK);
		assertNull(app.getUserInfo());
		assertEquals(MainActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		assertTrue(centre.isFinishing());
		// Looks the user up in local storage by its id as a string; null means sign-out removed
		// the stored record too.
		assertNull(new UserInfoImpl(app).getUserByUserId(String.valueOf(userId)));
		// Rerunning onCreate proves the user is not restored from storage, unlike after a plain
		// sign-in.
		app.onCreate();
		assertNull(app.getUserInfo());
	}

	@Test
	public void notSignedInEveryEntrySendsToSignIn() {
		for (int id : new int[] { R.id.waitHandle, R.id.overHandle, R.id.personalSetting, R.id.headImage, R.id.zhuxiao }) {
			// A fresh centre is started on each pass, since every tap finishes the previous one.
			PersonalCenterActivity centre = start(PersonalCenterActivity.class, new Intent());
			click(centre, id);
			Intent next = shadowOf(centre).getNextStartedActivity();
			assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("personal", next.getStringExtra("key"));
			assertTrue(centre.isFinishing());
			// Passes when there is no dialog at all or when the latest one is not showing.
			assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
