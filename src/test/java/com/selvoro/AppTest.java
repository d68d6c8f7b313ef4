/*
 * Base class for the app's Robolectric tests. Before each test it starts a local BackendStandIn
 * server, points the JVM's HTTP proxy at it and grants runtime permissions; after each test it
 * stops the server. The shadows in the Config make tab hosts and the SDK-sandbox check behave as
 * the tests need. Subclasses drive screens and then call until, which alternates idling the main
 * looper with polling a condition, so replies from background network calls reach the UI. The text
 * helpers flatten visible TextViews into newline-separated strings that tests compare with
 * expected output.
 */
package com.selvoro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import server.BackendStandIn;

/** Runs the app under Robolectric against the backend stand-in, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RealActivityGroup.class, AppTest.RealTabActivity.class, AppTest.RealTabHost.class,
		AppTest.RealTabSpec.class, AppTest.NoSdkSandbox.class})
public abstract class AppTest {
	// Robolectric's own TabHost shadows keep tabs in a list and start no tab activities: these empty
	// shadows replace them so the real TabHost and LocalActivityManager run, as on a device.
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The sandbox check in ActivityThread.startActivityNow reads a system context that Robolectric leaves unset. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Answering false for every intent lets activity starts through the real
		 * LocalActivityManager go ahead.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	// Replaced in startServer before every test, so each test talks to a server started just for
	// it.
	protected BackendStandIn server;

	@Before
	public void startServer() throws Exception {
		server = BackendStandIn.start(0);
		// http.proxyHost and http.proxyPort are JVM-wide properties that HttpURLConnection
		// honours, so the app's plain HTTP requests reach the local server whatever host they
		// name. The port is read back from the server, not fixed. A test that changes these
		// properties has them set again here when the next test starts.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Granting these up front keeps the app's phone-state and location permission checks from
		// stopping the screens under test.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until cond holds, while the app's calls to the server go on in the background. */
	protected static void until(BooleanSupplier cond) {
		// A 15-second deadline polled about every 20 ms gives roughly 750 rounds before the
		// assertion fails.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Posted main-thread tasks, such as callbacks from finished requests, run before the
			// check. A condition that already holds returns after one round.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			Assert.assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				// The pause gives the app's background threads time between rounds. An interrupt
				// is rethrown unchecked, so it fails the test.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** All the texts that the view shows, one a line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// An INVISIBLE or GONE view is skipped with its whole subtree, so hidden labels never
		// appear in the result.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// EditText and Button extend TextView, so typed text and button labels are collected too.
		// Empty texts add no blank line, and children are visited depth-first in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the dialog shown last, once one shows that satisfies the wait. */
	protected static String dialogTexts() {
		// Only the most recent dialog is read. Once it is dismissed the result is empty, even if
		// an older dialog still shows.
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** How many of the dialogs shown so far show this text. */
	protected static long shown(String text) {
		// Counts over every dialog shown during the test, dismissed ones included, reading each
		// one's views as they are now.
		return ShadowDialog.getShownDialogs().stream().filter(d -> texts(d.getWindow().getDecorView()).contains(text)).count();
	}

	/** Waits for the activity to start another one, checks its class, and starts it as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent[] started = new Intent[1];
		// The one-element array carries the intent out of the lambda. getNextStartedActivity
		// removes the intent it returns, so each call sees a later start.
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		Assert.assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	protected static SharedPreferences prefs(String name) {
		// Opens the same named files the app writes, so tests can seed state before a screen
		// starts and check what it stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
