/*
 * Tests the dialog and web view client that the game drives. The tests cover page loads and the
 * held next page, hiding the dialog while the main page loads, size, back key and destroy,
 * full-screen video, geolocation prompts, outside links and the app-api calls that open URLs or
 * test for an installed package. Each test checks the URL last loaded, the messages that reached
 * Unity and the activities started.
 */
package jp.quavitor.android.dragonhighlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import jp.quavitor.android.dragonhighlow.names.ApplicationSettingNames;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewClient;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewCustomViewActivity;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pages, outside links, dialog control and the page helpers. */
public class PageTest extends GameHost {
	private static final String BASE = ApplicationSettingNames.URL_BASE[2];

	@Test
	public void gameLoadsPagesIntoTheDialog() {
		// gameLogIn appends the given id to LOGIN_URL.
		dialog.gameLogIn("u-1");
		assertEquals(ApplicationSettingNames.LOGIN_URL[2] + "u-1", loaded());
		dialog.loadUrl(BASE + "?c=top");
		assertEquals(BASE + "?c=top", loaded());
		// A URL containing about:blank is not loaded; the last URL stays, and a black page is
		// loaded as data instead.
		dialog.loadUrl("http://x/about:blank");
		assertEquals(BASE + "?c=top", loaded());
		assertTrue(shadowOf(webView).getLastLoadData().data.contains("background-color:#000000"));

		dialog.setNextPageURL(BASE + "?c=next");
		// onLoadNextPageURL loads the URL set before and clears battleIsNow.
		UniWebViewClient.battleIsNow = true;
		dialog.onLoadNextPageURL();
		assertEquals(BASE + "?c=next", loaded());
		assertFalse(UniWebViewClient.battleIsNow);

		// battleIsNowShop opens the shop and sets continueBillingFlag.
		dialog.battleIsNowShop();
		assertEquals(ApplicationSettingNames.SHOP_URL[2], loaded());
		assertTrue(UniWebViewClient.continueBillingFlag);

		// An ordinary game page is not overridden, and its URL reaches Unity as GetLoadURL.
		assertFalse(client.shouldOverrideUrlLoading(webView, BASE + "?c=quest"));
		assertEquals("NativePlayer.GetLoadURL: " + BASE + "?c=quest", unity().get(0));
	}

	@Test
	public void mainPageHidesTheDialogUntilItHasLoaded() {
		dialog.setShow(true);
		// Loading the main page's resources hides the dialog and the web view; both come back when
		// that page finishes.
		client.onLoadResource(webView, BASE + "?d=home&c=main");
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, webView.getVisibility());
		client.onPageFinished(webView, BASE + "?d=home&c=main");
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	@Test
	public void gameControlsTheDialog() {
		// Showing the dialog twice still registers only one dialog.
		dialog.setShow(true);
		dialog.setShow(true);
		assertEquals(1, UniWebViewManager.Instance().getShowingWebViewDialogs().size());

		// The second argument ends up in x and the first in y; the other two are not checked here.
		dialog.changeSize(100, 10, 0, 20);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		assertEquals(10, params.x);
		assertEquals(100, params.y);

		// Back is consumed and forwarded to Unity as key code 4.
		assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("NativePlayer.DialogKeyDown: 4", unity().get(0));

		// destroy hides the dialog, loads about:blank and removes it from the manager.
		dialog.destroy();
		assertFalse(dialog.isShowing());
		assertEquals("about:blank", loaded());
		assertTrue(UniWebViewManager.Instance().getShowingWebViewDialogs().isEmpty());
	}

	@Test
	public void fullScreenVideoOpensItsActivityAndBackLeavesIt() {
		// With no client set, the full-screen activity finishes at once.
		UniWebViewCustomViewActivity.currentFullScreenClient = null;
		assertTrue(Robolectric.buildActivity(UniWebViewCustomViewActivity.class).setup().get().isFinishing());
		View video = new FrameLayout(controller.get());
		// Showing a custom view starts the full-screen activity, which takes the video into its
		// own window; back then finishes that activity.
		shadowOf(webView).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
			}
		});
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		Activity fullScreen = Robolectric.buildActivity(UniWebViewCustomViewActivity.class, intent).setup().get();
		// The video is the content of the new activity's window, so its root view is that window's
		// decor view.
		assertSame(fullScreen.getWindow().getDecorView(), video.getRootView());
		fullScreen.onBackPressed();
		assertTrue(fullScreen.isFinishing());
	}

	@Test
	public void geolocationPromptAnswersThePage() {
		final List<Boolean> answers = new ArrayList<Boolean>();
		GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
			public void invoke(String origin, boolean allow, boolean retain) {
				answers.add(allow);
			}
		};
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		// The positive button allows and the negative button denies, each answered through the
		// callback.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			chrome.onGeolocationPermissionsShowPrompt("http://maps", callback);
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
			idle();
		}
		assertEquals("[true, false]", answers.toString());
	}

	@Test
	public void outsideLinksOpenOutside() {
		// An outside share URL is overridden and started as an activity with that URL as its data.
		String tweet = "https://twitter.com/intent/tweet?text=hi";
		assertTrue(client.shouldOverrideUrlLoading(webView, tweet));
		assertEquals(tweet, shadowOf(controller.get()).getNextStartedActivity().getDataString());
		// open_url takes a JSON argument and opens its url with ACTION_VIEW.
		client.shouldOverrideUrlLoading(webView, "app-api://open_url({\"url\":\"http://example.org/a\"})");
		Intent open = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://example.org/a", open.getDataString());
	}

	@Test
	public void checkExistAppLoadsTheUrlForWhetherThePackageIsInstalled() {
		String app = "app-api://check_exist_app({\"package_name\":\"%s\",\"success_url\":\"http://s\",\"failure_url\":\"http://f\"})";
		// success_url loads when the package is installed and failure_url when it is not; with
		// neither URL given, the last page stays.
		client.shouldOverrideUrlLoading(webView, String.format(app, controller.get().getPackageName()));
		assertEquals("http://s", loaded());
		client.shouldOverrideUrlLoading(webView, String.format(app, "com.example.absent"));
		assertEquals("http://f", loaded());
		client.shouldOverrideUrlLoading(webView, "app-api://check_exist_app({\"package_name\":\"x\"})");
		assertEquals("http://f", loaded());
	}
}
