/*
 * Builds a settings screen of thirteen switches and three info labels, where switch0 mirrors
 * whether UpdateService runs and the others mirror booleans in the default SharedPreferences.
 * onCreateView reads each stored state into its switch before attaching the listener, so these
 * first setChecked calls save nothing. Each listener saves one direction of a change at once and
 * passes the other to a confirmation dialog in MainActivity. The public methods chekka, unchekka1
 * and chek flip switches from outside, which re-enters the listeners. Notification access and
 * camera permission come back asynchronously through onActivityResult and
 * onRequestPermissionsResult, which finish or undo the pending switch change.
 */
package com.brilebex.protector.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.brilebex.protector.MainActivity;
import com.brilebex.protector.NLService;
import com.brilebex.protector.R;
import com.brilebex.protector.UpdateService;

/**
 * Must be hosted by MainActivity, because the listeners cast getActivity() to it. The lint
 * suppression covers checkSelfPermission, which the switch7 listener only calls after an SDK
 * check.
 */
@SuppressLint("NewApi")
public class Settings_Fragment extends Fragment {

    /**
     * For N from 1 to 12, switch N is stored under the preference key "switchN". switch0 has no
     * key; it shows whether UpdateService runs as a foreground service.
     */
    Switch switch0, switch1, switch2, switch3, switch4,
            switch5, switch6, switch7, switch8, switch9,
            switch10, switch11, switch12;

