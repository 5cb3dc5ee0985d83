/*
 * Sets up a WebView with JavaScript and DOM storage on, an application cache in the app's cache
 * directory, and no scrollbars or zoom controls where the API level allows, sized to fill a
 * FrameLayout parent. One pending URL is held in a static field that every instance shares.
 * nextPageURL stores it, onNextPageURL loads it and resets it to about:blank, and nextUrlInit
 * resets it without loading. The other methods load fixed pages taken from
 * ApplicationSettingNames.
 */
package jp.quavitor.android.dragonhighlow.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import jp.quavitor.android.dragonhighlow.names.ApplicationSettingNames;
import jp.quavitor.android.dragonhighlow.names.DebugLogger;

@SuppressLint("NewApi")
public class UniWebView extends WebView {
	private static final String LOG_TAG = "Java/UniWebView";

	/**
	 * Static, so all instances share one pending URL; "about:blank" means nothing is queued.
	 */
	private static String _nextUrl;
	public boolean layerTypeFlag = false;


	@SuppressLint("SetJavaScriptEnabled")
	public UniWebView(Context context) {
		super(context);

		WebSettings settings = getSettings();
		//JavaScript
		settings.setJavaScriptEnabled(true);
		//Local Storage
		settings.setDomStorageEnabled(true);
		//パスワード機能を不使用
		settings.setSavePassword(false);
		// 32 MB
		settings.setAppCacheMaxSize(32 * 1024 * 1024);
		// Built from the package name, e.g. package "a.b" gives "/data/data/a.b/cache".
		String appCachePath = "/data/data/" + context.getPackageName() + "/cache";
		settings.setAppCachePath(appCachePath);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// Resets the shared pending URL, so building a second view discards a URL queued through
		// the first.
		nextUrlInit();

		// Plugin Enable
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			settings.setPluginState(WebSettings.PluginState.ON);
		}
		// ズームコントロールを非表示
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}

		//ScrollBar
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		setVerticalScrollbarOverlay(true);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
				);
		setLayoutParams(layoutParams);

	}

	public void nextUrlInit(){
		_nextUrl = "about:blank";
	}

	/**
	 * Always sets a black background; on HONEYCOMB and later it also removes any layer and clears
	 * layerTypeFlag.
	 */
	public void updateTransparent(boolean isTransparent) {

			setBackgroundColor(Color.BLACK);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_NONE,null);
			layerTypeFlag = false;
		}

	}

	public void isBackgroundSetBlackColor(){
	}
	
	public void nextPageURL(String _url){

		DebugLogger.Loger(0, LOG_TAG, _url);

		_nextUrl = _url;

		DebugLogger.Loger(1, LOG_TAG,"nextPageURL_init : " + _nextUrl);

	}

	public String getNextUrl() {
		return _nextUrl;
	}
	
	/**
	 * Loads the queued URL, then clears it, so a second call without a new nextPageURL loads
	 * about:blank.
	 */
	public void onNextPageURL(){
		loadUrl(_nextUrl);
		_nextUrl= "about:blank";
	}

	public void urlInit(){
		DebugLogger.Loger(0, LOG_TAG, "URL INIT");
		loadUrl("about:blank");
	}
	
	/**
	 * The id is appended to the login URL as is, with no encoding.
	 */
	public void dragonHighLowLogIn(String _uuid) {
		loadUrl(ApplicationSettingNames.LOGIN_URL[2] + _uuid);
	}
	
	public void shopLogIn() {
		loadUrl(ApplicationSettingNames.SHOP_URL[2]);
	}
	
}
