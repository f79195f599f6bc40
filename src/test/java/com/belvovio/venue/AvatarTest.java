/*
 * Drives an avatar change end to end: sign in by SMS, open the personal centre, tap the avatar,
 * pick the camera from the popup, then act as the camera and crop apps by writing files at the
 * Uris their intents name and answering RESULT_OK. The success test waits for the user's picture,
 * checks that the service's user record holds the same value, and checks that fetching that path
 * from Global.SERVICEADD returns the cropped bytes. The failure test covers unmounted storage and
 * an OK answer that leaves no file. Both tests begin with tapAvatarSignedIn, which registers the
 * Media provider before signing in.
 */
package com.belvovio.venue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.belvovio.application.VenuesApp;
import com.belvovio.impl.UserInfoImpl;
import com.belvovio.util.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change the avatar with the camera, crop, upload; the image port serves it back. */
public class AvatarTest extends AppTest {

	@Test
	public void cameraPhotoIsCroppedUploadedAndServedBack() throws Exception {
		// Storage must be mounted before the camera item is tapped; the second test shows that an
		// unmounted state only gives a toast and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<PersonalCenterActivity> controller = tapAvatarSignedIn();
		PersonalCenterActivity centre = controller.get();
		// The avatar tap opened a PopupWindow on the application, so the latest popup is the
		// chooser holding the camera item.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.camera_photograph).performClick();
		Intent camera = shadowOf(centre).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT is the file Uri the app expects the camera to write, and its path must lie
		// under the venuePicture directory of external storage.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(photo.getPath().startsWith(new File(Environment.getExternalStorageDirectory(), "venuePicture").getPath()));

		// The camera app takes over, writes the photo where it was asked to, and returns.
		play(controller, camera, photo, png(8));

		// After the camera result the app asks for a crop of that same Uri; the crop result comes
		// back in the file named by the "output" extra.
		Intent crop = shadowOf(centre).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		// The crop app writes the square to "output" and returns.
		byte[] square = png(4);
		// The 8-pixel photo and the 4-pixel square give different bytes, so the final comparison
		// proves that the cropped file was uploaded and not the camera's.
		play(controller, crop, (Uri) crop.getParcelableExtra("output"), square);

		VenuesApp app = VenuesApp.getInstance();
		// The upload runs on a worker thread, so the picture path reaches the app's user info only
		// after the service has answered.
		waitUntil(() -> app.getUserInfo().getPicture() != null);
		String picture = app.getUserInfo().getPicture();
		assertFalse(pop.isShowing());
		// Reads the user back from the service through the app's own UserInfoImpl, so the stored
		// picture must match the one the app holds locally.
		assertEquals(picture, new UserInfoImpl(app).getUserByUserId(String.valueOf(app.getUserInfo().getUserID())).getPicture());
		// The picture value is a path relative to Global.SERVICEADD, and the served bytes must
		// equal the square byte for byte.
		assertArrayEquals(square, bytes(Global.SERVICEADD + picture));
	}

	@Test
	public void noStorageOrNoCroppedPictureUploadsNothing() throws Exception {
		ActivityController<PersonalCenterActivity> controller = tapAvatarSignedIn();
		PersonalCenterActivity centre = controller.get();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

		// The popup is already open here, so only the camera tap sees the unmounted state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		pop.getContentView().findViewById(R.id.camera_photograph).performClick();
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		// With no storage the camera item starts no activity at all.
		assertNull(shadowOf(centre).getNextStartedActivity());

		// The camera and the crop app answer OK but leave no picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pop.getContentView().findViewById(R.id.camera_photograph).performClick();
		Intent camera = shadowOf(centre).getNextStartedActivity();
		// A null byte array deletes any file at the output path, so the app finds no photo there.
		play(controller, camera, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null);
		Intent crop = shadowOf(centre).getNextStartedActivity();
		play(controller, crop, crop.getParcelableExtra("output"), null);
		// With no cropped file the app reports the update as failed and leaves the user's picture
		// null.
		waitForToast("更新失败");
		assertNull(VenuesApp.getInstance().getUserInfo().getPicture());
	}

	/** Signs in, opens the personal centre and taps the avatar (the phone has a media provider). */
	private static ActivityController<PersonalCenterActivity> tapAvatarSignedIn() throws Exception {
		// Registers Media under MediaStore's authority, so calls made to the media provider during
		// the test reach this class.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// signIn returns BindPhoneActivity after it has routed on the "personal" key; its next
		// started intent opens the personal centre, which is built here from that same intent.
		Intent toCentre = shadowOf(signIn(newPhone(), "personal")).getNextStartedActivity();
		ActivityController<PersonalCenterActivity> controller = Robolectric.buildActivity(PersonalCenterActivity.class, toCentre).setup();
		click(controller.get(), R.id.headImage);
		return controller;
	}

	/** The device's media provider (the host has none): Android scans a file EXTRA_OUTPUT; this answers its own Uri. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Answers any call with a Bundle whose EXTRA_STREAM is a file Uri of the path
			// argument; the method name and extras are ignored.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		// The rest is unused.
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Another app runs for a result: this screen stops, the app writes `bytes` to `out` (null: leaves no file there), answers OK. */
	private static void play(ActivityController<?> controller, Intent request, Uri out, byte[] bytes) throws Exception {
		// Pausing and stopping first mirrors leaving the screen, so the result arrives after
		// restart as it would on a device.
		controller.pause().stop();
		if (bytes == null) {
			new File(out.getPath()).delete();
		} else {
			try (FileOutputStream file = new FileOutputStream(out.getPath())) {
				file.write(bytes);
			}
		}
		controller.restart();
		// The result carries an empty Intent, so the app can only rely on the file at the Uri and
		// not on any returned data.
		shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
		controller.resume();
	}

	private static byte[] png(int side) {
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		// One solid colour at a fixed size gives the same PNG bytes for the same side each time.
		bitmap.eraseColor(0xff336699);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
