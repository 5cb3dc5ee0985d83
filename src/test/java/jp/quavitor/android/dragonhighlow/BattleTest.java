/*
 * Tests how battle pages hand their JSON to Unity and how a battle ends. Each page is finished on
 * the web view client, and the HTML its injected jsonTrim call would report is fed in by hand. The
 * tests then check the saved copy in preferences, the pieces sent to Unity and the URLs loaded.
 * Helpers read the stored battle JSON and wrap JSON in a page.
 */
package jp.quavitor.android.dragonhighlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import jp.quavitor.android.dragonhighlow.names.ApplicationSettingNames;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewClient;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewClientMethods;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The battle hand-off to Unity and the battle's end. */
public class BattleTest extends GameHost {
	private static final String BATTLE = ApplicationSettingNames.URL_BASE[2] + "?d=battle&c=normal";
	/**
	 * 1200 filler characters make the JSON 1232 characters long, so it reaches Unity as one
	 * 1000-character piece and one 232-character piece.
	 */
	private static final String JSON = "{\"csrf_test_name\":\"k1\",\"map\":\"" + new String(new char[1200]).replace('\0', 'x') + "\"}";

	/**
	 * Finishes the page load, then feeds the client what its injected jsonTrim call would report.
	 */
	private void pageGives(String url, String json) {
		client.onPageFinished(webView, url);
		trim(json);
	}

	/**
	 * Wraps the JSON in a pre element of an HTML page and passes it in mode 1, the mode the battle
	 * pages ask for.
	 */
	private void trim(String json) {
		((UniWebViewClient) client).jsonTrim("<html><head></head><body><pre style=\"word-wrap: break-word; white-space: pre-wrap;\">"
				+ json + "</pre></body></html>", 1);
	}

	/**
	 * Reads the battle key of the battle_data preferences directly; null means it was never
	 * written.
	 */
	private String kept() {
		return controller.get().getSharedPreferences("battle_data", Context.MODE_PRIVATE).getString("battle", null);
	}

	@Test
	public void battlePageHandsItsJsonToUnityInPieces() {
		client.shouldInterceptRequest(webView, BATTLE + "&m=start");
		pageGives(BATTLE + "&m=start", JSON);
		assertEquals("javascript:window.android.jsonTrim(document.documentElement.outerHTML, 1);", loaded());
		assertEquals(View.GONE, webView.getVisibility());
		assertTrue(UniWebViewClient.battleIsNow);
		assertEquals(JSON, kept());
		assertEquals("k1", UniWebViewClient.csrf_test_name);
		List<String> sent = unity();
		assertEquals(Arrays.asList("NativePlayer.GetBattleJson: " + JSON.substring(0, 1000),
				"NativePlayer.GetBattleJson: " + JSON.substring(1000), "NativePlayer.BattleJsonEnd: "), sent);

		// Feeding the same JSON again adds no messages, because it matches the stored copy.
		trim(JSON);
		assertEquals(3, unity().size());

		// A new start request clears the kept battle to an empty string.
		client.shouldInterceptRequest(webView, BATTLE + "&m=start");
		assertEquals("", kept());
	}

	@Test
	public void restartHandsTheKeptBattleToUnityAgain() {
		pageGives(BATTLE + "&m=start", JSON);
		pageGives(BATTLE + "&m=restart", JSON);
		// The restart page replays the same three messages the start page sent.
		assertEquals(unity().subList(0, 3), unity().subList(3, 6));
		assertEquals(6, unity().size());
	}

	@Test
	public void tutorialBattleGivesItsPlainJson() {
		// The tutorial battle asks for mode 0, and its body holds the JSON with no pre wrapper.
		client.onPageFinished(webView, ApplicationSettingNames.URL_BASE[2] + "?c=tutorial&m=battle");
		assertEquals("javascript:window.android.jsonTrim(document.documentElement.outerHTML, 0);", loaded());
		((UniWebViewClient) client).jsonTrim("<html><head></head><body>{\"csrf_test_name\":\"t\"}</body></html>", 0);
		assertEquals(Arrays.asList("NativePlayer.GetBattleJson: {\"csrf_test_name\":\"t\"}", "NativePlayer.BattleJsonEnd: "), unity());
	}

	@Test
	public void battleEndKeepsTheNextPageAndTogglesTheResultView() {
		// With battleIsNow set, viewAnimation is overridden, the first viewClear goes through and
		// a second is overridden. Finishing viewClear in and then out of battle yields WinManager
		// and then SceneManager, and onLoadNextPageURL loads the held viewClear URL.
		UniWebViewClient.battleIsNow = true;
		assertTrue(client.shouldOverrideUrlLoading(webView, BATTLE + "&m=viewAnimation"));
		assertFalse(client.shouldOverrideUrlLoading(webView, BATTLE + "&m=viewClear"));
		assertTrue(client.shouldOverrideUrlLoading(webView, BATTLE + "&m=viewClear"));
		client.onPageFinished(webView, BATTLE + "&m=viewClear");
		UniWebViewClient.battleIsNow = false;
		client.onPageFinished(webView, BATTLE + "&m=viewClear");
		assertEquals(Arrays.asList("NativePlayer.WinManager: true", "NativePlayer.SceneManager: true"), unity());
		dialog.onLoadNextPageURL();
		assertEquals(BATTLE + "&m=viewClear", loaded());
	}

	@Test
	public void battleResultPageOfTheQuestIsReadBack() {
		// The result page asks for mode 1 with no space after the comma, and questTypeName is
		// cleared.
		AndroidPlugin.questTypeName = "normal";
		client.onPageFinished(webView, BATTLE + "&m=result");
		assertEquals("javascript:window.android.jsonTrim(document.documentElement.outerHTML,1);", loaded());
		assertEquals("", AndroidPlugin.questTypeName);
	}

	@Test
	public void battlePageWithoutJsonMarkersShowsTheError() {
		((UniWebViewClient) client).jsonTrim("<html><head></head><body>no battle</body></html>", 1);
		assertEquals("通信失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
