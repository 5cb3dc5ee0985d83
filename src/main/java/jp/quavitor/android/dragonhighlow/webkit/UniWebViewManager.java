/*
 * Process-wide registry of showing dialogs, created on the first Instance() call. Callers get the
 * live list itself, so AndroidPlugin's pause and resume loops see the current entries.
 */
package jp.quavitor.android.dragonhighlow.webkit;

import java.util.ArrayList;

/**
 * 表示中のUniWebViewDialogを保持する
 */
public class UniWebViewManager {
	private static UniWebViewManager _instance = null;
	private final ArrayList<UniWebViewDialog> _showingWebViewDialogs = new ArrayList<UniWebViewDialog>();

	public static UniWebViewManager Instance() {
		if (_instance == null) {
			_instance = new UniWebViewManager();
		}
		return _instance;
	}

	public void addShowingWebViewDialog(UniWebViewDialog webViewDialog) {
		// Showing one dialog twice leaves a single entry.
		if (!_showingWebViewDialogs.contains(webViewDialog)) {
			_showingWebViewDialogs.add(webViewDialog);
		}
	}

	public void removeShowingWebViewDialog(UniWebViewDialog webViewDialog) {
		_showingWebViewDialogs.remove(webViewDialog);
	}

	public ArrayList<UniWebViewDialog> getShowingWebViewDialogs() {
		return _showingWebViewDialogs;
	}
}
