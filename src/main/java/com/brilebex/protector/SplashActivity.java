package com.brilebex.protector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;

/**
 * Launcher: online it runs lanciaad, which goes on to MainActivity; offline it goes on at once.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		NetworkInfo ni = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			new lanciaad(this, this).execute();
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
