package com.brilebex.protector;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * While "switch11" is on, replaces the notifications of locked apps with one of its own that shows
 * none of their content; a tap opens MainActivity with "appname" and "id_not".
 */
public class NLService extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		String app = sbn.getPackageName();
		String appname = nomeApp(app);
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("switch11", false)
				|| appname == null || !UpdateService.bloccata(this, app))
			return;
		cancelNotification(sbn.getKey());
		int id = app.hashCode();
		Intent apri = new Intent(this, MainActivity.class);
		apri.putExtra("appname", appname);
		apri.putExtra("id_not", id);
		Notification notifica = new Notification.Builder(this)
				.setSmallIcon(R.drawable.info)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.notifica_protetta))
				.setContentIntent(PendingIntent.getActivity(this, id, apri, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notifica);
	}

	/** The name MainActivity maps back to this package, or null. */
	String nomeApp(String app) {
		if (app.equals(Telephony.Sms.getDefaultSmsPackage(this)))
			return getString(R.string.messaggi);
		switch (app) {
			case "com.whatsapp": return "Whatsapp";
			case "com.facebook.orca": return "Messenger";
			case "com.google.android.talk": return "Hangouts";
			case "com.instagram.android": return "Instagram";
			case "com.facebook.mlite": return "Facebook-";
			case "com.facebook.katana": return "Facebook_";
			case "com.facebook.lite": return "Facebook";
			default: return null;
		}
	}
}
