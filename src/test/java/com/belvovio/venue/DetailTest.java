/*
 * Checks TrainInfoActivity and VenueInfoActivity against stubs/server/data.json, read straight
 * from disk so that the expected texts come from the service's data file. Each test starts a
 * screen with an id extra, waits until the worker-thread load shows the detail layout or sets an
 * adapter, then compares TextViews and list rows in order. Tapping a sport row opens a time-slot
 * dialog whose rows are built from that sport's price and its "start-end" slots.
 */
package com.belvovio.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Training detail and venue detail, checked against the service's data file. */
public class DetailTest extends AppTest {

	private static JSONObject data(String part, int id) throws Exception {
		// Reads the whole file on each call and scans the named array for the record with the
		// given id; there is no end bound, so an absent id ends in the JSONException that
		// getJSONObject throws past the end.
		JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")).getJSONArray(part);
		for (int i = 0;; i++) {
			if (all.getJSONObject(i).getInt("id") == id) {
				return all.getJSONObject(i);
			}
		}
	}

	private static List<String> texts(Activity activity, int... ids) {
		List<String> out = new ArrayList<>();
		for (int id : ids) {
			out.add(((TextView) activity.findViewById(id)).getText().toString());
		}
		return out;
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter row is cast to TextView, so a row of any other view type throws.
			out.add(((TextView) adapter.getView(i, null, list)).getText().toString());
		}
		return out;
	}

	/** Taps the row named `name` of the venue's sports and returns the time-slot dialog. */
	private static Dialog tapSport(ListView sports, String name) {
		// The row is found by its text and then clicked at that position, so the dialog opens for
		// that sport.
		int pos = rows(sports).indexOf(name);
		sports.performItemClick(sports.getAdapter().getView(pos, null, sports), pos, pos);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void trainingDetailShowsTheClass() throws Exception {
		JSONObject train = data("trains", 4);
		TrainInfoActivity info = start(TrainInfoActivity.class, new Intent().putExtra("trainId", train.getInt("id")));
		waitUntil(() -> info.findViewById(R.id.train_detail_layout).getVisibility() == View.VISIBLE);
		// The data file holds times as yyyy-MM-dd'T'HH:mm:ss and the screen shows them without
		// seconds; for example, "…T09:00:00" shows as "… 09:00".
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(train.getString("time")));
		// The expected values follow the order of the ids passed to texts; the price is compared
		// as a Double string, for example 120 as "120.0".
		assertEquals(Arrays.asList(train.getString("name"), train.getString("area"), train.getString("sport"), time,
				train.getString("site"), String.valueOf(train.getDouble("price"))),
				texts(info, R.id.trainName, R.id.trainArea, R.id.extName, R.id.trainTime, R.id.site, R.id.trainPrice));
	}

	@Test
	public void venueDetailShowsTheVenueItsSportsAndASportsTimeSlots() throws Exception {
		JSONObject venue = data("venues", 1);
		VenueInfoActivity info = start(VenueInfoActivity.class, new Intent().putExtra("venueId", venue.getInt("id")));
		ListView sports = (ListView) info.findViewById(R.id.projectInfo);
		waitUntil(() -> info.findViewById(R.id.venue_detail_layout).getVisibility() == View.VISIBLE && sports.getAdapter() != null);
		assertEquals(Arrays.asList(venue.getString("name"), venue.getString("area"), venue.getString("address"),
				venue.getString("phone"), venue.getString("route"), venue.getString("facilities")),
				texts(info, R.id.venue_name, R.id.venue_area, R.id.venue_address, R.id.reserve_telephone, R.id.route, R.id.venue_facility));
		// "sports" maps each sport name to an array of its price and its slots, and the rows must
		// follow the order in which JSONObject iterates the keys.
		JSONObject offered = venue.getJSONObject("sports");
		List<String> names = new ArrayList<>();
		offered.keys().forEachRemaining(names::add);
		assertEquals(names, rows(sports));

		// Uses the second sport, so the dialog under test is not only the first row's.
		String sport = names.get(1);
		JSONArray slots = offered.getJSONArray(sport).getJSONArray(1);
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < slots.length(); i++) {
			String[] t = slots.getString(i).split("-");
			// Each slot "a-b" becomes the slot label, a---b, then the price with one decimal; for
			// example, price 80 and slot "09:00-10:00" give "时段：09:00---10:00     价格：80.0元".
			expected.add("时段：" + t[0] + "---" + t[1] + "     价格：" + offered.getJSONArray(sport).getDouble(0) + "元");
		}
		ListView times = (ListView) tapSport(sports, sport).findViewById(R.id.listView);
		waitUntil(() -> times.getAdapter() != null);
		assertEquals(expected, rows(times));
	}

	@Test
	public void aSportWithoutSlotsShowsNoTimeAndAMissingVenueCloses() throws Exception {
		// Venue 4's 排球 has no time slots in data.json.
		VenueInfoActivity info = start(VenueInfoActivity.class, new Intent().putExtra("venueId", 4));
		ListView sports = (ListView) info.findViewById(R.id.projectInfo);
		waitUntil(() -> sports.getAdapter() != null);
		Dialog dialog = tapSport(sports, "排球");
		TextView noTime = (TextView) dialog.findViewById(R.id.no_time);
		waitUntil(() -> noTime.getVisibility() == View.VISIBLE);
		// The dialog's empty text is the no-price string, shown when the load finds no slots.
		assertEquals(info.getString(R.string.no_priceinfo), noTime.getText().toString());

		// Without a venueId extra the screen shows the toast and finishes at once.
		VenueInfoActivity none = start(VenueInfoActivity.class, new Intent());
		assertEquals("无场馆信息！", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}
}
