/*
 * Checks each option of a deal's share sheet. share opens the deal through
 * DealDetailTest.openDeal, taps the action bar share icon, then taps an option in the resulting
 * dialog. It waits until the server has recorded one share with product_id 1 and the option's
 * media_id. install registers an activity with an intent filter in the shadow PackageManager, so
 * the WeChat, Weibo and mail paths find an app to receive the deal. started then waits for the
 * intent the detail screen starts, and tests without install check the alert shown when the app is
 * missing.
 */
package com.selvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: the share sheet of a deal; each option records the share with its media_id, then hands the deal on. */
public class ShareTest extends AppTest {
	/**
	 * The deal title is used both to open the deal and to check that it appears in each shared
	 * text.
	 */
	static final String DEAL = "Nordlicht winter coats";

	Product_Detail_View detail;
	Dialog sheet;

	/** Opens the deal's share sheet and taps an option; waits until the stand-in has recorded the share. */
	private void share(int option, String mediaId) {
		detail = DealDetailTest.openDeal(DEAL);
		detail.getActionBar().getCustomView().findViewById(R.id.Shareicon).performClick();
		sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(option).performClick();
		until(() -> !server.shares().isEmpty());
		Map<String, String> recorded = server.shares().get(0);
		// Joining both values into one string shows the pair on failure; only the first recorded
		// share is read, so each test shares once.
		assertEquals("1 " + mediaId, recorded.get("product_id") + " " + recorded.get("media_id"));
	}

	/** An app on the device with an activity that takes the action and type. */
	private static ComponentName install(String pkg, String cls, String action, String type) throws Exception {
		ComponentName c = new ComponentName(pkg, cls);
		// The component is registered first, since the filter is attached to an existing activity
		// entry.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
		IntentFilter filter = new IntentFilter(action);
		filter.addDataType(type);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, filter);
		return c;
	}

	private Intent started() {
		Intent[] i = new Intent[1];
		// A lambda cannot assign a local variable, so the one-element array keeps the intent the
		// poll found. getNextStartedActivity hands each intent out once, so it has to be kept from
		// the call that returned it.
		until(() -> (i[0] = shadowOf(detail).getNextStartedActivity()) != null);
		return i[0];
	}

	@Test
	public void weChatFriends() throws Exception {
		// Friends and Moments differ only in the WeChat activity, and each test checks that the
		// app targets that exact component.
		ComponentName weChat = install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", Intent.ACTION_SEND, "text/plain");
		share(R.id.weChatMedia, "1");
		Intent sent = started();
		assertEquals(weChat, sent.getComponent());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(DEAL));
	}

	@Test
	public void weChatMoments() throws Exception {
		ComponentName moments = install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", Intent.ACTION_SEND, "text/plain");
		share(R.id.WeChatMomentsMedia, "8");
		assertEquals(moments, started().getComponent());
	}

	@Test
	public void weChatMissingShowsAlert() {
		share(R.id.weChatMedia, "1");
		// With no WeChat activity installed, the share is still recorded, and an alert then asks
		// the user to install WeChat.
		assertTrue(dialogTexts().contains(string(R.string.intalllWeChatApp)));
	}

	@Test
	public void facebook() {
		share(R.id.facebookMedia, "2");
		assertEquals(string(R.string.fb_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitter() {
		share(R.id.TwitterMedia, "3");
		// Twitter first shows an alert with the deal text. Only its positive button opens the
		// tweet URL, whose text parameter begins with the percent-encoded title.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(alert.getWindow().getDecorView()).contains(DEAL));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String url = started().getDataString();
		assertTrue(url, url.startsWith("https://twitter.com/intent/tweet?text=Nordlicht%20winter%20coats"));
	}

	@Test
	public void weibo() throws Exception {
		install("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity", Intent.ACTION_SEND, "image/jpeg");
		share(R.id.WeiboMedia, "4");
		Intent sent = started();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(DEAL));
		// A successful Weibo hand-off closes the sheet, while a missing app leaves it showing
		// under the alert.
		assertFalse(sheet.isShowing());
	}

	@Test
	public void weiboMissingShowsAlertOverTheSheet() {
		share(R.id.WeiboMedia, "4");
		until(() -> dialogTexts().contains(string(R.string.intalllWeiboApp)));
		assertTrue(sheet.isShowing());
	}

	@Test
	public void mail() throws Exception {
		// The mail path is run with external storage mounted, and the sent intent must carry
		// exactly one picture stream.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		install("com.android.email", "com.android.email.Compose", Intent.ACTION_SEND_MULTIPLE, "text/html");
		share(R.id.MailMedia, "5");
		until(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null); // the list of apps that send it
		// The first entry in the app list is the only mail app installed here, com.android.email.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent sent = started();
		assertEquals("com.android.email", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(DEAL));
		List<?> pictures = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM); // the downloaded picture
		assertEquals(1, pictures.size());
	}

	@Test
	public void sms() {
		share(R.id.MessageMedia, "6");
		Intent sent = started();
		assertEquals("vnd.android-dir/mms-sms", sent.getType());
		// The SMS body starts with the title, then the Share_Message text on the next line.
		assertTrue(sent.getStringExtra("sms_body").startsWith(DEAL + "\n" + string(R.string.Share_Message)));
	}

	@Test
	public void browser() {
		share(R.id.BrowserMedia, "7");
		assertEquals("http://www.store.example/en/", started().getDataString());
	}

	@Test
	public void cancelClosesTheSheet() {
		detail = DealDetailTest.openDeal(DEAL);
		detail.getActionBar().getCustomView().findViewById(R.id.Shareicon).performClick();
		sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.CancelBTN).performClick();
		// Cancel closes the sheet without recording any share.
		assertFalse(sheet.isShowing());
		assertTrue(server.shares().isEmpty());
	}
}
