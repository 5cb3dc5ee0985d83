/*
 * Routes each URL the game's WebView is about to load to a native action and returns a flag that
 * the caller receives. handlerUrlChange first runs three independent checks: a metaps hook, an APN
 * token rewrite and sound settings read from the URL tail. It then runs a quest-start check and
 * one else-if chain of app-api, game-page and share cases. It shares state by writing fields on
 * UniWebViewClient, some of them static, and reports to Unity through UnitySendMessage on the
 * NativePlayer object. BattleIsVisibillityHide separately shows or hides the WebView from the URL,
 * and its battlePlay flag arms the quest check.
 */
package jp.quavitor.android.dragonhighlow.webkit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quavitor.android.dragonhighlow.AndroidPlugin;
import jp.quavitor.android.dragonhighlow.names.ApplicationSettingNames;
import jp.quavitor.android.dragonhighlow.names.DebugLogger;
import jp.quavitor.android.dragonhighlow.service.AudioPreferenceController;
import jp.quavitor.android.dragonhighlow.service.InstallApplicationInformationService;

/**
 * Holds no fields: each method receives the dialog, client and WebView it acts on.
 */
public class UniWebViewClientMethods {
    ////-----------------------------------------------------------------------------
    ////   Constants
    ////-----------------------------------------------------------------------------
    public static final String TAG = "Java/UniWebViewClientMethods";

	//URLから正規表現のグループを取り出す
    public String getUrlParameter(String regxpattern , String url ,int index) {
    	// The pattern is compiled on each call; every caller passes a pattern anchored with ^ and
    	// $, so it matches the whole URL or nothing.
    	Matcher mMatcher = Pattern.compile(regxpattern).matcher(url);
    	if(mMatcher.find()){
    		// An index past the pattern's group count throws IndexOutOfBoundsException.
    		return mMatcher.group(index);
    	} else {
    		return null;
    	}
    }
	
