/*
 * Full-screen PIN gate that shows over the keyguard. verifica compares the entered value with the
 * stored "pin". A match writes release flags to the default SharedPreferences and closes the
 * screen. A mismatch hands off to BackCameraService for a photo. DialogoRecupero offers a
 * question-and-answer path that reveals the stored PIN in a toast. Between onStart and onStop a
 * Timer re-hides the system bars once a second, and onDestroy stores the close time and lets the
 * bars show again.
 */
package com.brilebex.protector;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * NewApi lint is suppressed for the whole class, so newer-API calls here, such as
 * setNavigationBarColor and checkSelfPermission, get no lint warning; only verifica checks SDK_INT
 * before its call.
 */
@SuppressLint("NewApi") public class Activity_Screen2 extends Activity {


	/**
	 * Re-applies the immersive flags every second. It is made in onStart and cancelled in both
	 * onStop and onDestroy.
	 */
	Timer timer;
	
	TextView textview_setting;
	
	/**
	 * Checked by default in onCreate; verifica reads it to decide whether a correct PIN also
	 * writes disattivadurantesessione.
	 */
	CheckBox chk_lock;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_screen2);
      
      
      chk_lock=findViewById(R.id.chk_lock);
      // The listener does nothing; the box's state is only read later, in verifica.
      chk_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
    	  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
    	  }
      });
      chk_lock.setChecked(true);

      
      
      // The flags are applied here and then every second by timer. With plain IMMERSIVE (not sticky)
      // the bars stay visible after a swipe until the flags are set again.
      hideSystemUI(); 
      // Adds the window flags that let this screen appear over the keyguard and wake the display;
      // see unlockScreen.
      unlockScreen();
      
      // Logs the close time stored by the last onDestroy, or 0 if none has been stored yet.
      Log.e("TIME ONCREATE da SHARED ",""+TimeVisibile());

      getWindow().setNavigationBarColor(Color.BLACK);
      
      
      getWindow().setStatusBarColor(Color.BLACK);
      
      
      // lanciaad2 is started only when isNetworkAvailable reports a connected active network;
      // offline the screen opens without it.
      if(isNetworkAvailable())
          new lanciaad2(this,this).execute();     
          
      textview_setting=findViewById(R.id.textview_setting);
      textview_setting.setOnClickListener(new View.OnClickListener(){
		public void onClick(View arg0) {
        	
            // commit writes synchronously, so aprisettings is stored before finish runs below.
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor Ed=sp.edit();
            Ed.putBoolean("aprisettings", true);
            Ed.commit(); 
            // ACTION_MAIN with CATEGORY_HOME sends the user to the launcher, and finish drops this
            // screen so Back does not return to it.
            Intent back = new Intent(Intent.ACTION_MAIN);
			back.addCategory(Intent.CATEGORY_HOME);
			startActivity(back);
			finish();
            
        
		}
    });


  
 }

  /**
   * Stored question text, or "" when none is stored. DialogoRecupero compares it with the
   * spinner's displayed text, so it matches only if it equals one of those resource strings
   * exactly.
   */
  public String getDomanda(){
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return sp.getString("domanda", "");
	}
	
	/**
	 * Stored recovery answer, compared exactly and case-sensitively with the typed text.
	 */
	public String getRisposta(){
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return sp.getString("risposta", "");
	}
  
  
	  /**
	   * getActiveNetworkInfo returns null when no network is active; the null check covers that
	   * before isConnected is asked.
	   */
	  public boolean isNetworkAvailable() {
	        ConnectivityManager connectivityManager 
	              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	    }
	  
	  
/**
 * Builds a non-cancelable dialog with a question spinner and an answer field. The PIN is shown
 * only when both the selected question and the typed answer match the stored pair.
 */
public void DialogoRecupero(){

		
		final View dialogoView=View.inflate(this, R.layout.layout_spinner,null);
		
		//inserisco tutte le voci nell'Arraylist
		final  ArrayList<String> listaDomande=new ArrayList<>();
		// Index 0 is a placeholder; the confirm handler treats it as no question chosen.
		listaDomande.add(getResources().getString(R.string.seleziona_d));
		listaDomande.add(getResources().getString(R.string.primo_cane));
		listaDomande.add(getResources().getString(R.string.scuola_media));
		listaDomande.add(getResources().getString(R.string.genere_musicale));
		listaDomande.add(getResources().getString(R.string.cognome_madre));
		listaDomande.add(getResources().getString(R.string.supereroe_preferito));
		
		final AppCompatSpinner spinner1= dialogoView.findViewById(R.id.spinner1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,listaDomande);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter);
		final EditText etRisposta=dialogoView.findViewById(R.id.etRisposta);
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.recupero_pin))
				.setMessage(getResources().getString(R.string.domanda_risposta))
				.setView(dialogoView)
				.setCancelable(false)
				.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				})
				.setPositiveButton(R.string.conferma, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Checks run in order: placeholder selected, then answer shorter than 3
						// characters, then the match. For example, a real question with answer
						// "ab" (2 characters) gets the inserire_risposta toast without any
						// comparison.
						final String domanda=spinner1.getSelectedItem().toString();
						//se domanda== hai selezionato una domanda
						if(!domanda.equals(getResources().getString(R.string.seleziona_d))){

							if(etRisposta.getText().toString().length()<3){
								Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.inserire_risposta),
										Toast.LENGTH_SHORT).show();
							}
							else if(domanda.equals(getDomanda())&&
									etRisposta.getText().toString().equals(getRisposta())){

								// The stored PIN is shown in plain text inside a short toast.
								Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.pin_is) + getPin(),
										Toast.LENGTH_SHORT).show();


							}else{
								Toast.makeText(getApplicationContext()
										,getResources().getString(R.string.non_corrispondente),Toast.LENGTH_SHORT).show();
							}

						}else{
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.nessuna_domanda),
									Toast.LENGTH_SHORT).show();
						}
						// Runs for every outcome, so after a failed attempt the dialog must be
						// opened again.
						dialog.dismiss();

					}
				})
				.setIcon(R.drawable.info);

		AlertDialog alertDialog=builder.create();
		alertDialog.show();
		// The size is set after show(); WRAP_CONTENT shrinks the dialog window to fit its content.
		alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		
	}