    /**
     * These labels hold no state; each one only opens an information dialog.
     */
    TextView tv_disinstalla, tv_notifiche, tv_impostazioni;
    /**
     * Ties the camera request made in the switch7 listener to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int MY_CAMERA_PERMISSION_CODE = 100;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate( R.layout.setting_fragment, container, false );
        // Without this call onPrepareOptionsMenu is never invoked, and the menu items keep their
        // activity defaults.
        setHasOptionsMenu(true);


        tv_disinstalla = view.findViewById(R.id.tv_disinstalla);
        tv_notifiche = view.findViewById(R.id.tv_notifiche);
        tv_impostazioni = view.findViewById(R.id.tv_impostazioni);

        // The three labels share one pattern: each shows its own warning string in a
        // non-cancelable dialog.
        tv_disinstalla.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  Dialog_Info(getResources().getString( R.string.avviso_disinstalla) );
                                              }
                                          });

        tv_notifiche.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  Dialog_Info(getResources().getString( R.string.avviso_notifiche) );
                                              }
                                          });

        tv_impostazioni.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Dialog_Info(getResources().getString( R.string.avviso_impostazioni) );
                                               }
                                           });



        switch0 = view.findViewById( R.id.switch0 );
        // The state is set before the listener exists, so opening the screen never starts the
        // service.
        switch0.setChecked(isMyServiceRunning(UpdateService.class));

        switch0.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                // It starts UpdateService unless a foreground instance is already running, and
                // otherwise asks MainActivity for confirmation when the switch is turned off.
                if(!isMyServiceRunning(UpdateService.class)) {

                    // The switch reads true on its next setup only once the service has gone
                    // foreground, because isMyServiceRunning ignores background instances.
                    Intent serviceIntent = new Intent( getActivity(), UpdateService.class);
                    getActivity().startService(serviceIntent);

                } else if (!isChecked) {
                    ((MainActivity)getActivity()).DialogoConferma();
                }


            }
        } );

        switch1 = view.findViewById( R.id.switch1 );
        // Starts unchecked when the key has never been written, because switch1() defaults to
        // false.
        switch1.setChecked(switch1());

        switch1.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // This is the reverse of the other preference switches: turning it off is saved at
                // once, and turning it on waits for DialogoConfermaSettingsUno, so this listener
                // never writes true here.
                if (!isChecked) {

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                    // commit() writes synchronously, so a switchN() getter called right after it
                    // sees the new value.
                    sp.edit().putBoolean("switch1", isChecked).commit();

                } else {
                    ((MainActivity)getActivity()).DialogoConfermaSettingsUno();
                }

            }
        } );

        switch2 = view.findViewById( R.id.switch2 );
        switch2.setChecked(switch2());

        switch2.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Switches 2 to 6, 8 to 10 and 12 all follow this shape: checking stores true,
                // while unchecking passes the switch's own number to DialogoConfermaSettings. This
                // fragment never writes false for these keys, so unchecked is only stored if that
                // dialog path saves it.
                if (isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                    sp.edit().putBoolean("switch2", isChecked).commit();
                } else {
                    ((MainActivity)getActivity()).DialogoConfermaSettings(2);
                }

            }
        } );

        switch3 = view.findViewById( R.id.switch3 );
        switch3.setChecked(switch3());

        switch3.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                    sp.edit().putBoolean("switch3", isChecked).commit();
                } else {
                    ((MainActivity)getActivity()).DialogoConfermaSettings(3);
                }

            }

        } );

        switch11 = view.findViewById( R.id.switch11 );
        switch11.setChecked(switch11() );

        switch11.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                if (isChecked) {

                    // true is stored only while NLService already appears among the running
                    // services; without it the user is sent to grant notification access first.
                    if(isNLServiceRunning()) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                        sp.edit().putBoolean("switch11", isChecked).commit();
                    } else {

                        // Ask the user to grant notification access; the result is handled in onActivityResult
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        // Request code 9 is the literal that onActivityResult checks for.
                        startActivityForResult(intent, 9);
                  }


                } else {
                    // If NLService is not running, unchecking does nothing, so "switch11" keeps
                    // whatever value it had.
                    if (isNLServiceRunning()) {

                          ((MainActivity)getActivity()).DialogoConfermaSettings(11);
                    }
                }

            }

        } );

        switch4 = view.findViewById( R.id.switch4 );
        switch4.setChecked(switch4());

        switch4.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                    sp.edit().putBoolean("switch4", isChecked).commit();
                } else {
                    ((MainActivity)getActivity()).DialogoConfermaSettings(4);
                }

            }
        } );

        switch5 = view.findViewById( R.id.switch5 );
        switch5.setChecked( switch5());

        switch5.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                    sp.edit().putBoolean("switch5", isChecked).commit();
                } else {
                    ((MainActivity)getActivity()).DialogoConfermaSettings(5);
                }

            }
        } );

        switch6 = view.findViewById( R.id.switch6 );
        switch6.setChecked(switch6());

        switch6.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                    sp.edit().putBoolean("switch6", isChecked).commit();
                } else {
                    ((MainActivity)getActivity()).DialogoConfermaSettings(6);
                }
            }
        } );

        switch8 = view.findViewById( R.id.switch8 );
        switch8.setChecked( switch8());

        switch8.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                    sp.edit().putBoolean("switch8", isChecked).commit();
                } else {
                    ((MainActivity)getActivity()).DialogoConfermaSettings(8);
                }

            }
        } );

        switch9 = view.findViewById( R.id.switch9 );
        switch9.setChecked( switch9() );

        switch9.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                    sp.edit().putBoolean("switch9", isChecked).commit();
                } else {
                    ((MainActivity)getActivity()).DialogoConfermaSettings(9);
                }
            }
        } );

        switch10 = view.findViewById( R.id.switch10 );
        switch10.setChecked( switch10() );

        switch10.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                    sp.edit().putBoolean("switch10", isChecked).commit();
                } else {
                    ((MainActivity)getActivity()).DialogoConfermaSettings(10);
                }
            }
        } );

        switch12 = view.findViewById( R.id.switch12 );
        switch12.setChecked(switch12() );

        switch12.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                    sp.edit().putBoolean("switch12", isChecked).commit();
                } else {
                    ((MainActivity)getActivity()).DialogoConfermaSettings(12);
                }

            }
        } );

        switch7 = view.findViewById( R.id.switch7 );
        switch7.setChecked( switch7() );
        switch7.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking may ask for the permission first; unchecking is saved at once.
                if (isChecked) {
                    // Runtime permissions exist only above LOLLIPOP_MR1, that is API 23 and later;
                    // older versions grant CAMERA at install, so the else branch saves directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (getActivity().checkSelfPermission( Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED) {
                            // Nothing is saved yet and the switch stays checked on screen;
                            // onRequestPermissionsResult either stores true or unchecks it.
                            requestPermissions( new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
                        } else {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                            sp.edit().putBoolean("switch7", isChecked).commit();
                        }
                    } else {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                        sp.edit().putBoolean("switch7", isChecked).commit();
                    }
                } else {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                    sp.edit().putBoolean("switch7", isChecked).commit();
                }
            }
        } );



        return view;
    }

    /**
     * Shows the given text under the shared warning title. setCancelable(false) means only the
     * positive button closes it.
     */
    public void Dialog_Info(String avviso) {

        final AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( getResources().getString( R.string.attenzione ))
                .setMessage(avviso)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // setLayout is applied after show(), once the dialog window has been set up, so the window
        // wraps its content.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the notification-access request started by switch11 uses code 9; other request
        // codes are ignored.
        if (requestCode == 9) {
            Log.e("service","" + isNLServiceRunning() );
             // The service state is checked again on return, because the user may have left the
             // settings screen without granting access.
             if(isNLServiceRunning()) {
                 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                 sp.edit().putBoolean("switch11", true).commit();
             } else {
                 // This re-enters the switch11 listener through its unchecked branch. Since
                 // NLService is not running there, nothing is saved and the preference stays as it
                 // was.
                 switch11.setChecked(false);
             }

        }
    }

