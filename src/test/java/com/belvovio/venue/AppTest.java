package com.belvovio.venue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvovio.application.VenuesApp;
import com.belvovio.util.CodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app's tests share: starting screens as the app starts them, waiting for the app's worker
 * threads, and the parts around the service that are not this app (SMS inbox, venue staff).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final String SERVICE = "http://127.0.0.1:10000";

	/** A new mobile number, so each test has its own user on the shared service stand-in. */
	static String newPhone() {
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the screen that `from` asked for, with the app's own intent. */
	static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Idles the main looper until the condition holds; the app's calls run on worker threads. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		ShadowLooper.idleMainLooper();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}

	static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void waitForRows(ListView list, int rows) {
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Taps a button of the latest L.showDialog dialog. */
	static void clickDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View button = dialog.findViewById(id);
		button.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A plain GET to the service stand-in's side doors (SMS inbox, venue staff). */
	static String get(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVICE + path).openConnection();
		return new String(read(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()), "UTF-8");
	}

	/** A plain GET's bytes (the image port, the update package). */
	static byte[] bytes(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = stream.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** The code in the last SMS the service sent to that phone. */
	static String smsCode(String phone) throws Exception {
		Matcher code = Pattern.compile("\\d{4,6}").matcher(get("/sms?Phone=" + phone));
		return code.find() ? code.group() : "";
	}

	/**
	 * Signs in by SMS as a user does: VerificationActivity (picture code, phone), the service's SMS,
	 * BindPhoneActivity. Returns BindPhoneActivity after it has routed by the key.
	 */
	static BindPhoneActivity signIn(String phone, String key) throws Exception {
		Intent intent = new Intent(VenuesApp.getInstance(), VerificationActivity.class).putExtra("key", key);
		VerificationActivity verification = start(VerificationActivity.class, intent);
		type(verification, R.id.etPhone, phone);
		type(verification, R.id.etIdentifyingCode, CodeUtils.getInstance().getCode());
		click(verification, R.id.btnIdentifyingCode);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		clickDialog(R.id.btnOK);
		BindPhoneActivity bind = (BindPhoneActivity) follow(verification);
		type(bind, R.id.etIdentifyingCode, smsCode(phone));
		click(bind, R.id.btnVerification);
		waitUntil(bind::isFinishing);
		return bind;
	}
}
