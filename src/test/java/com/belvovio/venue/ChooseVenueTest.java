/*
 * Covers OperationMainActivity, a ViewPager holding a venues tab and a training tab, started with
 * the same extras the booking form sends. Lists load from the service on worker threads, so the
 * tests wait on adapters, row counts or visibility before reading rows, and they build the rows
 * straight from the adapter. The venue checks cover listing, offline rows, the limit of three
 * venues, storing the chosen ids and routing through sign-in; the training checks cover titles,
 * rows and the detail screen. The last tests cover a recreated fragment view, leaving before an
 * answer arrives, and a recreated activity.
 */
package com.belvovio.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovio.application.VenuesApp;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The venues and training tabs of the search. */
public class ChooseVenueTest extends AppTest {

	static OperationMainActivity search(String sport, String area) {
		// Returns only the activity; searching keeps the controller for tests that drive the
		// lifecycle.
		return searching(sport, area).get();
	}

	private static ActivityController<OperationMainActivity> searching(String sport, String area) {
		// The times are fixed, and only the sport and area change between tests.
		return Robolectric.buildActivity(OperationMainActivity.class, new Intent().putExtra("projectName", sport).putExtra("area", area)
				.putExtra("markTime", "2030-05-01 10:00").putExtra("markendTime", "2030-05-01 12:00")).setup();
	}

