/*
 * Builds the home screen and keeps it in step with two conditions: whether this package has
 * usage-stats access, and whether a PIN is stored under "pin" in the default SharedPreferences.
 * onCreateView applies the layout once. A Timer then reapplies the same checks every two seconds
 * on the UI thread and also shows whether UpdateService runs in the foreground. Without usage
 * access or without a PIN, a foreground UpdateService is stopped. DialogoPin saves a new PIN and
 * starts the service, and its follow-up dialog leads to Settings_Fragment.
 */
package com.brilebex.protector.fragments;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilebex.protector.MainActivity;
import com.brilebex.protector.R;
import com.brilebex.protector.UpdateService;

import java.util.Timer;
import java.util.TimerTask;

public class Home_Fragment extends Fragment{

	/**
	 * Views looked up in onCreateView and shared by the timer refresh, the click listeners and
	 * onResume; all are assigned before the timer is scheduled.
	 */
	Button Button1, ButtonPin,ButtonImpostazioni;
	TextView textview2, textview3,textviewdata2,textviewsicurezza;
	LinearLayout ll1;
	ImageView imgLogo;
	/**
	 * Created in onCreateView and cancelled only in onDestroy; its own thread runs the periodic
	 * tick.
	 */
	Timer timer;

	/**
	 * Track whether each PIN field currently shows plain text; each flips on every tap of the
	 * matching eye icon in DialogoPin.
	 */
	public boolean isShowPassword = false, isShowPassword2 = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView =  inflater.inflate(R.layout.home_fragment,container,false);



		// Needed so that onPrepareOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);

		textview2 = rootView.findViewById(R.id.textview2);
		textview3 = rootView.findViewById(R.id.textview3);
		textviewdata2 = rootView.findViewById(R.id.textviewdata2);

		Button1 = rootView.findViewById(R.id.Button1);
		ButtonPin = rootView.findViewById(R.id.Button2);
		ButtonImpostazioni = rootView.findViewById(R.id.button_impostazioni);

		ll1 = rootView.findViewById(R.id.ll1);

		imgLogo = rootView.findViewById(R.id.imgLogo);

		textviewsicurezza = rootView.findViewById(R.id.textviewsicurezza);

		((MainActivity)getActivity()).setActionBarTitle();

		



