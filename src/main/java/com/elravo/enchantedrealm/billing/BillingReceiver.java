/*
 * Turns each of the three Market billing broadcasts into a command intent for BillingService and
 * starts the service with it. Only the extra that each command needs is copied. IN_APP_NOTIFY
 * becomes the app's own GET_PURCHASE_INFORMATION action, while the other two keep their action. No
 * billing work is done in the receiver itself.
 */
package com.elravo.enchantedrealm.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Market's billing broadcasts and hands each to the BillingService as a command.
 * Other intents, such as the INSTALL_REFERRER that the referral receivers forward, are ignored.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			Intent command = new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED);
			command.putExtra(Consts.INAPP_SIGNED_DATA, intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
			startBillingService(context, command);
		} else if (Consts.ACTION_NOTIFY.equals(action)) {
			Intent command = new Intent(Consts.ACTION_GET_PURCHASE_INFORMATION);
			command.putExtra(Consts.NOTIFICATION_ID, intent.getStringExtra(Consts.NOTIFICATION_ID));
			startBillingService(context, command);
		} else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			Intent command = new Intent(Consts.ACTION_RESPONSE_CODE);
			// Missing extras default to request id -1, which matches no tracked request, and to
			// the ordinal of RESULT_ERROR.
			command.putExtra(Consts.INAPP_REQUEST_ID, intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
			command.putExtra(Consts.INAPP_RESPONSE_CODE, intent.getIntExtra(Consts.INAPP_RESPONSE_CODE,
				Consts.ResponseCode.RESULT_ERROR.ordinal()));
			startBillingService(context, command);
		}
	}

	private void startBillingService(Context context, Intent command) {
		// The explicit class sends the command to this app's BillingService, whatever action it
		// carries.
		command.setClass(context, BillingService.class);
		context.startService(command);
	}
}
