/*
 * On the first getInstance call, collects user identifiers into static fields: the SIM subscriber
 * ID, an app-generated UUID kept in the default preferences, and the GCM registration ID.
 * Registration is requested when no ID exists yet. It also sets a stored flag once an ID is
 * present. The getters then return these cached values, and setRegistrationId can replace the
 * registration ID later.
 */
package jp.quavitor.android.dragonhighlow.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import java.util.UUID;

import jp.quavitor.android.dragonhighlow.names.DebugLogger;

/**
 * ユーザ情報を取得するサービス
 */
public class UserInformationService {
	
	/** USER_KEY1 : REGISTERED */
	private final static String KEY_REGISTERED = "USER_INFO_KEY1";
	
	/** USER_KEY2 : REGISTERIONID */
	private final static String KEY_REGISTRATION_ID = "USER_INFO_KEY2";
	
	/** USER_KEY3 : ANDROID_UUID */
	private final static String KEY_ANDROID_UUID = "USER_INFO_KEY3";
	
	private static  UserInformationService userInformationService = null;
	
	/** UUID */
	private static String uuid;

	/** Android用UUID */
	private static String androidUuid;
	
	/** 通知ID登録 */
	private static String registrationId;
	
	private UserInformationService(){
	};
	
	public static UserInformationService getInstance(Context context){
		if(userInformationService != null){
			return userInformationService;
		}else{
			userInformationService = new UserInformationService();
			// initialize fills the static fields, including any GCM registration request, before
			// the device and manifest checks run.
			initialize(context);
			    
		    //通知ID登録
		    GCMRegistrar.checkDevice(context);
		    GCMRegistrar.checkManifest(context);
			return userInformationService;
		}
	}
	
	private static void initialize(Context context){

		//UUID取得
	    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    // getSubscriberId can return null, for example on a device with no SIM, and getUuid then
	    // returns null.
	    uuid =  telephonyManager.getSubscriberId();
	    
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    
	    //Android用UUID取得
	    androidUuid = sp.getString(KEY_ANDROID_UUID,"");
	    // On first run no UUID is stored, so a random one is created and saved; later launches
	    // reuse it until the app's preferences are cleared.
	    if (TextUtils.isEmpty(androidUuid)) {
	        //UUID取得出来なかったらランダムで取得
	        androidUuid = UUID.randomUUID().toString();
	        DebugLogger.Loger(0,"get",androidUuid);

	        // SharedPreferencesに保存
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putString(KEY_ANDROID_UUID, androidUuid);
	        editor.commit();
	    }

	    // The flag is read before the registration ID is checked; it records whether a non-empty
	    // ID has been seen before.
	    boolean isSendRegistration = sp.getBoolean(KEY_REGISTERED, false);

	    //通知ID登録
	    registrationId = GCMRegistrar.getRegistrationId(context);
	    // An empty ID means the device is not registered yet; the register call only starts
	    // registration, so registrationId stays empty for this run.
	    if (TextUtils.isEmpty(registrationId)) {
	        //Googleに登録IDを設定
	        GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
	        // 未登録なので登録状態も未登録に戻す
	        SharedPreferences.Editor editor = sp.edit();
	        // Removes the registration ID key; the registered flag is left unchanged in this branch.
	        editor.remove(KEY_REGISTRATION_ID);
	        editor.commit();
	    }
	    // 登録状態を更新
	    if (!isSendRegistration && !(TextUtils.isEmpty(registrationId))) {
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putBoolean(KEY_REGISTERED, true);
	        editor.commit();
	    }
	    
	    DebugLogger.Loger(0,"get",registrationId);
	}
	
	public String getUuid(){
		return uuid;
	}
	
	public String getAndroidUuid(){
		return androidUuid;
	}
	
	public String getRegistrationId(){
		return registrationId;
	}
	
	public static void setRegistrationId(String id){
		DebugLogger.Loger(0,"get",id);
		// Only the cached static value changes, and nothing is written to SharedPreferences.
		registrationId = id;
	}
}
