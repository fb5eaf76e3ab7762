/*
 * Reacts to the system-dialog-close broadcast by moving the receiving activity's task to the back.
 * It does this only when the reason extra is one of four values: home key, recent apps, lock or
 * assist. Any other reason, and any other action, is only logged.
 */
package com.valvivo.borrowmanagement.receive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvivo.borrowmanagement.utils.AppLog;

public class HomeKeyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLog.debug("HomeKeyReceiver","onReceive: action: " + action);
		// Whenever a listed reason matches, the context is cast to Activity, so this receiver has
		// to be registered with an activity as its context.
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			// android.intent.action.CLOSE_SYSTEM_DIALOGS
			String reason = intent.getStringExtra("reason");
			AppLog.debug("HomeKeyReceiver", "reason: " + reason);
			
			// Comparing against the literal first keeps a missing reason extra (null) from
			// throwing.
			if("homekey".equals(reason)){
				AppLog.debug("HomeKeyReceiver","homekey");
				((Activity) context).moveTaskToBack(true);
			}else if("recentapps".equals(reason)) {
				AppLog.debug("HomeKeyReceiver","long press home key or activity switch");
				((Activity) context).moveTaskToBack(true);
			}else if("lock".equals(reason)){
				AppLog.debug("HomeKeyReceiver","lock");
				((Activity) context).moveTaskToBack(true);
			}else if("assist".equals(reason)){
				AppLog.debug("HomeKeyReceiver","assist");
				((Activity) context).moveTaskToBack(true);
			}
			
		}
	}

}
