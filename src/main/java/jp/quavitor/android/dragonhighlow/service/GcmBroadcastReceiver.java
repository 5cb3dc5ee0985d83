/*
 * Routes GCM broadcasts. A registration intent passes its registration_id to
 * UserInformationService and skips a missing one. Any other intent goes to GCMIntentService, with
 * a wake lock held by WakefulBroadcastReceiver.
 */
package jp.quavitor.android.dragonhighlow.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * GCMの登録IDをUserInformationServiceへ、メッセージをGCMIntentServiceへ渡す
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			if (registrationId != null) {
				UserInformationService.setRegistrationId(registrationId);
			}
		} else {
			startWakefulService(context, intent.setComponent(new ComponentName(context, GCMIntentService.class)));
		}
		// Reports success for both branches.
		setResultCode(Activity.RESULT_OK);
	}
}