    /**
     * Setting switch0 to true fires its listener only if switch0 was unchecked. The listener then
     * starts UpdateService unless a foreground instance is already running.
     */
    public void chekka() {
        switch0.setChecked(true);

    }

    /**
     * If switch1 was checked, its listener runs the unchecked branch and stores "switch1" as
     * false.
     */
    public void unchekka1() {
        switch1.setChecked(false);
    }

    /**
     * Checks the switch whose number is i; values outside 2 to 12 change nothing. Example: chek(4)
     * with switch4 unchecked fires its listener with isChecked true, which stores "switch4" as
     * true. chek(11) and chek(7) go through their extra checks again, so they may reopen the
     * notification settings or the camera permission request. If the switch is already checked, no
     * listener runs.
     */
    public void chek(int i) {


        if(i == 2) {
            switch2.setChecked(true);
        }

        if(i == 3) {
            switch3.setChecked(true);
        }

        if(i == 4) {
            switch4.setChecked(true);
        }
        if(i == 5) {
            switch5.setChecked(true);
        }
        if(i == 6) {
            switch6.setChecked(true);
        }

        if(i == 7) {
            switch7.setChecked(true);
        }

        if(i == 8) {
            switch8.setChecked(true);
        }
        if(i == 9) {
            switch9.setChecked(true);
        }
        if(i == 10) {
            switch10.setChecked(true);
        }

        if(i == 11) {
            switch11.setChecked(true);
        }

        if(i == 12) {
            switch12.setChecked(true);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Other request codes fall through without any action.
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {

            // grantResults may be empty when the request is interrupted, so the length is checked
            // before index 0 is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // This is the only path that stores true for switch7 after a runtime permission
                // request on API 23 and later.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
                sp.edit().putBoolean("switch7", true).commit();

            } else {
                // PERMISSO NON DATO
                switch7.setChecked(false);
                // switch7.setChecked(false) above re-enters its listener, which saves "switch7"
                // as false.
                Toast.makeText( getActivity(), getResources().getString( R.string.nofoto_intrusi),Toast.LENGTH_LONG).show();
            }

        }


    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the item that would open this screen again and shows the PIN item instead.
        menu.findItem( R.id.action_settings).setVisible(false);
        menu.findItem( R.id.action_pin).setVisible(true);
    }

    /**
     * Returns true only for a running instance of serviceClass that is in the foreground; a
     * background instance counts as not running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService( Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE sets no cap on how many running services are listed, so a match is not
        // cut off by a limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices( Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name taken from each service's ComponentName.
            if (serviceClass.getName().equals( service.service.getClassName())) {

                if(service.foreground)
                    return true;

            }
        }
        return false;
    }

    /**
     * Unlike isMyServiceRunning, any running NLService counts here, whether foreground or not.
     */
    private boolean isNLServiceRunning() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService( Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices( Integer.MAX_VALUE)) {
            if (NLService.class.getName().equals( service.service.getClassName())) {

                    return true;
            }
        }
        return false;
    }

    /**
     * Each switchN() getter reads its key from the default SharedPreferences and returns false
     * when the key is absent. For example, on first launch all twelve keys are missing, so
     * switches 1 to 12 start unchecked.
     */
    public boolean switch1() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sp.getBoolean("switch1", false);
    }

    public boolean switch2() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sp.getBoolean("switch2", false);
    }

    public boolean switch3() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sp.getBoolean("switch3", false);
    }

    public boolean switch4() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sp.getBoolean("switch4", false);
    }

    public boolean switch5() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sp.getBoolean("switch5", false);
    }

    public boolean switch6() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sp.getBoolean("switch6", false);
    }

    public boolean switch7() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sp.getBoolean("switch7", false);
    }

    public boolean switch8() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sp.getBoolean("switch8", false);
    }

    public boolean switch9() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sp.getBoolean("switch9", false);
    }

    public boolean switch10() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sp.getBoolean("switch10", false);
    }

    public boolean switch11() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sp.getBoolean("switch11", false);
    }

    public boolean switch12() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sp.getBoolean("switch12", false);
    }


}
