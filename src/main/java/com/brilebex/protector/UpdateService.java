/*
 * Runs as a foreground service. Once a second it finds the package most recently moved to the
 * foreground and, if that package's switch is on, starts Activity_Screen2 over it. The session
 * flags app1libera and disattivadurantesessione are held in shared preferences. A screen-off
 * receiver clears them, and a change of front app clears app1libera. The same check also acts on
 * the aprisettings flag, which another screen sets.
 */
package com.brilebex.protector;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Telephony;

/**
 * The lock: in the foreground, it reads the app in front from the usage events once a second and
 * brings up Activity_Screen2 over a locked one.
 */
public class UpdateService extends Service {

	Handler handler = new Handler();
	ScreenBroadcastReceiver receiver = new ScreenBroadcastReceiver();
	/** The last app seen in front, this one's own screens aside. */
	String ultimaApp = "";
	String primoPiano = "";

	/**
	 * The runnable posts itself again after each check, so checks run on the main thread from
	 * onCreate until onDestroy removes it.
	 */
	Runnable controllo = new Runnable() {
		public void run() {
			controlla();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is registered before the first check, so turning the screen off ends a
		// session from the start.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		PendingIntent apri = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
		Notification notifica = new Notification.Builder(this)
				.setSmallIcon(R.drawable.info)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.protector_attivo))
				.setContentIntent(apri)
				.setOngoing(true).build();
		// The ongoing notification keeps the service in the foreground, so the once-a-second loop
		// can keep running.
		startForeground(1, notifica);
		handler.post(controllo);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(controllo);
		unregisterReceiver(receiver);
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void controlla() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag is cleared before MainActivity is opened, so settings open once per request
		// rather than on every tick.
		if (sp.getBoolean("aprisettings", false)) {
			sp.edit().putBoolean("aprisettings", false).commit();
			Intent settings = new Intent(this, MainActivity.class);
			settings.putExtra("pub", "si");
			settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(settings);
		}
		String app = appInPrimoPiano();
		// An empty result means no foreground event has been seen yet. The app's own package is
		// skipped, so while the lock screen is in front ultimaApp stays the locked app and no new
		// lock screen is started.
		if (app.equals("") || app.equals(getPackageName()))
			return;
		// An unlock with app1libera holds only for the app it was given to. For example, after an
		// unlock in front of app A, moving to the launcher resets the flag, and returning to A
		// locks it again.
		if (!app.equals(ultimaApp)) {
			ultimaApp = app;
			sp.edit().putBoolean("app1libera", false).commit();
		}
		// Any one of these skips the lock: switch1, a session unlock, an unlock of this app, or a
		// package whose switch is off.
		if (sp.getBoolean("switch1", false) || sp.getBoolean("disattivadurantesessione", false)
				|| sp.getBoolean("app1libera", false) || !bloccata(this, app))
			return;
		Intent blocco = new Intent(this, Activity_Screen2.class);
		blocco.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(blocco);
	}

	/** The package of the last app that came to the front; the one seen before when nothing moved. */
	String appInPrimoPiano() {
		UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
		long ora = System.currentTimeMillis();
		// The ten-second window is much longer than the one-second tick, so a move to the front
		// between two ticks is still found. Because events come in order, the last
		// MOVE_TO_FOREGROUND wins.
		UsageEvents eventi = usm.queryEvents(ora - 10000, ora);
		UsageEvents.Event evento = new UsageEvents.Event();
		while (eventi.hasNextEvent()) {
			eventi.getNextEvent(evento);
			if (evento.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
				primoPiano = evento.getPackageName();
		}
		return primoPiano;
	}

	/** The key of the Settings switch that locks this package, or null when none does. */
	static String chiaveSwitch(Context context, String app) {
		// The default SMS app is checked first, so it gets switch4 even if its package is also
		// listed below. A null default package never equals a package name.
		if (app.equals(Telephony.Sms.getDefaultSmsPackage(context)))
			return "switch4";
		switch (app) {
			case "com.android.settings": return "switch2";
			case "com.android.packageinstaller": case "com.google.android.packageinstaller": return "switch3";
			case "com.whatsapp": return "switch5";
			case "com.facebook.orca": return "switch6";
			case "com.google.android.talk": return "switch8";
			case "com.instagram.android": return "switch9";
			case "com.facebook.katana": return "switch10";
			case "com.facebook.lite": case "com.facebook.mlite": return "switch12";
			default: return null;
		}
	}

	static boolean bloccata(Context context, String app) {
		String chiave = chiaveSwitch(context, app);
		// A package with no key, or whose switch was never saved, counts as unlocked.
		return chiave != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(chiave, false);
	}
}
