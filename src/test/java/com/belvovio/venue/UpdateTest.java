/*
 * Tests the update check against the service's version record, which the @Before method reads
 * after mounting external storage. From the personal centre, an offered update is downloaded to
 * download/VenueSummary.apk. An ACTION_VIEW intent of the package-archive type then points at that
 * file, and the label shows the service's version. A launch with the CHECK_UPDATE action offers
 * the same dialog. Once the installed version name equals the service's, the centre shows a dialog
 * without the update button.
 */
package com.belvovio.venue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.belvovio.util.WebServiceUtils;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Version check, download and install intent. */
public class UpdateTest extends AppTest {

	private JSONObject version;

	@Before
	public void serviceVersion() throws Exception {
		// Set before each test, because the download target lies on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The first entry of the answer array supplies the VersionName and UpdateURL that both
		// tests compare against.
		String answer = WebServiceUtils.callWebService("str", "{\"VersionID\":\"2\"}", "SearchVersionInfo", "SearchVersionInfoResult");
		version = new JSONArray(answer).getJSONObject(0);
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		PersonalCenterActivity centre = start(PersonalCenterActivity.class, new Intent());
		click(centre, R.id.tvVersion);
		waitForDialogWith(R.id.btnUpdate);
		clickDialog(R.id.btnUpdate);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.update_progress));

		TextView versionCode = (TextView) centre.findViewById(R.id.tvVersionCode);
		// Polls until the label names the service's version, and only then reads the install
		// intent.
		waitUntil(() -> versionCode.getText().toString().equals("当前版本：V" + version.optString("VersionName")));
		Intent install = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "download/VenueSummary.apk");
		// Compared by path, so the URI's scheme plays no part.
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved file must equal, byte for byte, what the service serves at UpdateURL.
		assertArrayEquals(bytes(SERVICE + version.getString("UpdateURL")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void launchCheckOffersUpdateAndTheNewestVersionIsSaidSo() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent("CHECK_UPDATE"));
		waitForDialogWith(R.id.btnUpdate);
		clickDialog(R.id.btnLater);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Later dismisses the dialog and starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Installed version = the service's: the personal centre says it is the newest.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = version.getString("VersionName");
		PersonalCenterActivity centre = start(PersonalCenterActivity.class, new Intent());
		click(centre, R.id.tvVersion);
		waitForDialogWith(R.id.btnOK);
		// This time the dialog has an OK button and no update button.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdate));
	}

	/**
	 * Polls until the latest dialog is showing and contains the given view id, which tells the
	 * update offer (btnUpdate) apart from the up-to-date notice (btnOK).
	 */
	private static void waitForDialogWith(int id) {
		waitUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
		});
	}
}