@Override  
public void onWindowFocusChanged(boolean hasFocus) {

}



/**
 * Constructing BackCameraService starts the capture at once, because its constructor calls
 * surfaceCreated itself; the object is not kept.
 */
public void takePictureNoPreview(){
	new BackCameraService(Activity_Screen2.this);
}



/**
 * FLAG_SHOW_WHEN_LOCKED draws this activity above the lock screen, FLAG_DISMISS_KEYGUARD dismisses
 * a non-secure keyguard, and FLAG_TURN_SCREEN_ON wakes the display when the window is shown.
 */
private void unlockScreen(){
	final  Window window = getWindow();
	window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
}

/**
 * Stored PIN, or "" when none is stored.
 */
public String getPin(){
	 SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	return sp.getString("pin","");
}

/**
 * A value is accepted only with exactly four characters that equal the stored PIN; "123" fails on
 * length before any comparison and goes to the photo branch.
 */
public void verifica(String valore){
	    if(valore.length()==4 && valore.equals(getPin())){
            //pin corretto
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor Ed=sp.edit();
            // app1libera is set on every correct entry; disattivadurantesessione is added only
            // while chk_lock is checked.
            Ed.putBoolean("app1libera", true);

			if(chk_lock.isChecked()){
            	//se spuntato, Libera app temporaneamente
            	Ed.putBoolean("disattivadurantesessione", true);	 		   
            }

			// One commit stores both flags together before finish closes the screen.
			Ed.commit();	
			finish();
		}
		else{
			// From API 23 (above LOLLIPOP_MR1) CAMERA is a runtime permission, so the photo is
			// taken only if it was granted. Below that the permission comes with install and the
			// photo is always attempted.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
	                takePictureNoPreview();
			} else
				takePictureNoPreview();
		}
	}


public void chiudi(){
	finish();
	}

/**
 * Milliseconds written by onDestroy, or 0 before any onDestroy has stored a value.
 */
public Long TimeVisibile(){
	SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	return sp.getLong("timevisibile",0);
}


@Override
public void onDestroy(){

 super.onDestroy();
 // timer is cancelled in onStop too. Calling Timer.cancel again has no further effect.
 timer.cancel();
	 
  	 // Stores the close time from System.currentTimeMillis; in the code shown, onCreate, onResume
  	 // and onStop only log it.
  	 SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor Ed=sp.edit();
        Ed.putLong("timevisibile", System.currentTimeMillis());
        Ed.commit();

        // Clears the hide flags that hideSystemUI set, so the bars can appear again.
        showSystemUI();

}


@Override
public void onResume(){
 Log.e("onResume","onResume timevisibile "+TimeVisibile());
 super.onResume();
}

@Override
public void onStart(){
 super.onStart();
 // A cancelled Timer cannot be rescheduled, so each start, back from recents too, makes a new one.
 timer=new Timer();
 // First run after 1000 ms, then every 1000 ms. TimerTask runs on the Timer's own background
 // thread, so the view flags are set through runOnUiThread.
 timer.scheduleAtFixedRate(new TimerTask() {         
     @Override
     public void run() {
         runOnUiThread(new Runnable() {
             @Override
             public void run() {
                  hideSystemUI();
             }
         });
     }
 }, 1000, 1000);
}

@Override
public void onStop(){
// Stops the repeating task while the screen is not visible; onStart makes a fresh Timer when it
// returns.
timer.cancel();
 Log.e("onStop","onStop timevisibile "+TimeVisibile());
 super.onStop();
}


 /**
  * Hides both bars and lays the content out beneath them. The LAYOUT_* flags are the same as in
  * showSystemUI, so switching between the two does not shift the content.
  */
 private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE // set stable flag to carryover from showSystemUI()
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
         | View.SYSTEM_UI_FLAG_IMMERSIVE);
       
    }

   
    /**
     * Keeps only the layout flags and drops HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE, so the bars
     * reappear over content that stays laid out full-screen.
     */
    private void showSystemUI() {
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
 
    
}


}
