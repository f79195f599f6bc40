/*
 * Asks the package manager for the launch intent, then builds and sets up that activity under
 * Robolectric and lets queued main-thread work run. It lays out the window's decor view at its
 * current size, prints the text of visible, non-empty TextViews depth-first, and draws the decor
 * view into an ARGB bitmap saved as a PNG.
 */
package com.belvovio.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric is the app's host. It lets the manifest's Application start, launches the
 * manifest's MAIN/LAUNCHER activity, prints the texts the screen shows and writes target/home.png.
 * Named so that the plain test run skips it; README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup drives the activity through create, start, resume and becoming visible, so its
		// views exist and are attached before they are read.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Idling the main looper runs tasks posted during startup, so views filled by posted work
		// show their content before printing.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		// Measuring with EXACTLY at the decor view's own size and then calling layout gives every
		// child its final position before drawing; a zero width or height would make createBitmap
		// throw.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, otherwise FileOutputStream throws;
		// try-with-resources closes the file even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/home.png");
	}

	private static void print(View view) {
		// isShown is true only when the view and all of its ancestors are visible and attached to
		// a window, so text inside hidden containers is skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// Children are visited in index order, so the printed text follows the view tree
		// depth-first.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
