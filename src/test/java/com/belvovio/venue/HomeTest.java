/*
 * Drives MainActivity under Robolectric and checks which screen each home entry starts, reading
 * the started intents from the activity's shadow. Grid position 2 opens the booking form with its
 * sport name as an extra, and position 11 opens the all-sports list. The bookings button leads to
 * verification with key main, the icon opens the personal centre, and a first back press only
 * warns.
 */
package com.belvovio.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The home screen. */
public class HomeTest extends AppTest {

	@Test
	public void gridOpensTheBookingFormOrAllSports() {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// Twelve cells, so position 11 is the last one; the second click below relies on that.
		assertEquals(12, grid.getAdapter().getCount());
		TextView name = (TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.sportName);
		assertEquals("篮球", name.getText().toString());

		// Position and id are both 2, the cell whose name was read above, so the form's
		// projectName extra must carry that same name.
		grid.performItemClick(null, 2, 2);
		Intent form = shadowOf(main).getNextStartedActivity();
		assertEquals(SportReserveActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("篮球", form.getStringExtra("projectName"));

		grid.performItemClick(null, 11, 11);
		assertEquals(AllSportProActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myBookingsNeedsSignInAndTheIconOpensThePersonalCentre() {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		click(main, R.id.btnMyReserve);
		Intent verify = shadowOf(main).getNextStartedActivity();
		assertEquals(VerificationActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("main", verify.getStringExtra("key"));

		click(main, R.id.mine);
		assertEquals(PersonalCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstBackOnlyWarns() {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		main.onBackPressed();
		assertEquals("再按一次退出场馆滴滴", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Besides the activity staying open, no service may be started by the first press.
		assertTrue(shadowOf(main).getNextStartedService() == null);
	}
}
