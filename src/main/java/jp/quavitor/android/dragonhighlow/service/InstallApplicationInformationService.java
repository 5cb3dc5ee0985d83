/*
 * Lists the package names of installed applications through PackageManager and tests whether a
 * given package is among them. The check builds the whole list again on every call and scans it in
 * order.
 */
package jp.quavitor.android.dragonhighlow.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * インストールアプリケーション情報を収集するサービス
 */
public class InstallApplicationInformationService {

    
    /**
     * インストールアプリケーションリストを取得
     * @param context : Application
     * @return インストールアプリケーションリスト
     *
     */
    public static List<String> getInstallApplicationList(Context context){
        List<String> listInstallApplication = new ArrayList<String>();

        //インストールしているアプリケーションリスト
        List<ApplicationInfo> applicationList;
        PackageManager pm = context.getPackageManager();
        // Flags 0 asks for the basic ApplicationInfo of each installed application, with no extra
        // metadata.
        applicationList = pm.getInstalledApplications(0);

        //データを格納
        for (ApplicationInfo applicationInfo : applicationList) {
            // Only the package name is kept, so the list holds plain strings in PackageManager's
            // order.
            listInstallApplication.add(applicationInfo.packageName);
        }
        return listInstallApplication;
    }

    /**
     * アプリケーションがインストール済かを判定
     * @param context : Application
     * @param packageName : 判定したいアプリケーションのパッケージ名
     * @return boolean : true = インストール済 / false = インストールなし
     */
    public static boolean checkInstalledApplication(Context context, String packageName){
        boolean isInstalledAppliction = false;
        List<String> listInstalledApplication = getInstallApplicationList(context);
        
        for(String listPackageName : listInstalledApplication){
            // equals is called on the argument, so packageName must not be null; the first match
            // ends the scan.
            if(packageName.equals(listPackageName)){
                isInstalledAppliction = true;
                break;
            }
        }
        return isInstalledAppliction;
    }
}
