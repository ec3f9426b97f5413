package com.brilebex.protector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Ends an unlock session: the freed app and the session lock go back to false.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("app1libera", false)
				.putBoolean("disattivadurantesessione", false).commit();
	}
}