	static ListView venueList(OperationMainActivity search) {
		// The list is looked up inside venueLayout because the training page has its own view with
		// the same listView id.
		ListView list = (ListView) search.findViewById(R.id.venueLayout).findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	static View row(ListView list, int position) {
		// Builds a new row from the adapter with no convertView, so it works whether or not the
		// ListView has laid out its rows.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void venuesOfTheSportAndAreaAreListedAndCheckedOnesReserved() throws Exception {
		OperationMainActivity search = search("篮球", "城东区");
		ListView list = venueList(search);
		// data.json: venues 1-4 are online in 城东区 with 篮球, venue 5 is offline.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("东城体育馆", text(row(list, 0), R.id.venuesName));
		View offline = row(list, 4);
		assertEquals("老街拳馆", text(offline, R.id.venuesName));
		// An offline row shows the offline text and hides its checkbox, so it cannot be chosen.
		assertEquals(search.getString(R.string.down_online), text(offline, R.id.downOnline));
		assertEquals(View.GONE, offline.findViewById(R.id.cb).getVisibility());

		// Reserving with nothing checked only shows a toast.
		click(search, R.id.btnReserve);
		assertEquals("您还没有选择要预约的场馆", ShadowToast.getTextOfLatestToast());

		// Checking a fourth venue is refused with a toast, so only venues 1, 2 and 3 stay checked.
		for (int i = 0; i < 4; i++) {
			((CheckBox) row(list, i).findViewById(R.id.cb)).setChecked(true);
		}
		assertEquals("一次最多只能预约3个场馆", ShadowToast.getTextOfLatestToast());
		click(search, R.id.btnReserve);
		// Not yet signed in: the chosen ids are saved as "1,2,3" in the "data" preferences, and
		// the user is sent to VerificationActivity with the key "chooseVenue".
		assertEquals("1,2,3", search.getSharedPreferences("data", Context.MODE_PRIVATE).getString("venuesId", null));
		Intent verify = shadowOf(search).getNextStartedActivity();
		assertEquals(VerificationActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("chooseVenue", verify.getStringExtra("key"));

		// After signing in with that key, the next reserve goes straight on to WaitreplyActivity.
		signIn(newPhone(), "chooseVenue");
		// Drops whatever the search has started meanwhile, so the next read sees only the
		// reserve's intent.
		shadowOf(search).getNextStartedActivity();
		click(search, R.id.btnReserve);
		assertEquals(WaitreplyActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		// Clicking row 1 opens that venue's detail with its id, 2.
		list.performItemClick(row(list, 1), 1, 1);
		Intent venue = shadowOf(search).getNextStartedActivity();
		assertEquals(VenueInfoActivity.class.getName(), venue.getComponent().getClassName());
		assertEquals(2, venue.getIntExtra("venueId", 0));
	}

	@Test
	public void noVenueShowsItsText() {
		// This sport and area give no venue, so the empty text shows and the venue layout is
		// hidden.
		OperationMainActivity search = search("篮球", "高新区");
		TextView none = (TextView) search.findViewById(R.id.no_venueinfo);
		waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.venueLayout).getVisibility());
	}

	@Test
	public void trainingTabListsTheClassesOfTheSportAndArea() {
		OperationMainActivity search = search("篮球", "城东区");
		TextView title = (TextView) search.findViewById(R.id.title);
		assertEquals(search.getString(R.string.choose_venues), title.getText().toString());
		// The train button moves the pager to page 1 and switches the title to the training text;
		// setting page 0 afterwards restores the venues title.
		click(search, R.id.train);
		ViewPager pager = (ViewPager) search.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(search.getString(R.string.user_train), title.getText().toString());

		// The training page is read as child 1 of the pager.
		ListView trains = (ListView) pager.getChildAt(1).findViewById(R.id.listView);
		// Two classes match this sport and area; the first opens its detail with "trainId" 2.
		waitForRows(trains, 2);
		View first = row(trains, 0);
		assertEquals("少儿篮球训练营", text(first, R.id.trainName));
		// The time row is the label string followed by the class time as yyyy-MM-dd HH:mm.
		assertEquals(search.getString(R.string.train_time) + "2026-07-15 09:00", text(first, R.id.trainTime));
		trains.performItemClick(first, 1, 1);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(TrainInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("trainId", 0));

		pager.setCurrentItem(0);
		assertEquals(search.getString(R.string.choose_venues), title.getText().toString());
	}

	@Test
	public void noTrainingShowsItsText() {
		// No class matches this sport, so the empty text shows and the training list is never
		// given an adapter.
		OperationMainActivity search = search("拳击", "城东区");
		click(search, R.id.train);
		ViewPager pager = (ViewPager) search.findViewById(R.id.viewPager);
		View none = pager.getChildAt(1).findViewById(R.id.no_train);
		waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertNull(((ListView) pager.getChildAt(1).findViewById(R.id.listView)).getAdapter());
	}

	@Test
	public void aNewViewOfTheVenuesTabShowsTheVenuesAlreadyLoaded() {
		OperationMainActivity search = search("篮球", "城东区");
		venueList(search);
		FragmentManager fragments = search.getSupportFragmentManager();
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
		// position 0 is the venues tab.
		Fragment venues = fragments.findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
		// Detaching and then attaching rebuilds the fragment's view; the count below is read
		// without waiting, so the new view must be filled from data the fragment already holds.
		fragments.beginTransaction().detach(venues).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(venues).commit();
		fragments.executePendingTransactions();
		ListView list = (ListView) venues.getView().findViewById(R.id.listView);
		// A missing adapter counts as 0 rows, so that failure shows as a count mismatch and not as
		// a NullPointerException.
		assertEquals(5, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
		assertEquals(View.VISIBLE, venues.getView().findViewById(R.id.venueLayout).getVisibility());
	}

	@Test
	public void leavingBeforeTheAnswerArrivesIsQuietOnBothTabs() {
		// The default selector is saved and put back in finally so that later tests reach the
		// service again.
		ProxySelector network = ProxySelector.getDefault();
		// The service is out of reach, so each tab's answer is its failure message.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
		try {
			// The first pass covers the venues tab; the second waits for the venues failure toast
			// and then opens the training tab, so its own load is the one in flight.
			for (boolean training : new boolean[] { false, true }) {
				ActivityController<OperationMainActivity> controller = searching("篮球", "城东区");
				if (training) {
					waitForToast("获取数据失败");
					click(controller.get(), R.id.train);
				}
				// The loading dialog is captured before the activity is destroyed, and it must be
				// dismissed once its answer arrives.
				Dialog loading = ShadowDialog.getLatestDialog();
				controller.pause().stop().destroy();
				waitUntil(() -> !loading.isShowing());
			}
		} finally {
			ProxySelector.setDefault(network);
		}
	}

	@Test
	public void aRecreatedSearchIsTheOneABookingClosesLater() {
		ActivityController<OperationMainActivity> controller = searching("篮球", "城东区");
		// recreate builds a new OperationMainActivity, and destoryActivity must finish that new
		// instance, which the controller now holds.
		controller.recreate();
		VenuesApp.getInstance().destoryActivity("OperationMainActivity");
		assertTrue(controller.get().isFinishing());
	}
}
