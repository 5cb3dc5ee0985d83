/*
 * Hosts one web view in a full-screen, transparent dialog that sits over the Unity view, and
 * passes key events to a DialogListener. The constructor sets up cookies, builds the frame layout
 * and the web view, and then attaches them. The web view is kept in a static field, so every
 * instance and the static PostUrlWebView share the one created last. Loads are posted to the UI
 * thread. During a battle, while the HTTP flag is set, game URLs other than the login URL are
 * first probed by a separate HTTP client. A failing status or an exception turns the page black
 * and opens a non-cancelable error alert, whose OK button loads the error URL. goBackGround and
 * goForeGround work as a pair: they stop and later reload an interrupted load, and hide and reshow
 * the dialog and its alert, unless setShow(false) hid it.
 */
package jp.quavitor.android.dragonhighlow.webkit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavitor.android.dragonhighlow.AndroidPlugin;
import jp.quavitor.android.dragonhighlow.names.ApplicationSettingNames;
import jp.quavitor.android.dragonhighlow.names.DebugLogger;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UniWebViewDialog extends Dialog {
    private static final String TAG = "Java/UniWebViewDialog";
    private DialogListener _listener;
    private FrameLayout _content;
    /**
     * Static and replaced by each constructor, so after a second dialog is built, the first
     * dialog's methods act on the newer web view.
     */
    public static UniWebView _uniWebView;
    private AlertDialog _alertDialog;
    /**
     * Public list that starts with "uniwebview"; addUrlScheme and removeUrlScheme keep it free of
     * duplicates.
     */
    public ArrayList<String> schemes;
    private boolean _showSpinnerWhenLoading = false;
    /**
     * Set by the web client's page callbacks; goBackGround reads it to decide whether a load was
     * cut off.
     */
    private boolean _isLoading = false;
    private boolean _loadingInterrupted = false;
    private boolean _backButtonEnable = true;
    /**
     * True after setShow(false); it stops goForeGround from reshowing a dialog that was hidden on
     * purpose.
     */
    private boolean _manualHide = false;
    /**
     * Gates the request probe in shouldInterceptRequest; it is changed only through
     * httpController.
     */
    private boolean _httpFlag = false;
    /**
     * Pixel insets from the display edges, used by updateContentSize; all are 0 until changeSize,
     * so the window then fills the display.
     */
    private int _top, _left, _bottom, _right;
    /**
     * Static and rebuilt by each constructor; only the probe client in shouldInterceptRequest adds
     * it to its cookie store.
     */
    private static BasicClientCookie cookie = null;
    
    /**
     * Callbacks toward the caller; in this class only onDialogKeyDown is invoked directly.
     */
    public interface DialogListener {
    	void onPageStarted(UniWebViewDialog webViewDialog, String url);
    	void onPageFinished(UniWebViewDialog webViewDialog, String url);
    	void onReceivedError(UniWebViewDialog webViewDialog, int errorCode, String message, String URLStr);
        void onJavaScriptFinished(UniWebViewDialog webViewDialog, String result);
        boolean shouldOverrideUrlLoading(UniWebViewDialog webViewDialog, String url);
        void onDialogClose(UniWebViewDialog webViewDialog);
        void onDialogShouldCloseByBackButton(UniWebViewDialog webViewDialog);
        void onDialogKeyDown(UniWebViewDialog webViewDialog , int keyCode);
    }
    
    @SuppressLint("InlinedApi")
	public UniWebViewDialog(Context cxt, DialogListener listener) {
        super(cxt, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        
        _listener = listener;
        // Sync is started before any cookie is written, and sync() below flushes the new cookie to
        // storage.
        CookieSyncManager.getInstance().startSync();
        
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setCookie(ApplicationSettingNames.DOMAIN[2], "app_version=1.1.0;");
        CookieSyncManager.getInstance().sync();
        
        // Reads the domain's cookies back and splits them on ';' only so that each one can be
        // logged.
        String[] cookies = CookieManager.getInstance().getCookie(ApplicationSettingNames.DOMAIN[2]).split(";");
    	for (String cookie : cookies) {
        	DebugLogger.Loger(0,TAG,"COOKIE : "+cookie);
        }
    	
    	// UUIDのクッキーを作成
	    cookie = new BasicClientCookie("uuid", AndroidPlugin.UserUUID());
	    // The domain and the /index.php path limit which probe requests send the uuid cookie.
	    cookie.setDomain(ApplicationSettingNames.DOMAIN[2]);
	    cookie.setPath("/index.php");
	    
    	
		schemes = new ArrayList<String>();
        schemes.add("uniwebview");
        
        Window window = getWindow();
        // The transparent background shows what lies beneath wherever the page is transparent.
        // FLAG_NOT_TOUCH_MODAL lets touches outside the inset window reach the windows behind it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        
        // Order matters: the chrome client takes _content, and the web view must exist before
        // setTransparent and addView use it.
        createContent();
        createWebView();
        setTransparent(true);
        addContentView(_content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _content.addView(_uniWebView);
        
        // Runs only once the web view has been created and added to the layout.
        AndroidPlugin.plugins.initDirectTap(_uniWebView);
        
        DebugLogger.Loger(1,TAG,"Create a new UniWebView Dialog");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	DebugLogger.Loger(0,TAG,"onKeyDown "+ event);
    	
    	// The listener sees every key, including back, before the back key is consumed below.
    	_listener.onDialogKeyDown(this, keyCode);
    	
        // Consume the back key here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Returning true stops the default back handling, which would close the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    
	/**
	 * ユニティビュー上の位置を乗せるメソッド
	 * @param top
	 * @param left
	 * @param bottom
	 * @param right
	 */
	public void changeSize(final int top, final int left, final int bottom, final int right) {
        // Example: on a 1080x1920 display, top=100, bottom=200 and left=right=0 give a 1080x1620
        // window placed at (0,100).
        _top = top;
        _left = left;
        _bottom = bottom;
        _right = right;
        updateContentSize();
    }
    
	public void load(final String url) {
		DebugLogger.Loger(0,TAG,url);
		
		// WebView calls must run on the UI thread, so the load is posted there and may happen
		// after this method returns.
		AndroidPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
            	_uniWebView.loadUrl(url);
            }
        });
    }
	/**
	 * URL LOADの分岐メソッド
	 * @param url :ロードするURL
	 */
	public void loadUrl(final String url){
		// Matches "about:blank" anywhere in the string, not only an exact match. Such URLs paint
		// the page black instead of loading.
		if(url.indexOf("about:blank")!=-1){
			DebugLogger.Loger(0,TAG,"loadUrl : "+url);
    			BackgroundBlack();				
		}else{
			DebugLogger.Loger(0,TAG,"loadUrl else : "+url);
    		load(url);
		}
	}
	
	public void httpController(final boolean flag) {
		// Setting the value it already holds does nothing, so the log line appears only when the
		// value changes.
		if (_httpFlag != flag) {
        	DebugLogger.Loger(2,TAG,"LOGIN_!!");
			_httpFlag = flag;
		}
	}
	
	public void gameLogIn(final String _uuid) {
		DebugLogger.Loger(0,TAG,"gameLogIn");
		// Unlike load, this calls the web view on the caller's thread.
		_uniWebView.dragonHighLowLogIn(_uuid);
	}
	
	public void battleIsNowShop() {
		DebugLogger.Loger(0,TAG,"battleIsNowShop");
		
		// Leaves the static flag true before the shop login; it has the same effect as assigning
		// it directly.
		if(!UniWebViewClient.continueBillingFlag){
			UniWebViewClient.continueBillingFlag = true;
		}
		
		_uniWebView.shopLogIn();
	}
	
	public void setNextPageURL(final String _url){
		DebugLogger.Loger(0,TAG,"setNextPageURL");
		_uniWebView.nextPageURL(_url);
	}
	
	public void onLoadNextPageURL(){
		DebugLogger.Loger(1,TAG,"______onLoadNextPageURL");
		// Clearing battleIsNow also turns off the request probe in shouldInterceptRequest until
		// something sets it again.
		UniWebViewClient.battleIsNow = false;
		_uniWebView.onNextPageURL();
	}
	
	static public void PostUrlWebView(final String url, final String postData){
		DebugLogger.Loger(1,TAG,"onLoadNextPageURL");
		// Uses the static web view, so it posts through whichever dialog was built last; a null
		// postData only logs and posts nothing.
		if(postData != null){
			DebugLogger.Loger(0,TAG,"!!!!!POST!!!!!");
			
			AndroidPlugin.runSafelyOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	// getBytes() encodes with the platform's default charset.
	            	_uniWebView.postUrl(url, postData.getBytes());
	            }
	        });
		}else{
			DebugLogger.Loger(2,TAG,"postData NULLPO!!");
		}
		DebugLogger.Loger(1,TAG,"onLoadNextPageURL：END");
	}
	
	
    public void BackgroundBlack () {
    	// Callers include the web view's own threads (shouldInterceptRequest, jsonTrim).
    	AndroidPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
				// Loading stops first, so that a pending page does not replace the black page
				// after it is drawn.
				_uniWebView.stopLoading();
				_uniWebView.loadData("<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></head><body><body style=\"background-color:#000000\"></body></html>", "text/html", "utf-8");
            }
        });
    }
    
    public void LoadError() {
		// The Unity object and method names must match the Unity side exactly as spelled here.
		UnityPlayer.UnitySendMessage("NativePlayer", "NetwrokError", "NetwrokError!!");
		load(ApplicationSettingNames.ERROR_URL[2]);
    }
    public void setUniWebViewColor() {
    	_uniWebView.isBackgroundSetBlackColor();
    }
    public void ErrorDialogManneger(){
    	// The alert is not cancelable, so OK is the only way out. OK tells Unity and loads the
    	// error URL. The field is kept while the alert is open so goBackGround/goForeGround can
    	// hide and reshow it; an earlier alert still open is dismissed.
    	AndroidPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
				if (_alertDialog != null) {
					_alertDialog.dismiss();
				}
				_alertDialog = new AlertDialog.Builder(getContext())
				.setTitle("通信失敗")
				.setMessage("通信に失敗しました。通信状態の良い場所で再度お試しください。")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Runs before the field is cleared, so the error URL is requested while
						// the alert is being closed.
						LoadError();
						_alertDialog = null;
					}
				})
				.show();
            }
        });
    }
    public void cleanCache() {
		_uniWebView.clearCache(true);
    }
    
    public boolean goBack() {
    	// Reports only whether back navigation is possible; it does not navigate.
    	return _uniWebView.canGoBack();
    }
    
    public boolean goForward() {
    	// Reports only whether forward navigation is possible; it does not navigate.
    	return _uniWebView.canGoForward();
    }
    
    public void destroy() {
    	// Goes to load(), not loadUrl(), so about:blank really loads rather than the black page.
    	// The load is posted, so it can run after dismiss().
    	load("about:blank");
        UniWebViewManager.Instance().removeShowingWebViewDialog(this);
        dismiss();
        
    }

    @Override
    public void onStop() {
    	// Hides the web view whenever the dialog stops.
    	_uniWebView.setVisibility(View.GONE);
    }

    public void setShow(final boolean show) {
        if(show) {
        	DebugLogger.Loger(0,TAG,"_show_");
            // Registering after show() keeps the manager's list limited to shown dialogs; destroy
            // removes the entry.
            show();
            UniWebViewManager.Instance().addShowingWebViewDialog(this);
            _manualHide = false;
        }else{
        	DebugLogger.Loger(0,TAG,"_hide_");
            hide();
            _manualHide = true;
        }
    }

    @SuppressLint("NewApi")
	public void updateContentSize() {
        int width, height;
        Window window = getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        // Point-based getSize exists from API 13; older devices use the deprecated width and
        // height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }else{
            width = display.getWidth();
            height = display.getHeight();
        }
        // The size shrinks by the insets on each axis, e.g. 1080-0-0 by 1920-100-200.
        window.setLayout(width-_left-_right, height-_top-_bottom);
        WindowManager.LayoutParams layoutParam = window.getAttributes();
        // Top-left gravity makes x and y offsets from the display's top-left corner, so they equal
        // the left and top insets.
        layoutParam.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParam.x = _left;
        layoutParam.y = _top;
        window.setAttributes(layoutParam);
    }

    public void setSpinnerShowWhenLoading(boolean showSpinnerWhenLoading){
        _showSpinnerWhenLoading = showSpinnerWhenLoading;
    }

    @SuppressLint("NewApi")
	private void createContent() {
    	_content = new FrameLayout(getContext());
    	_content.setVisibility(View.VISIBLE);
    }

    private void createWebView() {
    	
    	DebugLogger.Loger(1,TAG,"createWebView : _uniWebView INIT");
    	// Overwrites the static field shared by all instances.
    	_uniWebView = new UniWebView(getContext());
        
	    
        UniWebViewClient webClient = new UniWebViewClient(this, _uniWebView) {
        	
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// The loading flag is updated before the base client handles the event.
            	_isLoading = true;
            	super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	_isLoading = false;
            	super.onPageFinished(view, url);
            }
            
            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            	DebugLogger.Loger(0,TAG,"shouldInterceptRequest："+url);
            	
	                // Runs for every request whose URL contains "&m=start", whatever the flags
	                // are: the local JSON is deleted and the next-page URL is reset.
	                if(url.indexOf("&m=start") != -1){
	                	DebugLogger.Loger(2,TAG,"LOGIN_BATTLE_START_LocalJsonDelete!!");
	                	AndroidPlugin.LocalJsonDelete();
	                	_uniWebView.nextUrlInit();
	                }
            		
            	// The probe runs only if all of these hold: the URL is not the login URL, the HTTP
            	// flag is set, a battle is in progress, and the URL starts with the plain or SSL
            	// base URL.
            	if((url.indexOf(ApplicationSettingNames.LOGIN_URL[2])==-1) && (_httpFlag) && (UniWebViewClient.battleIsNow) &&
            		(url.startsWith(ApplicationSettingNames.URL_BASE[2])||url.startsWith(ApplicationSettingNames.SSL_URL[2]))) 
            	{
            		// The probe only checks the status code; the web view still loads the resource
            		// itself through the base client at the end.
            		HttpGet req = new HttpGet(url);
                    DefaultHttpClient client = new DefaultHttpClient();
                    client.getCookieStore().addCookie(cookie);
                    
                    HttpParams httpParams = client.getParams(); 
                    // Connect and read timeouts are 10 s each; a timeout throws an IOException and
                    // is handled below as an error.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                    HttpConnectionParams.setSoTimeout(httpParams, 10000); 

                	try {
                		HttpResponse res = client.execute(req);
                		int _code = res.getStatusLine().getStatusCode();
                		DebugLogger.Loger(2,TAG,"Status_Code："+ _code);
                		// 404, 408 and 504 always raise the error; 503 raises it only during a
                		// battle; any other code, such as 500, is ignored.
                		switch (_code) {
						case 404:
							//エラーコードが返ってきた場合、ロード画面にエラーをだすようにして、ユーザーに譲る。
							BackgroundBlack();
							ErrorDialogManneger();
							break;
						case 408:
							//エラーコードが返ってきた場合、ロード画面にエラーをだすようにして、ユーザーに譲る。
							BackgroundBlack();
							ErrorDialogManneger();
							break;
						case 503:
							//エラーコードが返ってきた場合、ロード画面にエラーをだすようにして、ユーザーに譲る。
							if(UniWebViewClient.IsBattle()){
								BackgroundBlack();
								ErrorDialogManneger();
							}
	                		break;
						case 504:
							//エラーコードが返ってきた場合、ロード画面にエラーをだすようにして、ユーザーに譲る。
							BackgroundBlack();
					    	ErrorDialogManneger();
	                		break;
	
						default:
							break;
						}
                        
                	} catch (ClientProtocolException e) {
                		
                		DebugLogger.Loger(2,TAG,"ClientProtocolException : "+e);
                		BackgroundBlack();
                		ErrorDialogManneger();
                		
                	} catch (IOException e) {
                		
                		DebugLogger.Loger(2,TAG,"IOException : "+e);
                		BackgroundBlack();
                		ErrorDialogManneger();
                    	
                	} finally {
                		// Frees the client's connections whether the probe succeeded or threw.
                		client.getConnectionManager().shutdown();
                	}
            	}
            	// The base client's result is returned, so a failed probe does not block the web
            	// view's own request.
            	return super.shouldInterceptRequest(webView, url);
        	}
            
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            	// The base client is not called, so the black page and the alert are the only
            	// reaction to this error.
            	BackgroundBlack();
            	ErrorDialogManneger();
            	
            	DebugLogger.Loger(2,TAG,"ERROR："+failingUrl+" / errorCode : "+errorCode);
            }

			 	@Override
	            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
            	DebugLogger.Loger(2,TAG,"onReceivedSslError: "+error.toString());
            	// The alert comes first; cancel() then aborts the load instead of going on with
            	// the certificate error.
            	ErrorDialogManneger();
                // SSLエラーがある場合はロードを中止する
                handler.cancel();
            }
			 	
        };
        _uniWebView.setWebViewClient(webClient);
    
        // The chrome client takes the content layout, which is why createContent must run before
        // createWebView.
        UniWebChromeClient chromeClient = new UniWebChromeClient(_content){
            
            // The three openFileChooser overloads cover different WebView callback signatures.
            // Each stores the callback and uses AndroidPlugin.FILE_CHOOSER_REQUEST for the activity result.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // The callback is stored in AndroidPlugin until the chooser activity returns its
                // result.
                AndroidPlugin.setUploadMessage(uploadMsg);
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                AndroidPlugin.getActivity().startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        AndroidPlugin.FILE_CHOOSER_REQUEST);

            }

            public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
                AndroidPlugin.setUploadMessage(uploadMsg);
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // This overload ignores acceptType and allows any file type; the other two
                // overloads allow only images.
                i.setType("*/*");
                AndroidPlugin.getActivity().startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        AndroidPlugin.FILE_CHOOSER_REQUEST);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                AndroidPlugin.setUploadMessage(uploadMsg);
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                AndroidPlugin.getActivity().startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        AndroidPlugin.FILE_CHOOSER_REQUEST);

            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Each request opens a new prompt. Both buttons pass retain=false, so the answer
                // is not remembered and the next request asks again.
                new AlertDialog.Builder(UniWebViewDialog.this.getContext())
                .setTitle("位置情報")
                .setMessage(origin + " が位置情報の利用を求めています。許可しますか？")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                DebugLogger.Loger(2,TAG,"onConsoleMessage："+ cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                // Returning true marks the message as handled once it has been logged.
                return true;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
               DebugLogger.Loger(2,TAG,"onConsoleMessage："+message + " -- From line " + lineNumber + " of " + sourceID);
            }
        	
        };
        _uniWebView.setWebChromeClient(chromeClient);

        // Over-scroll is turned off by default for the new web view.
        setBounces(false);
    }
    
    public void goBackGround () {
    	if (_isLoading) {
    		// The flag is set only when a load was actually running, so that goForeGround reloads
    		// just that case.
    		_loadingInterrupted = true;
    		_uniWebView.stopLoading();
    	}
    	
    	if (_alertDialog != null) {
    		// hide() keeps the alert and the field, so goForeGround can show it again.
    		_alertDialog.hide();
    	}
    	
    	hide();
    }
    
    public void goForeGround () {
    	// A manual hide wins: the dialog, the reload and the alert all stay as they were.
    	if (_manualHide) {
    		return;
		}
    	
    	if (_loadingInterrupted) {
    		_uniWebView.reload();
    		_loadingInterrupted = false;
    	}
    	
    	show();
    	
    	if (_alertDialog != null) {
    		// The alert is shown after the dialog so it appears on top of it.
    		_alertDialog.show();
    	}
    }

    
    
    public void setTransparent(boolean transparent){
        _uniWebView.updateTransparent(transparent);
    }

    public void setBackButtonEnable(boolean enable){
        _backButtonEnable = enable;
    }

    @SuppressLint("NewApi")
	public void setBounces(boolean enable) {
        // Notes: over scroll effect is supported from API 9
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            DebugLogger.Loger(0,TAG,"WebView over scroll effect supports after API 9");
            return;
        }

        if (enable) {
            _uniWebView.setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
        } else {
            _uniWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }
    }

    public void setZoomEnable(boolean enable) {
        _uniWebView.getSettings().setBuiltInZoomControls(enable);
    }

    public void reload(){
        _uniWebView.reload();
    }

    public void addUrlScheme(String scheme){
        // The contains check keeps each scheme only once in the list.
        if(!schemes.contains(scheme)){
            schemes.add(scheme);
        }
    }

    public void removeUrlScheme(String scheme){
        if(schemes.contains(scheme)){
            // remove(Object) removes the first matching entry, which is the only one because add
            // skips duplicates.
            schemes.remove(scheme);
        }
    }
    
    public void stop() {
    	_uniWebView.stopLoading();
    }
    
    public boolean ForUrlIndex(String url,String ...attrs) {
        // Returns true only if every attr occurs in url; with no attrs it returns true. Example:
        // "x?m=start&k=1" with "m=" and "k=" gives true, and with "z" gives false.
        for ( String attr : attrs ) {
            if ( url.indexOf( attr ) == -1 ) {
                return false;
            }
        }
        return true;
    }
}
