/*
 * Follows page loads in the game's WebView and passes them to Unity. onLoadResource reports each
 * resource URL under the game's two base addresses and hides the view on menu and error pages.
 * onPageFinished shows the view again, then on battle, tutorial and purchase pages injects
 * JavaScript that calls jsonTrim with the page HTML and a status code. jsonTrim strips the HTML
 * wrapper and either sends battle JSON to Unity in pieces or handles a purchase verification
 * answer. The view, dialog, current URL, battle and billing flags and csrf token are static, so
 * the last client built replaces them for all instances.
 */
package jp.quavitor.android.dragonhighlow.webkit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.util.regex.Pattern;

import jp.quavitor.android.dragonhighlow.AndroidPlugin;
import jp.quavitor.android.dragonhighlow.billing.PurchaseSecurity;
import jp.quavitor.android.dragonhighlow.names.ApplicationSettingNames;
import jp.quavitor.android.dragonhighlow.names.DebugLogger;
import jp.quavitor.android.dragonhighlow.service.AudioPreferenceController;

import org.json.JSONException;
import org.json.JSONObject;

public class UniWebViewClient extends WebViewClient {

	private static final String TAG = "Java/UniWebViewClient";

	/**
	 * Static, so each new client replaces the view and dialog used by every instance.
	 */
	private static UniWebView uniWebView = null;
	private static UniWebViewDialog uniWebViewDialog = null;
	
	public static String currentUrl = "";

	public static boolean battleIsNow = false;
	public static boolean continueBillingFlag = false;
	
	/**
	 * True means onLoadResource has hidden the view (GONE), and the next onPageFinished must make
	 * it visible and show the dialog.
	 */
	private static boolean isVisibile=false;
	
	private static AudioPreferenceController audioPrefereController = null;
	
	public static String csrf_test_name="";
	
	private UniWebViewClientMethods methods = new UniWebViewClientMethods();
	
	public boolean game_result_view = false;
	/**
	 * Once the shop main page finishes with purchaseFlag set, it is injected as "window." +
	 * js_code. In the continue-billing path, jsonTrim instead cuts it down to the argument of
	 * jQuery.verifyResult(...) and sends that to Unity.
	 */
	public String js_code= "";
	
	/**
	 * Result of LocalJsonOutput in postJsonBattleData; when true, a finished clear page resets the
	 * battle instead of trimming again.
	 */
	private boolean versionFlag = false;
	
	public boolean battlePlay = false;
	public boolean apnTokenFlag=false;
	
	public UniWebViewClient(UniWebViewDialog uniDai,UniWebView uniWeb){
		uniWebView = uniWeb;
		uniWebViewDialog = uniDai;
		// Exposes this object as window.android, which is how the injected javascript: URLs reach
		// jsonTrim.
		uniWebView.addJavascriptInterface(this,"android");
		
		audioPrefereController = AudioPreferenceController.getInstance(uniDai.getContext());
	}

	public static boolean IsBattle(){
		return battleIsNow;
	}

	public void ResetBattle(){
		DebugLogger.Loger(2, TAG,"_ResetBattle_");
		AndroidPlugin.LocalJsonDelete();
		versionFlag=false;
	}
		
