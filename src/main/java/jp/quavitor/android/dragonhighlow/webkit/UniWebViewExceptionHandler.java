package jp.quavitor.android.dragonhighlow.webkit;

import android.annotation.SuppressLint;
import android.content.Intent;

import jp.quavitor.android.dragonhighlow.AndroidPlugin;
import jp.quavitor.android.dragonhighlow.names.DebugLogger;

public class UniWebViewExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	private final static String TAG = "Java/ExceptionHandler";
	private AndroidPlugin myContext;
	/**
	 * Captured when this handler is constructed, so it holds whichever default handler was
	 * installed before this one.
	 */
	final Thread.UncaughtExceptionHandler savedUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler(); 
	
	public UniWebViewExceptionHandler(AndroidPlugin context) {
	    myContext = context;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		DebugLogger.Loger(2,TAG,"uncaughtException");
	    // The activity is restarted and the current one finished before the earlier handler
	    // runs, as the platform's handler ends the process and does not return. Should it
	    // return, the process is killed.
	    Intent in = new Intent(myContext, AndroidPlugin.class);
	    myContext.startActivity(in);
	    myContext.finish();
	    savedUncaughtExceptionHandler.uncaughtException(thread, exception);
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
   
}