		// checkOpNoThrow reports a denied or default grant as a mode value instead of throwing, so
		// the comparison below covers every case.
		AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getActivity().getPackageName());

		// any mode but MODE_ALLOWED: usage access not granted
		if(mode != AppOpsManager.MODE_ALLOWED){

			// isMyServiceRunning counts only foreground instances, so only such an instance is
			// stopped here.
			if (isMyServiceRunning(UpdateService.class)) {

				Intent serviceIntent1 = new Intent(getActivity(),UpdateService.class);
				getActivity().stopService(serviceIntent1);
			}
			// Error state: the #cc0000 banner shows the clicca_qui prompt, and the logo and every
			// control are hidden. INVISIBLE keeps the hidden views' space, while GONE removes the
			// logo's space.
			ll1.setBackgroundColor(Color.parseColor("#cc0000"));
			textview2.setText(getResources().getString(R.string.clicca_qui));
			textviewdata2.setText(getResources().getString(R.string.protector_disabilitato));

			textview2.setVisibility(View.VISIBLE);
			textviewdata2.setVisibility(View.VISIBLE);
			//logo
			imgLogo.setVisibility(View.GONE);

			ButtonPin.setVisibility(View.INVISIBLE);
			Button1.setVisibility(View.INVISIBLE);
			textviewsicurezza.setVisibility(View.INVISIBLE);
			ButtonImpostazioni.setVisibility(View.INVISIBLE);
			textview3.setVisibility(View.INVISIBLE);

		}
		else{

			// Allowed state: the banner turns grey and padded, its two texts are cleared and GONE,
			// and the logo and status line show; the PIN checks below then decide which buttons
			// appear.
			ll1.setBackgroundColor(Color.parseColor("#e5e5e5"));
			ll1.setPadding(0,10,0,10);
			ButtonImpostazioni.setVisibility(View.VISIBLE);

			textview2.setText("");
			textviewdata2.setText("");

			textview2.setVisibility(View.GONE);
			textviewdata2.setVisibility(View.GONE);
			textview3.setVisibility(View.VISIBLE);

			imgLogo.setVisibility(View.VISIBLE);

			// A stored security question hides the link to Messages_Fragment. Without one, the
			// link shows once a PIN exists. When both are empty, the view keeps its layout
			// visibility.
			if(!getDomanda().equals("")){
				textviewsicurezza.setVisibility(View.INVISIBLE);

			}else if(!getPin().equals("")){
				textviewsicurezza.setVisibility(View.VISIBLE);
			}

			Log.e("ALLOWED","ALLOWED");


			// No PIN yet: only ButtonPin is offered, and a foreground service is stopped until
			// DialogoPin saves a PIN.
			if(getPin().equals("")){
				textview3.setVisibility(View.INVISIBLE);
				Button1.setVisibility(View.INVISIBLE);

				ButtonPin.setVisibility(View.VISIBLE);
				ButtonImpostazioni.setVisibility(View.INVISIBLE);

				if (isMyServiceRunning(UpdateService.class)) {
					Intent serviceIntent = new Intent(getActivity(),UpdateService.class);
					getActivity().stopService(serviceIntent);
				}




			}else{
				// With a PIN, the on/off button, status line and settings button show; the timer
				// tick fills in their texts.
				ButtonImpostazioni.setVisibility(View.VISIBLE);
				textview3.setVisibility(View.VISIBLE);
				Button1.setVisibility(View.VISIBLE);
				ButtonPin.setVisibility(View.INVISIBLE);





			}

		}


		// A delay of 1000 ms and a period of 2000 ms give ticks at 1 s, 3 s, 5 s and so on. Each
		// tick runs on the Timer's own thread, so every view change is posted with runOnUiThread.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Once Home is left, a tick and the refresh that it posted do nothing.
				android.app.Activity attivita = getActivity();
				if (attivita == null) return;
				attivita.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// getActivity and getResources below need an attached fragment, which this
						// guard ensures for each posted refresh.
						if (!isAdded()) return;

						AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
						int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getActivity().getPackageName());

						// Same two-state layout as in onCreateView, reapplied so that a grant or
						// revocation of usage access shows within one period.
						if(mode != AppOpsManager.MODE_ALLOWED){

							if (isMyServiceRunning(UpdateService.class)) {

								Intent serviceIntent1 = new Intent(getActivity(),UpdateService.class);
								getActivity().stopService(serviceIntent1);
							}
							ll1.setBackgroundColor(Color.parseColor("#cc0000"));
							textview2.setText(getResources().getString(R.string.clicca_qui));
							textviewdata2.setText(getResources().getString(R.string.protector_disabilitato));

							textview2.setVisibility(View.VISIBLE);
							textviewdata2.setVisibility(View.VISIBLE);

							//logo
							imgLogo.setVisibility(View.GONE);
							ButtonPin.setVisibility(View.INVISIBLE);
							Button1.setVisibility(View.INVISIBLE);
							textviewsicurezza.setVisibility(View.INVISIBLE);
							ButtonImpostazioni.setVisibility(View.INVISIBLE);
							textview3.setVisibility(View.INVISIBLE);
						}
						else{

							ll1.setBackgroundColor(Color.parseColor("#e5e5e5"));
							ll1.setPadding(0,10,0,10);
							ButtonImpostazioni.setVisibility(View.VISIBLE);


							textview2.setText("");
							textviewdata2.setText("");

							textview2.setVisibility(View.GONE);
							textviewdata2.setVisibility(View.GONE);

							imgLogo.setVisibility(View.VISIBLE);

							textview3.setVisibility(View.VISIBLE);
							if(!getDomanda().equals("")){
								textviewsicurezza.setVisibility(View.INVISIBLE);

							}else if(!getPin().equals("")){
								textviewsicurezza.setVisibility(View.VISIBLE);
							}


							if(getPin().equals("")){
								textview3.setVisibility(View.INVISIBLE);
								Button1.setVisibility(View.INVISIBLE);

								ButtonPin.setVisibility(View.VISIBLE);
								ButtonImpostazioni.setVisibility(View.INVISIBLE);

								if (isMyServiceRunning(UpdateService.class)) {
									Intent serviceIntent = new Intent(getActivity(),UpdateService.class);
									getActivity().stopService(serviceIntent);
								}




							}else{
								ButtonImpostazioni.setVisibility(View.VISIBLE);
								textview3.setVisibility(View.VISIBLE);
								Button1.setVisibility(View.VISIBLE);
								ButtonPin.setVisibility(View.INVISIBLE);





							}

						}


						// Only here does the status line follow the service. A foreground
						// UpdateService gives green protector_acceso with spegni; otherwise it is
						// red protector_spento with accendi. This runs in both states, though in
						// the error state textview3 and Button1 are invisible.
						if (isMyServiceRunning(UpdateService.class)) {
							textview3.setTextColor(Color.parseColor("#339900"));
							textview3.setText(getResources().getString(R.string.protector_acceso));
							Button1.setText(getResources().getString(R.string.spegni));
						}else{
							textview3.setTextColor(Color.parseColor("#cc0000"));
							textview3.setText(getResources().getString(R.string.protector_spento));
							Button1.setText(getResources().getString(R.string.accendi));
						}

					}

				});
			}
		},1000, 2000);


		// Swaps Messages_Fragment in for this fragment; the transaction is not added to the back
		// stack.
		textviewsicurezza.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				((MainActivity)getActivity()).setActionBarTitle4();

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Messages_Fragment messages_Fragment = new Messages_Fragment();
				ft.replace(R.id.frame_container, messages_Fragment, "Messages");
				ft.commit();

			}
		});


		// A running foreground instance is handed to MainActivity.DialogoConferma. Otherwise
		// UpdateService is started and the texts switch at once, instead of waiting up to two
		// seconds for the next tick.
		Button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


				if (isMyServiceRunning(UpdateService.class)) {
					((MainActivity)getActivity()).DialogoConferma();

				}else{

					Intent serviceIntent = new Intent(getActivity(),UpdateService.class);
					getActivity().startService(serviceIntent);
					//setta le scritte su acceso
					textview3.setTextColor(Color.parseColor("#339900"));
					textview3.setText(getResources().getString(R.string.protector_acceso));
					Button1.setText(getResources().getString(R.string.spegni));
				}
			}
		});



		// Swaps in Settings_Fragment under the tag "Settings" after MainActivity updates the
		// title.
		ButtonImpostazioni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


				((MainActivity)getActivity()).setActionBarTitle2();

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Settings_Fragment settings_fragment = new Settings_Fragment();
				ft.replace(R.id.frame_container, settings_fragment, "Settings");
				ft.commit();

			}
		});


		// The banner reacts only while usage access is still missing (any mode but MODE_ALLOWED).
		ll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Usage access is checked again at tap time, so a tap after the grant does nothing
				// even before the timer has redrawn the banner.
				AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
				int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getActivity().getPackageName());


				if(mode != AppOpsManager.MODE_ALLOWED){

					((MainActivity)getActivity()).showImage();

				}




			}
		});


		ButtonPin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					DialogoPin();
			}
		});


		return rootView;
	}




	/**
	 * setCancelable(false) leaves continua as the only way out, and continua moves on to
	 * Settings_Fragment.
	 */
	public void DialogoVedi(){

		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());

		builder1.setTitle(getResources().getString(R.string.protector_attivo));	//Impostiamo il titolo
		builder1.setMessage(getResources().getString(R.string.protector_attivato));	//Impostiamo il messaggio da visualizzare
		builder1.setCancelable(false);

		builder1.setPositiveButton(R.string.continua,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();



						((MainActivity)getActivity()).setActionBarTitle2();

						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Settings_Fragment settings_fragment = new Settings_Fragment();
						ft.replace(R.id.frame_container, settings_fragment, "Settings");
						ft.commit();

					}
				});






		builder1.setIcon(android.R.drawable.ic_dialog_info);	//Impostiamo l'icona
		AlertDialog alert11 = builder1.create(); 					//Creiamo il dialogo
		alert11.show();  											//Visualizziamo il dialogo
		// Shrinks the shown dialog window to wrap its content in both directions.
		alert11.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);



	}



	/**
	 * Asks for the PIN twice in masked fields, each with an eye icon that toggles the masking.
	 */
	public void DialogoPin(){

		View custom = View.inflate(getActivity(), R.layout.dialog_pin, null);

		final EditText etPin1 = custom.findViewById(R.id.etPin1);
		final EditText etPin2 = custom.findViewById(R.id.etPin2);

		// Phone input type brings up a numeric, dialer-style keypad.
		etPin1.setInputType(InputType.TYPE_CLASS_PHONE);
		etPin2.setInputType(InputType.TYPE_CLASS_PHONE);

		etPin1.setTransformationMethod(new PasswordTransformationMethod());
		etPin2.setTransformationMethod(new PasswordTransformationMethod());

		final ImageView imgEye1 = custom.findViewById(R.id.imgEye1);

		imgEye1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Shown text goes back to dots with the eye2 icon; masked text loses its
				// transformation and gets the eye icon.
				if(isShowPassword){
					etPin1.setTransformationMethod(new PasswordTransformationMethod());
					imgEye1.setImageDrawable(getResources().getDrawable(R.drawable.eye2));
					isShowPassword = false;
				}
				else{
					etPin1.setTransformationMethod(null);
					imgEye1.setImageDrawable(getResources().getDrawable(R.drawable.eye));
					isShowPassword = true;
				}
			}
		});

		final ImageView imgEye2 = custom.findViewById(R.id.imgEye2);
		imgEye2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(isShowPassword2){
					etPin2.setTransformationMethod(new PasswordTransformationMethod());
					imgEye2.setImageDrawable(getResources().getDrawable(R.drawable.eye2));
					isShowPassword2 = false;
				}
				else{
					etPin2.setTransformationMethod(null);
					imgEye2.setImageDrawable(getResources().getDrawable(R.drawable.eye));
					isShowPassword2 = true;
				}
			}
		});


		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setTitle(getResources().getString(R.string.memorizza_pin));	//Impostiamo il titolo
		builder1.setMessage(getResources().getString(R.string.imposta_pin));	//Impostiamo il messaggio da visualizzare
		builder1.setView(custom);
		builder1.setCancelable(false);

		builder1.setPositiveButton(R.string.continua,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Both entries need at least four characters and must then match exactly.
						// For example, "1234"/"1234" is saved, "123"/"123" shows inserire_pin2 and
						// "1234"/"1243" shows pin_diverso2. In both failure cases the positive
						// button still closes the dialog, so ButtonPin has to be pressed again.
						if(etPin1.getText().toString().length()>=4 && etPin2.getText().toString().length()>=4){

							if(etPin1.getText().toString().equals(etPin2.getText().toString())){

								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
								// commit writes synchronously, so the next getPin call, including
								// the timer's, already sees the new PIN and shows the on/off
								// controls.
								sp.edit().putString("pin", etPin2.getText().toString()).commit();




								// isMyServiceRunning counts only foreground instances, so the stop
								// first clears any instance running without foreground status
								// before the fresh start.
								if (!isMyServiceRunning(UpdateService.class)) {
									Intent serviceIntent = new Intent(getActivity(),UpdateService.class);
									getActivity().stopService(serviceIntent);
									getActivity().startService(serviceIntent);

								}


								dialog.dismiss();
								// The confirmation dialog appears only after a successful save.
								DialogoVedi();


							}else{

								Toast.makeText(getActivity(), getResources().getString(R.string.pin_diverso2), Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getActivity(), getResources().getString(R.string.inserire_pin2), Toast.LENGTH_SHORT).show();
						}

					}
				});

		builder1.setIcon(android.R.drawable.ic_dialog_info);				//Impostiamo l'icona
		AlertDialog alert11 = builder1.create(); 									//Creiamo il dialogo
		alert11.show();  															//Visualizziamo il dialogo

		alert11.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


	}



	/**
	 * Like getPin and getFoto, reads the application context's default SharedPreferences and
	 * returns an empty string for an absent key, which callers treat as not set. Each getter needs
	 * an attached fragment because getActivity is dereferenced.
	 */
	public String getDomanda() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		return sp.getString("domanda", "");

	}


	public String getPin() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		return sp.getString("pin", "");

	}

	public String getFoto() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		return sp.getString("foto", "");

	}




	/**
	 * The timer lives until the fragment itself is destroyed. cancel stops further ticks, but a
	 * refresh already posted still runs into the isAdded guard.
	 */
	@Override
	public void onDestroy() {



		super.onDestroy();

		timer.cancel();
	}



	/**
	 * Reapplies the security-link rule on each resume, with the same empty-string cases as
	 * onCreateView.
	 */
	@Override
	public void onResume() {


		super.onResume();

		if(!getDomanda().equals("")){
			textviewsicurezza.setVisibility(View.INVISIBLE);

		}else if(!getPin().equals("")){
			textviewsicurezza.setVisibility(View.VISIBLE);
		}



	}





	/**
	 * The action_settings icon shows intrusi_si once a "foto" preference is stored and intrusi_no
	 * otherwise; action_pin is hidden on this screen.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {


		MenuItem item = menu.findItem(R.id.action_settings);

		if(getFoto().equals("")){

			item.setIcon( ContextCompat.getDrawable(getActivity(), R.drawable.intrusi_no));

		}
		else{
			item.setIcon( ContextCompat.getDrawable(getActivity(), R.drawable.intrusi_si));

		}

		item.setVisible(true);


		MenuItem item2 = menu.findItem(R.id.action_pin);
		item2.setVisible(false);



	}





	/**
	 * Scans every running service, with Integer.MAX_VALUE as the limit, for a matching class name.
	 * A match counts only while it runs in the foreground, so an instance running in the
	 * background yields false.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {




		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				if(service.foreground){

					return true;
				}    
			}
		}

		return false;
	}




}
