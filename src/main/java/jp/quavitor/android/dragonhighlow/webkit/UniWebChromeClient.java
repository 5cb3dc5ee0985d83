/*
 * Shows a page's full-screen video in a separate activity. onShowCustomView keeps the view and
 * callback, points UniWebViewCustomViewActivity at this client and starts it. ToggleFullScreen
 * then puts the kept view into that activity's window, and onHideCustomView detaches it, answers
 * the callback and finishes the activity.
 */
package jp.quavitor.android.dragonhighlow.webkit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * 動画の全画面表示をUniWebViewCustomViewActivityで行う
 */
public class UniWebChromeClient extends WebChromeClient {
	private final FrameLayout _content;
	private View _customView;
	private CustomViewCallback _customViewCallback;

	public UniWebChromeClient(FrameLayout content) {
		_content = content;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		_customView = view;
		_customViewCallback = callback;
		UniWebViewCustomViewActivity.currentFullScreenClient = this;
		_content.getContext().startActivity(new Intent(_content.getContext(), UniWebViewCustomViewActivity.class));
	}

	public void ToggleFullScreen(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setContentView(_customView);
	}

	@Override
	public void onHideCustomView() {
		// A hide with no view shown is ignored.
		if (_customView == null) {
			return;
		}
		((ViewGroup) _customView.getParent()).removeView(_customView);
		// Clearing the field before the callback makes any further hide call return at the null
		// check.
		_customView = null;
		_customViewCallback.onCustomViewHidden();
		UniWebViewCustomViewActivity.customViewActivity.finish();
	}
}
