// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). No engine runs here:
// the view stays empty, and each message sent to the game is written to android.util.Log under the
// tag "Unity", so runs and tests see what reached the game.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static final String TAG = "Unity";

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + ": " + message);
	}
}
