/*
 * Runs the app's main screen: a navigation drawer whose five entries swap fragments in one
 * container, plus the PIN, recovery and change-PIN dialogs, usage-access checks and
 * notification-driven launches of other apps. Most state lives in the default SharedPreferences
 * under keys such as "pin", "tag", "gallerydelete", "domanda" and "risposta". The PIN dialogs
 * record what is pending in "tag" or "gallerydelete" before they open, and verifica, given the
 * typed PIN, reads those keys to decide which switch to flip, which service to stop or which file
 * to delete. onCreate must run init, then populateListItems, then selectItem, because selectItem
 * reads the toolbar, the fragment manager and the item list that the first two set up. Static
 * fields expose the live activity and the application context to code that has no instance.
 */
package com.brilebex.protector;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brilebex.protector.fragments.AboutUs_Fragment;
import com.brilebex.protector.fragments.Home_Fragment;
import com.brilebex.protector.fragments.Messages_Fragment;
import com.brilebex.protector.fragments.Settings_Fragment;
import com.brilebex.protector.fragments.UserAccount_Fragment;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends ActionBarActivity  {

	private DrawerLayout drawer;
	private RelativeLayout left_slider;
	private ListView listview;
	private Toolbar toolbar;
	private FragmentManager fragment_manager;
	private ArrayList<Navigation_Items> arrayList;
	private Navigation_Drawer_Adapter adapter;
	private ActionBarDrawerToggle actionbarToggle;
	private GalleryDialog mGalleryDialog;
	/**
	 * Set in onCreate and cleared in finish, so it is null before the first onCreate and after the
	 * activity finishes.
	 */
	public static MainActivity main;
	/**
	 * Holds the PIN dialog most recently built by DialogoDelete, DialogoConferma,
	 * DialogoConfermaSettings or DialogoConfermaSettingsUno; verifica and DismissDialog dismiss
	 * it, so one of those must have run first or the field is still null.
	 */
	public AlertDialog alertDialogConferma;
	/**
	 * Application context kept statically so the delayed runnable in the static minuti5off can
	 * reach SharedPreferences without an activity instance.
	 */
	public static Context ctx;
	/**
	 * Each of these three flags records whether the matching PIN field in DialogoCambiaPin is
	 * currently unmasked; each eye-icon click flips its flag.
	 */
	public boolean isShowPassword1 = false;
	public boolean isShowPassword2 = false;
	public boolean isShowPassword0 = false;
	/**
	 * Registered in onResume and unregistered in onPause; keeping the two calls paired matters
	 * because unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	public ScreenBroadcastReceiver receiver = new ScreenBroadcastReceiver();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// permitAll lifts the StrictMode checks on this thread, so disk or network work started
		// from the main thread is not penalised.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The statics are set before init so that anything reached during setup can already use
		// main and ctx.
		main = this;
		ctx = getApplicationContext();
		// init builds the toolbar, the fragment manager and the empty item list; populateListItems
		// fills that list, and selectItem then depends on both.
		init();
		populateListItems();

		// Only on a fresh launch; after recreation the fragment manager restores the fragment that
		// was showing, and selecting again would only be skipped by replaceFragment anyway.
		if (savedInstanceState == null)
			selectItem(0);

		Intent serviceIntent = new Intent(this, UpdateService.class);
		// startService returns null only when the service cannot be found; only in that case, and
		// when no foreground instance is running, the service is stopped and started once more.
		if (startService(serviceIntent) == null) {
			if (!isMyServiceRunning(UpdateService.class)) {
				stopService(serviceIntent);
				startService(serviceIntent);
			}
		}

		AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
		appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				android.os.Process.myUid(), getPackageName());
		// The version check runs only when an active, connected network exists.
		if (isNetworkAvailable())
			new checkversion(this, this).execute();
		// When the launch intent carries a "pub" extra and no Settings fragment exists yet, the
		// Settings entry (index 3) is shown and "pub" is written as null, which SharedPreferences
		// treats as removing the key.
		if (getIntent().getStringExtra("pub") != null) {
			if(fragment_manager.findFragmentByTag("Settings") == null){
					selectItem(3);
				if (isNetworkAvailable())
					new lanciaad3(this, this).execute();
				SharedPreferences Prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor Ed = Prefs.edit();
				Ed.putString("pub", null);
				Ed.commit();
			}
		}
		// Maps the "appname" extra to a package: the localized messaggi label maps to the default
		// SMS app, and each fixed label maps to one fixed package; an unknown label leaves lancia
		// null and nothing is launched.
		if (getIntent().getStringExtra("appname") != null) {
			try {
				if (getIntent().getStringExtra("appname") != null) {
					String lancia = null;
					String appname = getIntent().getStringExtra("appname");
					// getDefaultSmsPackage can return null when no default SMS app is set, which
					// also leaves lancia null.
					String messaggi = Telephony.Sms.getDefaultSmsPackage(this);
					if (appname.equals(getResources().getString(R.string.messaggi)))
						lancia = messaggi;
					if (appname.equals("Whatsapp"))
						lancia = "com.whatsapp";
					if (appname.equals("Messenger"))
						lancia = "com.facebook.orca";
					if (appname.equals("Hangouts"))
						lancia = "com.google.android.talk";
					if (appname.equals("Instagram"))
						lancia = "com.instagram.android";
					if (appname.equals("Facebook-"))
						lancia = "com.facebook.mlite";
					if (appname.equals("Facebook_"))
						lancia = "com.facebook.katana";
					if (appname.equals("Facebook"))
						lancia = "com.facebook.lite";
					// getInt returns 0 when "id_not" is absent, so a 0 id is cancelled in that
					// case.
					int id = getIntent().getExtras().getInt("id_not");
					if(lancia != null ){
						// Only when the "switch11" preference is true (false when unset) is the
						// notification cancelled and the target app opened.
						if (switchnotifiche() == true ) {
							Intent LaunchAppxIntent = getPackageManager().getLaunchIntentForPackage(lancia);
							if (LaunchAppxIntent != null) {
								// CLEAR_TOP and the launcher category are added only to a real
								// launch intent; getLaunchIntentForPackage returns null when the
								// package is not installed or has no launcher activity.
								LaunchAppxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								LaunchAppxIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							}
							NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
							nMgr.cancel(id);
							// The service restart happens only on this cold-start path;
							// onNewIntent cancels and launches the same way but does not restart
							// the service.
							stopService(serviceIntent);
							startService(serviceIntent);
							if (LaunchAppxIntent != null) startActivity(LaunchAppxIntent);
						}
					}
				}
			} catch (Exception e) {
				Log.e("onclick", "Exception onclick" + e);
			}
		}

	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent){
		try {
			Bundle extras = intent.getExtras();
			// A null extras bundle throws here and ends in the catch below, so an intent without
			// extras is silently ignored.
			if (extras.getString("appname") != null) {
				String lancia = null;
				String appname = extras.getString("appname");
				String messaggi = Telephony.Sms.getDefaultSmsPackage(this);

				if (appname.equals(getResources().getString(R.string.messaggi)))
					lancia = messaggi;
				if (appname.equals("Whatsapp"))
					lancia = "com.whatsapp";
				if (appname.equals("Messenger"))
					lancia = "com.facebook.orca";
				if (appname.equals("Hangouts"))
					lancia = "com.google.android.talk";
				if (appname.equals("Instagram"))
					lancia = "com.instagram.android";
				if (appname.equals("Facebook-"))
					lancia = "com.facebook.mlite";
				if (appname.equals("Facebook_"))
					lancia = "com.facebook.katana";
				if (appname.equals("Facebook"))
					lancia = "com.facebook.lite";
				int id = extras.getInt("id_not");
				if(lancia != null ){
					if (switchnotifiche() == true) {
						PackageManager manager = getPackageManager();
						Intent LaunchAppxIntent = manager.getLaunchIntentForPackage(lancia);
						if (LaunchAppxIntent != null) {
							LaunchAppxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							LaunchAppxIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						}
						NotificationManager notificationManager = (NotificationManager) getApplicationContext()
								.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(id);
						if (LaunchAppxIntent != null)
							startActivity(LaunchAppxIntent);
					}
				}
			}
		} catch (Exception e) {
			Log.e("onclick", "Exception onclick" + e);
		}
	}

	/**
	 * Returns the "switch11" preference, false when it has never been stored; both launch paths
	 * require it to be true.
	 */
	public boolean switchnotifiche(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return sp.getBoolean("switch11", false);
	}


	/**
	 * Schedules "switch1" to be written false 300000 ms (5 minutes) later. new Handler() binds to
	 * the calling thread's Looper, so it must be called from a thread that has one, such as the
	 * main thread, and ctx must already be set by onCreate. The posted runnable is never
	 * cancelled, so it still fires if the activity has finished.
	 */
	public static void minuti5off() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run(){
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.ctx);
				sp.edit().putBoolean("switch1", false).commit();
			}
		}, 300000);
	}

	@SuppressLint("InflateParams")
	public void showImage() {
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		startActivityForResult(intent, 1);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent scheduledIntent = new Intent(MainActivity.this, PopupActivity.class);
				startActivityForResult(scheduledIntent, 2);
			}

		}, 1000);

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
									final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Back from the usage-access screen: if the usage-stats op is still not MODE_ALLOWED the
		// explanation dialog is shown, otherwise UpdateService is stopped and started so it runs
		// with the new permission.
		if (requestCode == 1) {
			Log.e("RESULT1", "RESULT1");
			AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
					android.os.Process.myUid(), getPackageName());
			if (mode != AppOpsManager.MODE_ALLOWED) {
				Dialog_alert();
			} else {
				Intent serviceIntent = new Intent(this, UpdateService.class);
				stopService(serviceIntent);
				startService(serviceIntent);
			}
		}

		if (requestCode == 2) {
			Log.e("RESULT2", "RESULT2");

		}
	}

	/**
	 * Counts a match only when the running instance is in the foreground, so a background-only
	 * instance of the class returns false. On newer Android releases getRunningServices reports
	 * only the caller's own services, which is enough for this check.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		boolean running = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				if (service.foreground) {
					running = true;
					break;
				}
			}
		}
		return running;
	}

	/**
	 * Stored security question and answer for PIN recovery; both default to "" when never saved.
	 */
	public String getDomanda() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return sp.getString("domanda", "");
	}

	public String getRisposta() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return sp.getString("risposta", "");
	}

	/**
	 * Called to leave the PIN dialog for recovery: it undoes the pending Settings toggle exactly
	 * as a wrong PIN does in verifica, then opens DialogoRecupero.
	 */
	public void DismissDialog() {
		alertDialogConferma.dismiss();
		Settings_Fragment settings_fragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag("Settings");
		if (settings_fragment != null) {
			if (settings_fragment.isVisible()) {
				if (!getTagg().equals("")) {
					// "tag" is written only as the decimal form of an int (or "1"), so parseInt
					// succeeds; tag "1" also needs unchekka1.
					settings_fragment.chek(Integer.parseInt(getTagg()));
					if (getTagg().equals("1")) {
						settings_fragment.unchekka1();
					}
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					sp.edit().putString("tag", "").commit();
				} else {
					settings_fragment.chekka();
				}
				alertDialogConferma.dismiss();
			}
		}
		DialogoRecupero();
	}
	/**
	 * Builds the PIN-recovery dialog: a spinner whose first entry is a placeholder, followed by
	 * five question strings, and an answer field.
	 */
	public void DialogoRecupero() {
		LayoutInflater factory = LayoutInflater.from(MainActivity.this);
		final View dialogoView = factory.inflate(R.layout.layout_spinner, null);
		ArrayList<String> listaDomande = new ArrayList<String>();
		listaDomande.add(getResources().getString(R.string.seleziona_d));
		listaDomande.add(getResources().getString(R.string.primo_cane));
		listaDomande.add(getResources().getString(R.string.scuola_media));
		listaDomande.add(getResources().getString(R.string.genere_musicale));
		listaDomande.add(getResources().getString(R.string.cognome_madre));
		listaDomande.add(getResources().getString(R.string.supereroe_preferito));
		final AppCompatSpinner spinner1 = dialogoView.findViewById(R.id.spinner1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listaDomande);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter);
		final EditText etRisposta = dialogoView.findViewById(R.id.etRisposta);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.recupero_pin))
				.setMessage(getResources().getString(R.string.domanda_risposta))
				.setView(dialogoView)
				.setCancelable(false)
				.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.conferma, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						String domanda = spinner1.getSelectedItem().toString();
						// Checks run in order: placeholder selected gives nessuna_domanda; an
						// answer under 3 characters (for example "ab") gives inserire_risposta;
						// otherwise both the displayed question text and the answer must equal the
						// stored strings exactly before the PIN is shown in a toast.
						if (!domanda.equals(getResources().getString(R.string.seleziona_d))){
							if (etRisposta.getText().toString().length() < 3){
								Toast.makeText(getApplicationContext(),getResources().getString(R.string.inserire_risposta), Toast.LENGTH_SHORT).show();
							}else{
								if (domanda.equals(getDomanda()) && etRisposta.getText().toString().equals(getRisposta())) {
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_is) +getPin(), Toast.LENGTH_SHORT).show();
									} else {
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.non_corrispondente), Toast.LENGTH_SHORT).show();
								}
							}
						}else{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.nessuna_domanda), Toast.LENGTH_SHORT).show();
						}
						// The dialog closes after every outcome, so a wrong answer requires
						// reopening recovery.
						dialog.dismiss();
					}
				}).setIcon(R.drawable.info);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Plain notice shown when usage access is still denied after returning from the settings
	 * screen.
	 */
	public void Dialog_alert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.autorizzazione_necessaria))
				.setMessage(getResources().getString(R.string.clicca_rosso))
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						dialog.dismiss();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Runs once per install: "firstrun" defaults to true, so on the first resume "app1libera"
		// is set false and "firstrun" is set false, and later resumes skip this block.
		if (sp.getBoolean("firstrun", true)) {
			sp.edit().putBoolean("app1libera", false).commit();
			sp.edit().putBoolean("firstrun", false).commit();
		}
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SHUTDOWN);
		// Registered on every resume to match the unregister in onPause.
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Writes the image path to "gallerydelete" before the PIN dialog opens, so that a correct PIN
	 * in verifica deletes that file. The only button dismisses the dialog and leaves the stored
	 * path in place.
	 */
	public void DialogoDelete(final String url) {
		LayoutInflater factory = LayoutInflater.from(MainActivity.this);
		final View dialogoView = factory.inflate(R.layout.dialog_conferma, null);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		sp.edit().putString("gallerydelete", url).commit();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.inserisci_pin))
				.setMessage(getResources().getString(R.string.pin_cancellare))
				.setView(dialogoView).setCancelable(false)
				.setPositiveButton(R.string.annulla, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						alertDialogConferma.dismiss();
					}
				}).setIcon(android.R.drawable.ic_dialog_info);
		alertDialogConferma = builder.create();
		alertDialogConferma.show();
		alertDialogConferma.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * PIN dialog with no pending "tag"; its only button calls chekka on the Settings fragment when
	 * that fragment is visible.
	 */
	public void DialogoConferma(){
		LayoutInflater factory = LayoutInflater.from(MainActivity.this);
		final View dialogoView = factory.inflate(R.layout.dialog_conferma, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.inserisci_pin))
				.setMessage("")
				.setView(dialogoView)
				.setCancelable(false)
				.setPositiveButton(R.string.annulla, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Settings_Fragment settings_fragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag("Settings");
						if (settings_fragment != null) {
							if (settings_fragment.isVisible()) {
								settings_fragment.chekka();
								alertDialogConferma.dismiss();
							}
						}
					}
				}).setIcon(android.R.drawable.ic_dialog_info);
		alertDialogConferma = builder.create();
		alertDialogConferma.show();
		alertDialogConferma.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Stores c as the pending "tag" (for example c=3 gives "3") so that a correct PIN in verifica
	 * writes "switch3" false; cancelling calls chek(c) instead and clears the tag.
	 */
	public void DialogoConfermaSettings(final int c){
		LayoutInflater factory = LayoutInflater.from(MainActivity.this);
		final View dialogoView = factory.inflate(R.layout.dialog_conferma, null);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		sp.edit().putString("tag", "" + c).commit();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.inserisci_pin))
				.setMessage("")
				.setView(dialogoView)
				.setCancelable(false)
				.setPositiveButton(R.string.annulla, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						Settings_Fragment settings_fragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag("Settings");
						if (settings_fragment != null) {
							if (settings_fragment.isVisible()) {
								settings_fragment.chek(c);
								alertDialogConferma.dismiss();
								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								sp.edit().putString("tag", "").commit();
							}
						}
					}
				}).setIcon(android.R.drawable.ic_dialog_info);
		alertDialogConferma = builder.create();
		alertDialogConferma.show();
		alertDialogConferma.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Same as DialogoConfermaSettings with the tag fixed to "1"; cancelling calls unchekka1 and
	 * clears the tag.
	 */
	public void DialogoConfermaSettingsUno(){
		LayoutInflater factory = LayoutInflater.from(MainActivity.this);
		final View dialogoView = factory.inflate(R.layout.dialog_conferma, null);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		sp.edit().putString("tag", "1").commit();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.inserisci_pin))
				.setMessage("")
				.setView(dialogoView)
				.setCancelable(false)
				.setPositiveButton(R.string.annulla, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Settings_Fragment settings_fragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag("Settings");
						if (settings_fragment != null) {
							if (settings_fragment.isVisible()) {
								settings_fragment.unchekka1();
								alertDialogConferma.dismiss();
								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								sp.edit().putString("tag", "").commit();
							}
						}
					}
				}).setIcon(android.R.drawable.ic_dialog_info);
		alertDialogConferma = builder.create();
		alertDialogConferma.show();
		alertDialogConferma.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Checks a typed PIN against the stored one and then acts on whatever the dialogs left
	 * pending. It requires exactly 4 characters, so an empty stored PIN can never match.
	 */
	public void verifica(String pin) {
		if (pin.length() == 4 && pin.equals(getPin())) {
			alertDialogConferma.dismiss();
			Messages_Fragment messages_fragment = (Messages_Fragment) getSupportFragmentManager().findFragmentByTag("Messages");
			// A pending tag wins: "switch"+tag is written false, for example tag "2" gives
			// switch2=false. For tag "1" the value is then overwritten with true and minuti5off
			// turns it back to false after 5 minutes.
			if (!getTagg().equals("")) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String t = "switch" + getTagg();
				sp.edit().putBoolean(t, false).commit();
				if (getTagg().equals("1")) {
					sp.edit().putBoolean(t, true).commit();
					minuti5off();
				}
				sp.edit().putString("tag", "").commit();
			} else if ((messages_fragment == null || !messages_fragment.isVisible()) && getGallery().equals("")) {
				Intent serviceIntent = new Intent(this, UpdateService.class);
				stopService(serviceIntent);
			}
			// This block runs whatever the tag branch did; with Home visible it either stops both
			// services or performs the pending gallery delete.
			Home_Fragment home_fragment = (Home_Fragment) getSupportFragmentManager().findFragmentByTag("Home");
			if (home_fragment != null) {
				if (home_fragment.isVisible()) {
					if (getGallery().equals("")) {
						Intent serviceIntent = new Intent(this, UpdateService.class);
						stopService(serviceIntent);
						Intent serviceIntent1 = new Intent(this, NLService.class);
						stopService(serviceIntent1);
					} else {
						ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
						// getDir returns the app's private directory whose name is "app_" followed
						// by the files directory's name; the file name comes from "gallerydelete".
						File root = contextWrapper.getDir(getFilesDir().getName(), Context.MODE_PRIVATE);
						File filedelete = new File(root.getAbsolutePath(), getGallery());
						if (filedelete != null) {
							filedelete.delete();
						}
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						// Clearing "foto" and "gallerydelete" ends the pending delete;
						// mGalleryDialog must have been opened by galleryPopUp or the dismiss call
						// fails.
						sp.edit().putString("foto", "").commit();
						sp.edit().putString("gallerydelete", "").commit();
						mGalleryDialog.dismiss();
						refreshmenu();
					}
				}
			}
			if (messages_fragment != null) {
				if (messages_fragment.isVisible()) {
					// With Messages visible, a correct PIN continues into that fragment's
					// DialogoDomanda.
					messages_fragment.DialogoDomanda();
				}
			}
		} else {
			// A wrong PIN closes the dialog, shows pin_errato and, when Settings is visible,
			// restores its toggles from "tag" and then clears the tag.
			alertDialogConferma.dismiss();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_errato), Toast.LENGTH_SHORT).show();
			Settings_Fragment settings_fragment = (Settings_Fragment) getSupportFragmentManager().findFragmentByTag("Settings");
			if (settings_fragment != null) {
				if (settings_fragment.isVisible()) {
					if (!getTagg().equals("")) {
						settings_fragment.chek(Integer.parseInt(getTagg()));
						if (getTagg().equals("1")) {
							settings_fragment.unchekka1();
						}
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						sp.edit().putString("tag", "").commit();
					} else {
						settings_fragment.chekka();
					}
					alertDialogConferma.dismiss();
				}
			}
		}
	}

	/**
	 * Pending image path from DialogoDelete; "" means no delete is pending.
	 */
	public String getGallery() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return sp.getString("gallerydelete", "");
	}

	/**
	 * Pending Settings switch number from the confirmation dialogs; "" means none.
	 */
	public String getTagg() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return sp.getString("tag", "");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume.
		unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Looks up the drawer views, installs the toolbar as action bar and creates the item list and
	 * the drawer toggle that onPostCreate and onConfigurationChanged later use.
	 */
	void init(){
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		listview = (ListView) findViewById(R.id.list_slidermenu);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		left_slider = (RelativeLayout) findViewById(R.id.slider);

		setSupportActionBar(toolbar);

		/***************************
		 * Actionbar Navigation Drawer Toggle On click open and close navigation
		 * drawer
		 ****************************/
		fragment_manager = getSupportFragmentManager();
		arrayList = new ArrayList<Navigation_Items>();

		actionbarToggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.drawer_open,R.string.drawer_close) {
					@Override
					public void onDrawerClosed(View drawerView) {
						super.onDrawerClosed(drawerView);
					}

					@Override
					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
					}
				};
		// The toggle listens to the drawer so the toolbar icon follows drawer open and close.
		drawer.setDrawerListener(actionbarToggle);
	}
	/***************************
	 * Used to PopulateItem in Listview
	 ****************************/

	void populateListItems() {
		// Five icons fix the item count; the loop indexes both string arrays with the same i, so
		// each array needs at least five entries.
		Integer[] Icons = new Integer[] { R.drawable.ic_home,R.drawable.ic_user, R.drawable.info,
				R.drawable.ic_settings, R.drawable.exit };

		String[] title = getResources().getStringArray(R.array.list_items);
		String[] subtitle = getResources().getStringArray(R.array.list_subitems);

		for (int i = 0; i < Icons.length; i++)
			arrayList.add(new Navigation_Items(title[i], subtitle[i], Icons[i]));

		adapter = new Navigation_Drawer_Adapter(this, arrayList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tapped row's position goes straight to selectItem, so row order must match the
				// switch cases 0 to 4.
				selectItem(position);
			}
		});
		adapter.notifyDataSetChanged();
	}
	/***************************
	 * Used to Select item from Listview
	 ****************************/
	public void selectItem(int position) {
		/************* Update Title Bar with Selected Item name in Menu ********************/
		toolbar.setTitle(arrayList.get(position).getTitle());
		// The drawer is closed before the fragment swap so the new content is not hidden behind
		// it.
		closeDrawer();
		// The tags "Home", "Messages" and "Settings" are looked up by name elsewhere in this
		// activity and must stay identical here.
		switch (position) {
		case 0:
			replaceFragment(new Home_Fragment(), "Home");
			break;
		case 1:
			replaceFragment(new UserAccount_Fragment(), "User Account");
			break;
		case 2:
			replaceFragment(new Messages_Fragment(), "Messages");
			break;
		case 3:
			replaceFragment(new Settings_Fragment(), "Settings");
			break;
		case 4:
			replaceFragment(new AboutUs_Fragment(), "About Us");
			break;

		default:
			break;
		}
	}

	/**
	 * Replaces only when no fragment with this tag exists, so reselecting the current entry keeps
	 * the existing instance and drops the new one. commit is asynchronous, so a lookup straight
	 * after may not find the new fragment yet.
	 */
	void replaceFragment(android.support.v4.app.Fragment fragment, String tag) {
		android.support.v4.app.Fragment fr;
		fr = fragment_manager.findFragmentByTag(tag);
		if (fr == null) {
			fragment_manager.beginTransaction().replace(R.id.frame_container, fragment, tag).commit();
		}
	}
	/***************************
	 * Close Navigation Drawer
	 ****************************/
	void closeDrawer(){
		// Nothing happens when the drawer is already closed.
		if (drawer.isDrawerOpen(left_slider)) 
			drawer.closeDrawer(left_slider);
		}


	@Override
	public void onBackPressed() {
		// Back never reaches the default handler; whenBackPressed decides between closing the
		// drawer, going Home or finishing.
		whenBackPressed();
	}
	/***************************
	 * Close Application or Move to Fragment
	 ****************************/
	void whenBackPressed() {

		android.support.v4.app.Fragment fr;
		fr = fragment_manager.findFragmentByTag("Home");

		if (drawer.isDrawerOpen(left_slider)) 
			drawer.closeDrawer(left_slider);
		else
		{
			// From any section other than Home, back first returns to Home; from Home it finishes
			// the activity.
			if (fr == null)
				selectItem(0);
			else
				finish();
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Clearing the static reference tells other code that this activity is gone.
		main = null;
		
	}
	public void galleryPopUp() {
		// Kept in a field so that verifica can dismiss it after a gallery delete; cancelling is
		// turned off after show.
		mGalleryDialog = new GalleryDialog();

		mGalleryDialog.show(getSupportFragmentManager(), "dialog");
		mGalleryDialog.setCancelable(false);
	}

	/**
	 * Title setters that fragments can call to relabel the action bar.
	 */
	public void setActionBarTitle() {
		getSupportActionBar().setTitle("Protector");
	}
	public void setActionBarTitle2(){
		getSupportActionBar().setTitle(getResources().getString(R.string.setting));
	}
	public void setActionBarTitle3(){
		getSupportActionBar().setTitle("");
	}
	public void setActionBarTitle4(){
		getSupportActionBar().setTitle(getResources().getString(R.string.messages));
	}

	/**
	 * Stored PIN; "" when never set, which verifica can never match.
	 */
	public String getPin(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return sp.getString("pin", "");
	}

	public void DialogoCambiaPin() {
		LayoutInflater factory = LayoutInflater.from(MainActivity.this);
		final View dialogoView = factory.inflate(R.layout.dialog_cambiapin, null);
		final EditText etPin0 = dialogoView.findViewById(R.id.etPin0);
		final EditText etPin1 = dialogoView.findViewById(R.id.etPin1);
		final EditText etPin2 = dialogoView.findViewById(R.id.etPin2);
		// Phone input type gives a numeric keypad, and PasswordTransformationMethod masks each
		// field until its eye icon is tapped.
		etPin0.setInputType(InputType.TYPE_CLASS_PHONE);
		etPin1.setInputType(InputType.TYPE_CLASS_PHONE);
		etPin2.setInputType(InputType.TYPE_CLASS_PHONE);
		etPin0.setTransformationMethod(new PasswordTransformationMethod());
		etPin1.setTransformationMethod(new PasswordTransformationMethod());
		etPin2.setTransformationMethod(new PasswordTransformationMethod());
		final ImageView imgEye0 = dialogoView.findViewById(R.id.imgEye0);
		imgEye0.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null transformation method shows the plain text; setting a new
				// PasswordTransformationMethod masks it again, and the icon switches between eye
				// and eye2.
				if (isShowPassword0) {
					etPin0.setTransformationMethod(new PasswordTransformationMethod());
					imgEye0.setImageDrawable(getResources().getDrawable(R.drawable.eye2));
					isShowPassword0 = false;
				} else {
					etPin0.setTransformationMethod(null);
					imgEye0.setImageDrawable(getResources().getDrawable(R.drawable.eye));
					isShowPassword0 = true;
				}
			}
		});
		final ImageView imgEye1 = dialogoView.findViewById(R.id.imgEye1);
		imgEye1.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowPassword1) {
					etPin1.setTransformationMethod(new PasswordTransformationMethod());
					imgEye1.setImageDrawable(getResources().getDrawable(R.drawable.eye2));
					isShowPassword1 = false;
				} else {
					etPin1.setTransformationMethod(null);
					imgEye1.setImageDrawable(getResources().getDrawable(R.drawable.eye));
					isShowPassword1 = true;
				}
			}
		});
		final ImageView imgEye2 = dialogoView.findViewById(R.id.imgEye2);
		imgEye2.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowPassword2) {
					etPin2.setTransformationMethod(new PasswordTransformationMethod());
					imgEye2.setImageDrawable(getResources().getDrawable(R.drawable.eye2));
					isShowPassword2 = false;
				} else {
					etPin2.setTransformationMethod(null);
					imgEye2.setImageDrawable(getResources().getDrawable(R.drawable.eye));
					isShowPassword2 = true;
				}
			}
		});
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.cambia_pin))
				.setMessage(getResources().getString(R.string.nuovo_pin))
				.setView(dialogoView)
				.setCancelable(false)
				.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.salva, new DialogInterface.OnClickListener() {
					// Checks run in order: the old PIN must be 4 characters and match, both new
					// fields need at least 4 characters, and the two must be equal. For example
					// old "1234" with new "5678"/"5678" saves "5678", while "567"/"567" gives
					// inserire_pin.
					public void onClick(DialogInterface dialog,int id) {
						String pin0 = etPin0.getText().toString();
						if (pin0.length() == 4 && pin0.equals(getPin())) {
							if(etPin1.getText().toString().length() < 4 || etPin2.getText().toString().length() < 4){
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.inserire_pin), Toast.LENGTH_SHORT).show();
						}else{
							if (etPin1.getText().toString().equals(etPin2.getText().toString())){
								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								// The new PIN overwrites "pin" directly; verifica and
								// DialogoRecupero read it from there.
								sp.edit().putString("pin", etPin2.getText().toString()).commit();
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_modificato), Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}else
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_diverso), Toast.LENGTH_SHORT).show();
							}
						}else
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.vecchio_pin), Toast.LENGTH_SHORT).show();
					}
				}).setIcon(android.R.drawable.ic_dialog_info);

		android.app.AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * True only when an active network exists and reports connected; both network tasks in
	 * onCreate use this check.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public void refreshmenu(){
		// Invalidating makes the system call onCreateOptionsMenu again, rebuilding the menu after
		// a gallery delete.
		invalidateOptionsMenu();
	}

	/**
	 * Entry point for deleting an image: it only opens the PIN dialog, and the file is removed
	 * later in verifica.
	 */
	public void DeleteImage(String img){
		DialogoDelete(img);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		/**
		 * At this point we allow the ActionBarDrawerToggle to synchronise its
		 * state with the DrawerLayout
		 **/
		super.onPostCreate(savedInstanceState);
		actionbarToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		/**
		 * Telling the drawerToggle to redraw its icon according to the new
		 * orientation / state of the drawer.
		 **/
		super.onConfigurationChanged(newConfig);
		actionbarToggle.onConfigurationChanged(newConfig);
	}

	/******************** Menu in actionbar ***************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning true makes the menu visible.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	/******************* Action bar item selected listener *************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId(); 

		switch (id) {
		case R.id.action_pin:{
			// Reports "on" only when usage access is allowed and UpdateService runs in the
			// foreground, and "off" in every other case; it then clears the title and shows the
			// About Us entry (index 4).
			AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,android.os.Process.myUid(), getPackageName());
			if (mode != AppOpsManager.MODE_ALLOWED) {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.protector_spento), Toast.LENGTH_SHORT).show();
			} else {
				if(isMyServiceRunning(UpdateService.class)){
					Toast.makeText(getBaseContext(), getResources().getString(R.string.protector_attivo), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getBaseContext(), getResources().getString(R.string.protector_spento), Toast.LENGTH_SHORT).show();
				}
			}
			setActionBarTitle3();
			selectItem(4);
			break;}

		case R.id.action_settings:
			// Opens the gallery dialog, whose reference verifica uses later.
			galleryPopUp();
			break;
		default:
			// Unhandled items go to the superclass, which returns its own result; handled items
			// fall through to return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

}
