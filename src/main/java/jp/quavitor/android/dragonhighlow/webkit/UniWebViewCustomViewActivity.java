/*
 * Hosts a full-screen custom view: onCreate hands this activity to the static
 * currentFullScreenClient, which must be set before launch, and finishes at once when it is not.
 */
package jp.quavitor.android.dragonhighlow.webkit;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

public class UniWebViewCustomViewActivity extends Activity {

    public static UniWebViewCustomViewActivity customViewActivity;
    public static UniWebChromeClient currentFullScreenClient;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        customViewActivity = this;
        // Restored after the process died: the video and its client are gone.
        if (currentFullScreenClient == null) {
            finish();
            return;
        }
        currentFullScreenClient.ToggleFullScreen(this);
    } 
 
    @Override
    public void onBackPressed()
    {
    	// Only on API level 11 or lower does back hide the custom view before finishing.
    	if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB ){
    		currentFullScreenClient.onHideCustomView();
    	}
    	this.finish();
    }

}
