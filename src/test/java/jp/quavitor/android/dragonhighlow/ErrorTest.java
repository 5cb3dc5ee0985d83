/*
 * Tests that each kind of failure ends on the black page with the 通信失敗 alert. The failures are an
 * app-api alert call, page and SSL errors, a server error page and failed HTTP checks during a
 * battle. errorShown checks both signs and then resets the alerts, so each check sees only new
 * ones. The HTTP test runs a local server on the port given in the dragonhighlow.host property and
 * sets the status it returns.
 */
package jp.quavitor.android.dragonhighlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import jp.quavitor.android.dragonhighlow.names.ApplicationSettingNames;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Errors end on a black page and the 通信失敗 dialog, whose OK tells Unity. */
public class ErrorTest extends GameHost {
	private static final String BATTLE = ApplicationSettingNames.URL_BASE[2] + "?d=battle&c=normal&m=attack";

	/**
	 * True only when the latest alert is showing with the 通信失敗 title and the web view last loaded
	 * data with a black background.
	 */
	private boolean errorShown() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		boolean shown = alert != null && alert.isShowing() && "通信失敗".equals(shadowOf(alert).getTitle().toString())
				&& shadowOf(webView).getLastLoadData().data.contains("background-color:#000000");
		ShadowAlertDialog.reset();
		return shown;
	}

	/** The web view calls shouldInterceptRequest on a thread of its own. */
	private void intercept() throws Exception {
		// Runs the call on another thread and waits for it, then drains the main looper so
		// anything it posted runs before the checks.
		FutureTask<?> request = new FutureTask<Object>(() -> client.shouldInterceptRequest(webView, BATTLE));
		new Thread(request).start();
		request.get();
		idle();
	}

	@Test
	public void showAlertAsksForOkThenTellsUnity() {
		client.shouldOverrideUrlLoading(webView, "app-api://show_alert");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(errorShown());
		// Only pressing OK sends NetwrokError to Unity and loads the error page.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("NativePlayer.NetwrokError: NetwrokError!!", unity().get(0));
		assertEquals(ApplicationSettingNames.ERROR_URL[2], loaded());
	}

	@Test
	public void pageSslAndServerErrorsShowTheError() {
		client.onReceivedError(webView, -2, "host lookup", BATTLE);
		assertTrue(errorShown());
		final boolean[] cancelled = { false };
		// An SSL error must cancel the request through the handler and show the alert.
		client.onReceivedSslError(webView, new SslErrorHandler() {
			public void cancel() {
				cancelled[0] = true;
			}
		}, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, BATTLE));
		assertTrue(cancelled[0] && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.reset();
		((UniWebViewClient) client).jsonTrim("<html><body><h2>エラーが発生しました。</h2></body></html>", 1);
		// A page with the server's error heading, passed in mode 1, sends the web view to the
		// error page.
		assertEquals(ApplicationSettingNames.ERROR_URL[2], loaded());
	}

	@Test
	public void httpCheckInBattleShowsTheErrorForFailingStatusesAndNoServer() throws Exception {
		final int[] status = { 200 };
		final List<String> cookies = new ArrayList<String>();
		// The port part of the dragonhighlow.host property is required here, since the server
		// binds it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.parseInt(System.getProperty("dragonhighlow.host").split(":")[1])), 0);
		server.createContext("/", exchange -> {
			cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
			exchange.sendResponseHeaders(status[0], -1);
			exchange.close();
		});
		server.start();
		try {
			// With battleIsNow false, the intercepted request sends nothing to the server.
			client.onLoadResource(webView, ApplicationSettingNames.URL_BASE[2] + "?d=home&c=main");
			intercept();
			assertTrue(cookies.isEmpty());
			UniWebViewClient.battleIsNow = true;
			// In battle, each of these statuses shows the error.
			for (int code : new int[] { 404, 408, 503, 504 }) {
				status[0] = code;
				intercept();
				assertTrue("status " + code, errorShown());
			}
			status[0] = 200;
			intercept();
			// A 200 shows no alert, and the first checked request carried the cookie uuid= plus
			// the user's UUID.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("uuid=" + AndroidPlugin.UserUUID(), cookies.get(0));
		} finally {
			server.stop(0);
		}
		// Once the server has stopped, the check cannot connect and still shows the error.
		intercept();
		assertTrue(errorShown());
	}
}
