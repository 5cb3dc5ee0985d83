/*
 * Keeps the BGM and SE settings as two integers in the private preference file "se_and_bgm". One
 * shared instance is created on the first getInstance call, which also opens the file. Every
 * setter and getter uses that static SharedPreferences, so getInstance must run before any of
 * them.
 */
package jp.quavitor.android.dragonhighlow.service;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quavitor.android.dragonhighlow.names.DebugLogger;

public class AudioPreferenceController {

	private final static String TAG = "Java/AudioPreferenceController";
	private static AudioPreferenceController audioController = null;
	private static SharedPreferences _sharedPreferences = null;
	
	private AudioPreferenceController(){
	};
	
	/**
	 * インスタンス取得
	 * @param context : Appication
	 * @return audioController : AudioPreferenceControllerインスタンス
	 */
	public static AudioPreferenceController getInstance(Context context){
		if(audioController != null){
			return audioController;
		}else{
			// The instance is assigned before initialize runs; later calls return it at once, so
			// only the first caller's context opens the file.
			audioController = new AudioPreferenceController();
			initialize(context);
			return audioController;
		}
	}
	
	/**
	 * 初期化
	 * @param context : Appication
	 */
	private static void initialize(Context context){
		_sharedPreferences = context.getSharedPreferences("se_and_bgm", Context.MODE_PRIVATE);
	}
	
	/**
	 * BGM状態を保存
	 * @param bgmState : BGM状態
	 */
	public void setBGMAudioPlayer(int bgmState){
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putInt("bgm", bgmState);
		// commit writes to disk synchronously, so a following getter reads the new value.
		editor.commit();
	}
	
	/**
	 * SE状態を保存
	 * @param stop : SE状態
	 */
	public void setSEAudioPlayer(int stop){
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putInt("se", stop);
		editor.commit();
	}
	
	/**
	 * BGM状態を返す
	 * @return int : BGMの再生状態
	 * 				デフォルトの値 = 1
	 */
	public int getBGMAudioPlayer(){
		DebugLogger.Loger(2, TAG, "BGM : " + _sharedPreferences.getInt("bgm", 1));
		// If BGM was never saved, this returns 1; SE in getSEAudioPlayer returns 0 instead.
		return _sharedPreferences.getInt("bgm", 1);
	}
	
	/**
	 * SE状態を返す
	 * @return int : SEの再生状態
	 * 				デフォルトの値 = 0
	 */
	public int getSEAudioPlayer(){
		DebugLogger.Loger(2, TAG, "SE : " + _sharedPreferences.getInt("se", 0));
		return _sharedPreferences.getInt("se", 0);
	}
	
}