	@SuppressLint("NewApi")
	@Override
	public void onLoadResource(WebView view, String url) {

		// Only URLs under the two game base addresses reach Unity; app-api: and every other URL is
		// just logged.
		if(url.startsWith(ApplicationSettingNames.URL_BASE[2]) || url.startsWith(ApplicationSettingNames.SSL_URL[2])){

			DebugLogger.Loger(0, TAG, "_____http:// : " + url);
			
			UnityPlayer.UnitySendMessage("NativePlayer", "GetLoadURL", url);

			// Menu pages: c=main, normal, special or event, with no m= or with m=selectType,
			// freeTop or premiumTop, and only outside battle. E.g. "...&c=main" hides the view,
			// while "...&c=main&m=detail" does not.
			if((url.indexOf("&c=main") != -1 || url.indexOf("c=normal") != -1 || url.indexOf("c=special") != -1 || url.indexOf("c=event") != -1 ) && (url.indexOf("&m=") == -1 || url.indexOf("&m=selectType") != -1 || url.indexOf("&m=freeTop") != -1 || url.indexOf("&m=premiumTop") != -1) && !battleIsNow){

				//HTTPエラー処理
				uniWebViewDialog.httpController(true);

				DebugLogger.Loger(0, TAG, "(View.GONE)");
				isVisibile=true;
				setWebViewVisibility(view,isVisibile);
				uniWebViewDialog.hide();
			}
			if(url.indexOf("index.php?c=error") != -1){
				isVisibile=true;
				setWebViewVisibility(view,isVisibile);
				uniWebViewDialog.hide();
			}
		}else if(url.startsWith("app-api://audio?")||url.startsWith("app-api:")){

			DebugLogger.Loger(0, TAG, "_____app-api : " + url);

		}else{

			DebugLogger.Loger(0, TAG, "_____その他 : " + url);

		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon){
		
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		DebugLogger.Loger(0, TAG, "shouldOverrideUrlLoading: " + url);
		
		//音声対応のURL処理
		if(methods.handlerUrlChange(uniWebViewDialog,this,view,audioPrefereController,url,apnTokenFlag,battlePlay)){
			
			currentUrl = url;
			return true;
		}else{
			
			return false;
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Undoes the hiding from onLoadResource, since false maps to VISIBLE.
		if(isVisibile){
			DebugLogger.Loger(0, TAG, "(View.VISIBLE)");
			isVisibile=false;
			setWebViewVisibility(view,isVisibile);
			uniWebViewDialog.show();

			AndroidPlugin.plugins.metapsDestroy();
		}
		
		methods.BattleIsVisibillityHide(uniWebViewDialog,this,view,url);
		
		if(url.indexOf("tutorial&m=battle") != -1 || url.indexOf("battle2&helper_user_id=") != -1){
			DebugLogger.Loger(0, TAG,"Tutorial_json_javascript" + url);
			// Status 0 tells jsonTrim the body is plain battle JSON inside bare html/body tags.
			uniWebViewDialog.loadUrl("javascript:window.android.jsonTrim(document.documentElement.outerHTML, 0);");
		}

		if (url.indexOf("&m=restart") != -1 || url.indexOf("&m=start") != -1) {
			DebugLogger.Loger(0, TAG,"Battle_json_javascript" + url);
			// Status 1: the body may be wrapped in a pre element or placed between __JSON_START__
			// and __JSON_END__ markers.
			uniWebViewDialog.loadUrl("javascript:window.android.jsonTrim(document.documentElement.outerHTML, 1);");
			AndroidPlugin.CheckBattleData();
		}

		if (url.indexOf("&m=viewClear") != -1 || url.indexOf("&m=viewAnimation") != -1) {
			DebugLogger.Loger(2, TAG, url);
			setBattleEndNextScene();
		}
		
		// The URL must contain the base URL, then "?d=battle&c=", then the stored quest type.
		if(AndroidPlugin.questTypeName != ""){
			if(url.indexOf(ApplicationSettingNames.URL_BASE[2] + "?d=battle&c=" + AndroidPlugin.questTypeName) != -1){
				DebugLogger.Loger(1, TAG, "AndroidPlugin.questTypeName : " + AndroidPlugin.questTypeName);
				DebugLogger.Loger(1, TAG,"WebViewPost_json_javascript" + url);
				// A clear or animation page after LocalJsonOutput returned true resets local
				// battle data and clears the queued URL and quest type. It then reloads the page
				// hidden and marks the dialog to be shown.
				if((url.indexOf("&m=viewClear") != -1 || url.indexOf("&m=viewAnimation") != -1) && versionFlag){
					ResetBattle();
					AndroidPlugin.questTypeName = "";
					uniWebView.nextUrlInit();
					view.loadUrl(url);
					setWebViewVisibility(view,false);
					uniWebViewDialog.setShow(true);
				}else{
					DebugLogger.Loger(1, TAG,"WebViewPost：jsonTrim");

					String nextUrl = uniWebView.getNextUrl();

					DebugLogger.Loger(1, TAG,nextUrl);

					// If the queued URL is not a clear page, the current page's battle JSON is
					// trimmed and the quest type cleared; if it is, Unity is told the battle
					// ended.
					if(nextUrl.indexOf("&m=viewClear") == -1 && nextUrl.indexOf("&m=viewAnimation") == -1){
						uniWebViewDialog.loadUrl("javascript:window.android.jsonTrim(document.documentElement.outerHTML,1);");
						AndroidPlugin.questTypeName = "";
					}
					if(nextUrl.indexOf("&m=viewClear") != -1 || nextUrl.indexOf("&m=viewAnimation") != -1){
						DebugLogger.Loger(2, TAG, nextUrl);
						setBattleEndNextScene();
					}

				}
			}
		}
		
		if(url.indexOf(ApplicationSettingNames.PURCHASE_VERIFY_URL[2]) != -1 && PurchaseSecurity.purchaseFlag){

			DebugLogger.Loger(0, TAG, "PURCHASE_VERIFY_URL : " + url);
			uniWebViewDialog.loadUrl("javascript:window.android.jsonTrim(document.documentElement.outerHTML,2);");
			
		}
		if(url.indexOf(ApplicationSettingNames.SHOP_MAIN_URL[2]) != -1 && PurchaseSecurity.purchaseFlag){
			
			DebugLogger.Loger(0, TAG, "SHOP_MAIN_URL : " + url + " / loadUrl : javascript:window." + js_code);
			// The stored script runs once; clearing js_code and purchaseFlag stops a later shop
			// visit from running it again.
			uniWebViewDialog.loadUrl("javascript:window." + js_code);           
			js_code = "";
			PurchaseSecurity.purchaseFlag = false;
		}
		
		DebugLogger.Loger(0, TAG, "Java_onPageFinished : " + url);

		currentUrl = url;

	}
	
	/**
	 * Reached from page JavaScript through window.android, not on the UI thread; status comes from
	 * the script onPageFinished injected.
	 */
	@JavascriptInterface
	public void jsonTrim(String json,int status){

		DebugLogger.Loger(0, TAG,"jsonTrim / json = " + json);
		DebugLogger.Loger(0, TAG,"jsonTrim / status = " + status);

		// An empty document such as about:blank is ignored.
		if (json.indexOf("<html><head></head><body></body></html>") == -1 ) {

			if (json.indexOf("<h2>エラーが発生しました。</h2>") != -1) {
				uniWebViewDialog.BackgroundBlack();
				uniWebViewDialog.LoadError();
			} else {

				// Goes on when the HTML has no "meta" and lacks "utf" or "UTF", or when it
				// contains "JSON_START" anywhere.
				if ((json.indexOf("meta") == -1 && (json.indexOf("utf") == -1 || json.indexOf("UTF") == -1)) || json.indexOf("JSON_START") != -1) {

		            DebugLogger.Loger(0, "Java_Json_Start", json);

					String _json="";

					switch(status){

					case 0:

						// removeString compiles its second argument as a regex; these tags hold no
						// metacharacters, so they are removed as written.
						_json = removeString(json,"<html><head></head><body>");
						_json = removeString(_json,"</body></html>");

						//送信
						postJsonBattleData(_json);     

						break;

					case 1:

						if(json.indexOf("style=\"word-wrap") != -1){

							_json = removeString(json,"<html><head></head><body><pre style=\"word-wrap: break-word; white-space: pre-wrap;\">");
							_json = removeString(_json,"</pre></body></html>");

						}else{
							// Line breaks are removed before the markers are searched for.
							json = json.replaceAll("\n","");
							json = json.replaceAll("\r", "");
							json = json.replaceAll("\r\n", "");

							String Json_Start = "__JSON_START__";
							String Json_End = "__JSON_END__";
							// Example: "x__JSON_START__{\"a\":1}__JSON_END__y" gives start 1 and
							// end 22, so the substring from 15 to 22 is {"a":1}.
							int JsonStartNum = json.indexOf(Json_Start);
							int JsonEndNum = json.indexOf(Json_End);
							
							// Without both markers the whole page goes on, fails as JSON and shows the error.
							_json = (JsonStartNum == -1 || JsonEndNum < JsonStartNum) ? json : json.substring(JsonStartNum + Json_Start.length(), JsonEndNum); 

						}

						//jsonの送信
						postJsonBattleData(_json);
						break;

					case 2:
						
						// If continueBillingFlag is not set, the shop main page opens and
						// onPageFinished runs js_code there; if it is set, the verify result goes
						// to Unity.
						if(json.indexOf("YES") != -1){
							
							if (!continueBillingFlag){

								DebugLogger.Loger(0, TAG, "Yes : " + json);
								uniWebViewDialog.loadUrl(ApplicationSettingNames.SHOP_MAIN_URL[2]);

							}else{
								
								DebugLogger.Loger(0, TAG, "ContinueBillingEnd : YES");
								
								String _defPattern="^jQuery.verifyResult\\((.*)\\);$";
								// Group 1 of the pattern is the argument text, e.g.
								// jQuery.verifyResult({"ok":1}); gives {"ok":1}.
								js_code = methods.getUrlParameter(_defPattern,js_code,1);

								DebugLogger.Loger(0, TAG, "SHOP_MAIN_URL : " + js_code);
								UnityPlayer.UnitySendMessage("NativePlayer", "ContinueBillingEnd", js_code);
								js_code = "";
								PurchaseSecurity.purchaseFlag = false;
								continueBillingFlag = false;
								
							}
							
						}else{

							DebugLogger.Loger(0, TAG, "NO=====ERROR===== " + json);
							uniWebViewDialog.BackgroundBlack();
							uniWebViewDialog.LoadError();

						}
						
					}
				}
			}

		}

	}
	
	/**
	 * True hides the view with GONE and false shows it.
	 */
	public void setWebViewVisibility(WebView view,boolean type){

		if(type){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Unity gets WinManager during a battle and SceneManager otherwise, both with "true".
	 */
	public void setBattleEndNextScene() {
		DebugLogger.Loger(2, TAG, "_______BATTLE_CLEAR_______");

		if (battleIsNow) {

			DebugLogger.Loger(2, TAG, "WinManager()_battleIsNow：" + battleIsNow);

			UnityPlayer.UnitySendMessage("NativePlayer", "WinManager", "true");
			
		} else {

			DebugLogger.Loger(2, TAG, "SceneManager()_battleIsNow：" + battleIsNow);

			UnityPlayer.UnitySendMessage("NativePlayer", "SceneManager", "true");

		}
		

	}

	private void postJsonBattleData(String json){

		DebugLogger.Loger(0, TAG,"postJsonBattleData");

		// Unquoted null after ':', ',' or '[' and before ',', '}' or ']' becomes the string
		// "null", e.g. {"a":null} becomes {"a":"null"}; any ""null"" then collapses to "null".
		json = json.replaceAll("([:,\\[]\\s*)null(?=\\s*[,}\\]])", "$1\"null\"");
		json = json.replaceAll("\"\"null\"\"", "\"null\"");

		try {
            // Parsed only to check it; a JSONException shows the error dialog and nothing reaches
            // Unity.
            new JSONObject(json);
            versionFlag = AndroidPlugin.LocalJsonOutput(json);

            if(!versionFlag){
                JSONObject rootObject = new JSONObject(json);
                // getString throws when the key is missing, which also takes the error path.
                csrf_test_name = rootObject.getString("csrf_test_name");

                DebugLogger.Loger(1, "csrf_test_name", rootObject.getString("csrf_test_name"));
            }
		} catch (JSONException e) {
			uniWebViewDialog.BackgroundBlack();
			uniWebViewDialog.ErrorDialogManneger();
			return;
		}

		if (!versionFlag) {

			// バトルデータ送信 (1000文字ずつ分割)
			while (json.length() > 1000) {

				String json_sub = json.substring(0, 1000);
				json = json.substring(1000, json.length());

				DebugLogger.Loger(0, TAG,"postJsonBattleData：json_substring...");
				UnityPlayer.UnitySendMessage("NativePlayer", "GetBattleJson",json_sub);

			}

			DebugLogger.Loger(2, TAG,"postJsonBattleData：Java_sub_End");
			UnityPlayer.UnitySendMessage("NativePlayer", "GetBattleJson",json);

			UnityPlayer.UnitySendMessage("NativePlayer", "BattleJsonEnd","");

		}

		DebugLogger.Loger(1, TAG,"postJsonBattleData：END");

	}
	
	private String removeString(String strSrc, String strRemove) {
		 
		// strRemove is a regular expression, so any metacharacters in it would not match as plain
		// text.
		return Pattern.compile(strRemove).matcher(strSrc).replaceAll("");
	}
	
}
