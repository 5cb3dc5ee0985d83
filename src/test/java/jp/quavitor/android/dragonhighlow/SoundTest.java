/*
 * Checks that sound switches sent from pages are saved in the "se_and_bgm" preferences and passed
 * on to Unity. Calls within one test build on each other, since saved values persist between them.
 */
package jp.quavitor.android.dragonhighlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.junit.Test;

/** Sound settings from the pages, and sound effects. */
public class SoundTest extends GameHost {

	/**
	 * Routes the URL through the web view client, then reads both saved ints back as one string;
	 * -1 means that key was never written.
	 */
	private String play(String url) {
		client.shouldOverrideUrlLoading(webView, url);
		SharedPreferences sound = controller.get().getSharedPreferences("se_and_bgm", Context.MODE_PRIVATE);
		return "bgm " + sound.getInt("bgm", -1) + ", se " + sound.getInt("se", -1);
	}

	@Test
	public void urlEndingInMusicAndEffectSavesBoth() {
		String page = "http://game.example/creative/coding/config";
		// The effect flag is expected to be saved inverted (bg_effect=0 gives se 1), while the
		// music flag is saved as sent.
		assertEquals("bgm 0, se 1", play(page + "&bg_music=0&bg_effect=0"));
		assertEquals("bgm 1, se 0", play(page + "&bg_music=1&bg_effect=1"));
		assertEquals(Arrays.asList("NativePlayer.BGMAudioPlayer: 0", "NativePlayer.BGMAudioPlayer: 1"), unity());
	}

	@Test
	public void soundApiSavesAndSendsAsEachFormSays() {
		assertEquals("bgm 3, se -1", play("app-api://sound?bgm_stop=0&bgm_type=3&request_stop=1"));
		assertEquals("bgm 0, se -1", play("app-api://sound?bgm_stop=1&bgm_type=3&request_stop=1"));
		assertEquals("bgm 0, se -1", play("app-api://sound?bgm_stop=0&request_stop=1"));
		assertEquals("bgm 0, se 1", play("app-api://sound?se_stop=1&request_stop=1"));
		// Expected: one BGM message for each call that carries bgm_stop (3, then 1, then 0), and
		// none for the se_stop call.
		assertEquals(Arrays.asList("NativePlayer.BGMAudioPlayer: 3", "NativePlayer.BGMAudioPlayer: 1",
				"NativePlayer.BGMAudioPlayer: 0"), unity());
	}

	@Test
	public void soundEffectsPlayUnlessSwitchedOff() {
		play("app-api://audio?se_play=12&");
		play("app-api://audio?se_play=0&");
		play("app-api://sound?se_stop=1&request_stop=1");
		play("app-api://audio?se_play=12&");
		// The second message comes from the se_play=0 call; after se_stop=1, the last se_play=12
		// sends nothing.
		assertEquals(Arrays.asList("NativePlayer.SEAudioPlayer: 12", "NativePlayer.SEAudioPlayer: 49"), unity());
		assertTrue(client.shouldOverrideUrlLoading(webView, "app-api://audio?se_play=12&"));
	}
}
