/*
 * Stores battle data strings in the private preference file "battle_data", one entry per mode key.
 * It is a lazily created shared instance, and getInstance must be called before any read or write.
 */
package jp.quavitor.android.dragonhighlow.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * バトルデータの状態を保持
 *
 */
public class BattleDataPreferences {

	private static BattleDataPreferences battleData = null;
	private static SharedPreferences _sharedPreferences = null;
	
	private BattleDataPreferences(){
	};
	
	public static BattleDataPreferences getInstance(Context context){
		if(battleData != null){
			return battleData;
		}else{
			battleData = new BattleDataPreferences();
			initialize(context);
			return battleData;
		}
	}
	
	private static void initialize(Context context){
		_sharedPreferences = context.getSharedPreferences("battle_data", Context.MODE_PRIVATE);
	}
	
	/** バトルデータをセット */
	public void setBattleData(String jsonMode, String jsonData){
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		// The mode string is the preference key, so saving again for the same mode overwrites the
		// earlier data.
		editor.putString(jsonMode, jsonData);
		editor.commit();
	}
	
	/** バトルデータを取得 */
	public String getBattleData(String jsonMode){
		// A mode with nothing saved yields an empty string rather than null.
		return _sharedPreferences.getString(jsonMode, "");
	}
}