	/**
	 * Activity用
	 */
	@SuppressLint("NewApi")
	public boolean handlerUrlChange(UniWebViewDialog uniDialog , UniWebViewClient uniClient , WebView mWebView ,  AudioPreferenceController audioPrefereController ,  String url , boolean apnTokenFlag , boolean battlePlay) {
		DebugLogger.Loger( 0 , TAG , "shouldUrl : "+url);
		// Stays true unless the result-screen, game-page or external-menu branch changes it.
		boolean responseFlag = true;
		// Only the mail, share and open_url branches set this; it is started once at the end.
		Intent intent = null;
		
		if (url.indexOf("metapsDestroy") != -1) {
			AndroidPlugin.plugins.metapsDestroy();
		}
		
		//APNトークンを含むURLを検知し、安定して登録させられるようにするための処理
		if (url.indexOf("&uuid=") != -1 && url.indexOf("&apn_token=") != -1 && !apnTokenFlag) {
        	mWebView.stopLoading();
			// The registration id is spliced in right after the key, so '&apn_token=' becomes
			// '&apn_token=' followed by the id.
			url = url.replace( "apn_token=" , "apn_token="+AndroidPlugin.GCMRegistration() );
			DebugLogger.Loger( 2 , TAG , "GCMRegistration: "+url );
			mWebView.loadUrl(url);
			CookieManager cookieManager = CookieManager.getInstance();
	    final String COOKIES = cookieManager.getCookie( ApplicationSettingNames.DOMAIN[2]);
	    // getCookie can return null when nothing is stored for that domain, and the empty array
	    // then makes the loop run zero times.
	    final String[] COOKIE = COOKIES == null ? new String[0] : COOKIES.split(";"); 
		for (String cookie:COOKIE) {
		       DebugLogger.Loger( 0 , TAG , "COOKIE : "+cookie);
		}
			//URLロード最中は次のURLロードの処理をさせない
			uniClient.apnTokenFlag = true;
        }
        //効果音・アンサンブル機能
        if ( url.indexOf("&bg_music=") != -1 && url.indexOf("&bg_effect=") != -1) {
			int url_length = url.length();
			int bg_length = "&bg_effect=0".length();
			String bg_music;
			String bg_effect;
			//URL末尾の1文字ずつをbg_musicとbg_effectの値として取り出す
			bg_music = url.substring( ( url_length - bg_length -1 ) , (url_length - bg_length ) );
			bg_effect = url.substring( ( url_length - 1 ) , ( url_length ) );
			DebugLogger.Loger( 1 , TAG , "bg_effect: " + bg_effect + " / bg_music: " + bg_music );
			DebugLogger.Loger( 1 , TAG , "SE : " +  audioPrefereController.getSEAudioPlayer() + " / BGM : " + audioPrefereController.getBGMAudioPlayer() );
			// Only '0' or '1' is applied, and the SE value is inverted: 0 stores 1 and 1 stores 0.
			// Any other value stores nothing, but the current BGM value is still sent below.
			if( bg_effect.equals("0") || bg_effect.equals("1") ){
				if( Integer.parseInt(bg_effect) == 0 ){
					audioPrefereController.setSEAudioPlayer(1); 
				}else{
					audioPrefereController.setSEAudioPlayer(0);
 				}
				// Throws NumberFormatException if the character before '&bg_effect' is not a
				// digit.
				audioPrefereController.setBGMAudioPlayer(Integer.parseInt(bg_music));
			}
			UnityPlayer.UnitySendMessage( "NativePlayer", "BGMAudioPlayer", "" + audioPrefereController.getBGMAudioPlayer());
			DebugLogger.Loger( 1 , TAG , "SE : " +  audioPrefereController.getSEAudioPlayer() + " / BGM : " + audioPrefereController.getBGMAudioPlayer() );
        }
        
				
        //バトル開始
        if( battlePlay && url.indexOf( ApplicationSettingNames.URL_BASE[2]+"?d=quest" ) != -1 &&  ( url.indexOf( "c=normal" ) != -1 ||  url.indexOf( "c=special" ) != -1 ||  url.indexOf( "c=event" ) != -1 )) {	
			DebugLogger.Loger( 1 , TAG , "Start Loading URL: " + url );
			// Resets the battle, hides the WebView and shows the dialog. Clearing battlePlay
			// afterwards keeps later quest URLs from repeating this until another battle start
			// sets it.
			uniClient.ResetBattle();
			uniClient.setWebViewVisibility( mWebView , false );
        	uniDialog.setShow( true );
			//該当URLを読み込んだら直後で画面非表示にします
			uniClient.battlePlay = false;
		}
        
      //ゲームクリア時の画面に遷移
        if (url.indexOf("c=tutorial") == -1 && (url.indexOf("&m=viewClear") != -1 || url.indexOf("&m=viewAnimation") != -1)) {
        	DebugLogger.Loger( 0 , TAG , "Battle End !! "+url);
			//次に進むURLを保存しておく
			uniDialog.setNextPageURL( url );
        	//結果画面の表示状態を切り替え、それを戻り値にする
			if (url.indexOf("&m=viewAnimation") != -1) {
				uniClient.game_result_view = true;
			} else if (uniClient.game_result_view) {
				if (url.indexOf("&m=viewClear") != -1 ) {
					uniClient.game_result_view = false;
				} else {
					uniClient.game_result_view = true;
				}
			} else {
				uniClient.game_result_view = true;
			}
			// The toggled flag becomes the return value for result screens.
			responseFlag = uniClient.game_result_view;
        }
        //ショップを閉じる
        else if (url.indexOf("app-api://window_close") != -1){
			DebugLogger.Loger( 0 , TAG , "Battle is Shop Now !!");
			// Static, so clearing it affects every client.
			UniWebViewClient.continueBillingFlag = false;
			UnityPlayer.UnitySendMessage( "NativePlayer" , "ShopClose" , url);
			uniDialog.BackgroundBlack();
        }
        //ゲーム中のURL判定は行わない
        else if (url.startsWith(ApplicationSettingNames.URL_BASE[2]) || url.startsWith(ApplicationSettingNames.SSL_URL[2])) {
			DebugLogger.Loger( 0 , TAG , "should_index.php : "+url);
			UnityPlayer.UnitySendMessage( "NativePlayer" , "GetLoadURL" , url );
			responseFlag = false;
        }
        //外部メニューはそのまま読み込ませる
        else if (url.indexOf("http://game.example/creative/coding/") != -1 ) {
        	DebugLogger.Loger( 0 , TAG , "shouldUrl "+"EXTRA_MENU" + url);
			responseFlag = false;
        }
        //サウンド再生停止
        else if (url.indexOf("app-api://sound?") != -1 ) {
			DebugLogger.Loger( 1 , TAG , "app-api/sound or audio : " + url );
			//点オンフォンBGMへ
			if( url.indexOf("bgm_stop") != -1 && url.indexOf("bgm_type") != -1 ){
				// With 'bgm_stop=0&bgm_type=2&request_stop=1', group 1 is '0' and group 2 is '2'.
				String regex = "^app-api://sound\\?bgm_stop=(.*)\\&bgm_type=(.*)\\&request_stop=(.*)$";
				String bgm_stop = getUrlParameter( regex , url ,1);
				DebugLogger.Loger( 2 , TAG , "bgm_stop : "+bgm_stop );
				// A URL that does not match returns null, and parseInt then throws
				// NumberFormatException, as it also does for a non-numeric value.
				int _stop = Integer.parseInt(bgm_stop);
				//音をとめない
				if ( _stop == 0 ) {
					//BGMの種類を取得して保存
					String bgm_type = getUrlParameter( regex , url ,2);
					DebugLogger.Loger( 2 , TAG , "bgm_type : "+ bgm_type );
					audioPrefereController.setBGMAudioPlayer(Integer.parseInt( bgm_type ) );
					UnityPlayer.UnitySendMessage( "NativePlayer" , "BGMAudioPlayer",  bgm_type );
				//音を止める
				 } else {
					audioPrefereController.setBGMAudioPlayer(0);
					// Any non-zero stop value stores 0 but sends the raw stop value to Unity.
					UnityPlayer.UnitySendMessage( "NativePlayer" , "BGMAudioPlayer",  bgm_stop );
				 }		

			//音を最初から止めている場合(ファーストビュー時)。BGMを停止状態にする
			} else if(url.indexOf("?bgm_stop") != -1){
				String regex = "^app-api://sound\\?bgm_stop=(.*)\\&request_stop=(.*)$";
				String bgm_stop = getUrlParameter( regex , url ,1);
				DebugLogger.Loger( 2 , TAG , "bgm_stop : "+bgm_stop );
				//BGMを止める
				audioPrefereController.setBGMAudioPlayer(0);
				UnityPlayer.UnitySendMessage( "NativePlayer" , "BGMAudioPlayer", "0" );
			//SEの再生設定を保存
			} else if(url.indexOf("?se_stop") != -1){
				String regex = "^app-api://sound\\?se_stop=(.*)\\&request_stop=(.*)$";
				String se_stop = getUrlParameter( regex , url ,1);
				DebugLogger.Loger( 2 , TAG , "se_stop : "+se_stop );
				// A stored 1 means SE off, which is the value the audio branch below checks.
				audioPrefereController.setSEAudioPlayer(Integer.parseInt(se_stop) );
			}
			// Every sound URL returns true, including one that matches none of the three shapes.
			responseFlag = true;
        } 
        //SE再生
        else if (url.indexOf("app-api://audio?") != -1 ) {
			//SEがOFFに設定されていなければ再生する
			if ( 1 != audioPrefereController.getSEAudioPlayer()) {
				// Requires a trailing '&'; without it se_id is null.
				String regex = "^app-api://audio\\?se_play=(.*)\\&$";
				String se_id = getUrlParameter(regex  , url ,1);
				//SEをナシにする( キャンセル選択/次へをクリック)
				if ( url.indexOf("se_play=0&") != -1) {
					// An ID of 0 is sent as '49' instead.
					se_id = "49";
				
				}
				UnityPlayer.UnitySendMessage( "NativePlayer" , "SEAudioPlayer" ,  se_id);
			}
			responseFlag = true;
		}
		//メール
		else if (url.indexOf("mailto:") == 0) {
		    mWebView.stopLoading();
			// This branch and the share and open_url branches below stop the load and only build
			// the Intent, which is launched after the chain.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			responseFlag = true;
		}
		//Twitterへの投稿
		else if (url.indexOf("https://twitter.com/intent/tweet") == 0) {
		    mWebView.stopLoading();
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			responseFlag = true;
		}
		//ラインへの投稿
		else if (url.indexOf("http://line.me/R/msg/text/?") == 0) {
		    mWebView.stopLoading();
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			responseFlag = true;
		}
		//外部リンクを開く(appAPI)
		else if (url.indexOf("app-api://open_url") == 0) {
	    	mWebView.stopLoading();
		    // The payload is matched by regex rather than parsed: open_url({"url":"X"}) opens X.
		    // With no match, intent stays null and nothing is launched.
		    final  String regex = "^app-api://open_url\\(\\{\"url\":\"(.*)\"\\}\\)$";
	    	String decodeJson = getUrlParameter( regex ,url ,1);	    
			DebugLogger.Loger( 0 , TAG , decodeJson);
			if(decodeJson != null){
			    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodeJson));
			}
			responseFlag = true;
		}
		//インストール済みアプリで動作変更(appAPI)
		else if (url.indexOf("app-api://check_exist_app") == 0) {
	    	mWebView.stopLoading();
			final  String regex = "^app-api://check_exist_app\\(\\{(.*)\\}\\)$";
	    	final String decodeJson = getUrlParameter( regex ,url ,1);
			if(decodeJson != null){
				// Group 1 is the text inside the braces, and the chosen success or failure URL is
				// loaded in this same WebView.
				String forwardURL = checkInstallApplication( uniDialog , decodeJson );
				if( forwardURL != null){
					mWebView.loadUrl(forwardURL);
				}
			}
			responseFlag = true;
        }
		//csrfキーの取得
        else if (url.indexOf("app-api://set_csrf") == 0) {
			DebugLogger.Loger( 2 , TAG , url);
			// Goes into a static field shared by all clients; without the exact prefix, the whole
			// URL is stored unchanged.
			UniWebViewClient.csrf_test_name = url.replace("app-api://set_csrf?key=", "");
			DebugLogger.Loger( 2 , TAG , UniWebViewClient.csrf_test_name );
			responseFlag = true;
        }
      //googleplay決済ONLINE処理(appAPI)
		else if (url.indexOf("app-api://purchase") == 0) {
	    	mWebView.stopLoading();
			// Group 1 (value) goes to the purchase call. Group 2, a URL-encoded script, is decoded
			// into js_code first, so it is in place before the purchase starts.
			final  String regex = "^app-api://purchase\\(\\{\"value\":\"(.*)\",\"js\":\"(.*)\"\\}\\)$";
	    	final String decodeJson = getUrlParameter( regex ,url ,1);
			final String decodeJson_JS = getUrlParameter( regex ,url ,2);
			this.setJsCode(uniClient, decodeJson_JS);
			DebugLogger.Loger( 0 , TAG , ""+"app-api://check_exist_app"+url);
			DebugLogger.Loger( 0 , TAG , ""+"app-api://check_exist_app"+regex);
			DebugLogger.Loger( 0 , TAG , ""+"app-api://check_exist_app"+decodeJson);
			AndroidPlugin.plugins.onRubyPurchase(decodeJson);
			
			responseFlag = true;
		}
		//googleplay決済OFFLINE処理(appAPI)
		else if (url.indexOf("app-api://rubyPurchase_error") == 0) {
	    	mWebView.stopLoading();
			final  String regex = "^app-api://rubyPurchase_error\\(\\{\"purchaseToken\":\"(.*)\"\\}\\)$";
			// Null when the URL does not match, and that null is passed on.
			final String decodeJson = getUrlParameter( regex ,url ,1);
			DebugLogger.Loger( 2 , TAG , "rubyPurchase_error："+url);
			DebugLogger.Loger( 1 , TAG , "rubyPurchase_error："+regex);
			DebugLogger.Loger( 0 , TAG , "rubyPurchase_error："+decodeJson);
			AndroidPlugin.residualConsumePurchase(decodeJson);

			
			responseFlag = true;
		}
		//エラーダイアログを表示する(appAPI)
		else if (url.indexOf( "app-api://show_alert" ) == 0) {
			//背景を暗転にする
			uniDialog.BackgroundBlack();
			uniDialog.ErrorDialogManneger();
			responseFlag = true;
		}
		if(intent != null){
			// The branches that set intent exclude each other, so at most one activity is started,
			// using the dialog's context.
			uniDialog.getContext().startActivity(intent);
		}
		return responseFlag;
	}
        
    
    /**
     * 可視状態の変更
     * @param url
     */
    public void BattleIsVisibillityHide( UniWebViewDialog uniDialog ,UniWebViewClient uniClient , WebView mWebView , String url ) {
    	
    	//バトルをクリアした後の画面の場合
        if (url.indexOf("&m=viewClear") != -1 || url.indexOf("&m=viewAnimation") != -1) {
        	//バトル画面を非表示にします
        	DebugLogger.Loger( 1 , TAG , "BATTLE_CLEAR : " + url);
			uniClient.setWebViewVisibility( mWebView , false );
			// Returns early so that result screens are never shown.
			return;
        }
        //バトルがないショップ
        else if (url.indexOf("&m=shopBattle") != -1) {
			DebugLogger.Loger( 0 , TAG , "IsVisibillityHide() : shopBattle");
        	// Placed ahead of the battle-start test, so shopBattle URLs are hidden even if they
        	// also hold a start marker.
        	uniDialog.setUniWebViewColor();
			uniClient.setWebViewVisibility( mWebView , false );
        }
		//バトルのロードの開始URLを許可します
        //shopBattleが入っているものをはじいた後に判定する
        else if ((url.indexOf("c=tutorial&m=winBattle&battle=") == -1)&& (url.indexOf("tutorial&m=battle") != -1 || url.indexOf("battle2&helper_user_id=") != -1 || url.indexOf("&m=restart") != -1 || url.indexOf("&m=start") != -1)) {
			// Shows the WebView, sets battlePlay (which arms the quest check in handlerUrlChange)
			// and sets the static battleIsNow.
			DebugLogger.Loger( 0 , TAG , "IsVisibillityHide() : View.GONE");
			//画面を表示します
			uniClient.battlePlay = true;
			UniWebViewClient.battleIsNow = true;
			uniClient.setWebViewVisibility( mWebView , true );
		}
		//about:blankは表示します
        else if (url.indexOf("about:blank") != -1) {
			DebugLogger.Loger( 0 , TAG , "IsVisibillityHide() : about:blank");
			uniClient.setWebViewVisibility( mWebView , true );
		}
		//それ以外は非表示にします
		else {
			DebugLogger.Loger( 0 , TAG , "IsVisibillityHide() else : "+url);
			// Any URL not matched above ends hidden.
			uniClient.setWebViewVisibility( mWebView , false );
		}
    }
    
    /**
	 * JSデコード用
	 */
    private void setJsCode(UniWebViewClient uniClient , String js_code){
    	DebugLogger.Loger( 0 , TAG , "Decode : " +js_code);
		try {
			// Converts '+' to a space and %XX sequences to UTF-8 characters. If decoding fails,
			// js_code keeps its previous value.
			uniClient.js_code = URLDecoder.decode( js_code , "UTF-8");
			DebugLogger.Loger( 0 , TAG , "Decode : " +uniClient.js_code);
		} catch (UnsupportedEncodingException e) {
			DebugLogger.Loger( 0 , TAG , "Decode=====ERROR=====" +e);
		}
    }
    
    /**
     * 指定アプリがインストール済みかどうかで遷移先のURLを判定
     * */
    public String checkInstallApplication( UniWebViewDialog uniDialog , String data ){
    	//要はjson.parsr的なもの
    	String[] split_data0 = data.split( "," );
    	// A comma inside a value cuts that value short, a piece without exactly one '":"'
    	// separator is skipped, and a repeated key overwrites the earlier one.
    	// '"package_name":"a.b","success_url":"s","failure_url":"f"' yields three entries.
    	Map<String, String> jsonData= new HashMap<String, String>();
    	for(String s : split_data0) {
    		String[] split_data1 = s.split( "\":\"" );
    		if(split_data1.length == 2) {
            	jsonData.put( split_data1[ 0 ].replaceAll( "\"" , "" ) , split_data1[ 1 ].replaceAll( "\"" , "" ) );
    		}
    	}
    	//jsonが憶測から外れていた場合のエラー処理
    	if(jsonData.containsKey( "package_name" ) && jsonData.containsKey( "success_url" ) && jsonData.containsKey( "failure_url" )){
    		// All three keys are required; otherwise it returns null and the WebView is not
    		// redirected.
    		if( InstallApplicationInformationService.checkInstalledApplication( uniDialog.getContext() , jsonData.get("package_name"))){
    			return  jsonData.get("success_url");
    		}else{
    			return jsonData.get("failure_url");
    		}
    	}
    	return null;
    }

}
