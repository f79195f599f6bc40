/*
 * Checks the all-sports screen against the stub server's data file. A click on the home grid at
 * position 11 must open a list whose rows show each "sports" entry in order, and tapping the last
 * row must request SportReserveActivity with that entry as "projectName".
 */
package com.belvovio.venue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** All sports, from the home grid's "全部". */
public class AllSportsTest extends AppTest {

	@Test
	public void listsTheServiceSportsAndOpensTheBookingFormForARow() throws Exception {
		// The path is relative, so the file is read from the directory the tests run in.
		JSONArray sports = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")).getJSONArray("sports");
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// The click passes a null view, with 11 as both the position and the id.
		grid.performItemClick(null, 11, 11);
		AllSportProActivity all = (AllSportProActivity) follow(main);
		ListView list = (ListView) all.findViewById(R.id.listView);
		// The rows are read only after waitForRows returns, with the number of entries in the data
		// file as the count.
		waitForRows(list, sports.length());
		for (int i = 0; i < sports.length(); i++) {
			assertEquals(sports.getString(i), ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}

		int last = sports.length() - 1;
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		// Robolectric records the started intent instead of launching it, so the test can inspect
		// the intent's target and extras.
		Intent form = shadowOf(all).getNextStartedActivity();
		assertEquals(SportReserveActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(sports.getString(last), form.getStringExtra("projectName"));
	}
}
