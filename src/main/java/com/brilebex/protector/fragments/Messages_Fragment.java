/*
 * A settings screen for the PIN and recovery question, hosted by MainActivity, which every click
 * handler casts getActivity() to. The pin, domanda and risposta values live in the app's default
 * SharedPreferences and are read fresh by the three getters each time they are needed. The buttons
 * either show a toast or delegate to the host's dialog methods, and the text link opens a mail
 * chooser. DialogoDomanda edits and saves domanda and risposta, then opens DialogoChiudi, which
 * returns the host to item 4.
 */
package com.brilebex.protector.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilebex.protector.MainActivity;
import com.brilebex.protector.R;

import java.util.ArrayList;

public class Messages_Fragment extends Fragment{
 
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messages_fragment, container,false);
        // Without this call, onPrepareOptionsMenu below would not be invoked for this fragment, so
        // the two hidden actions would stay visible.
        setHasOptionsMenu(true); 
        TextView tv = view.findViewById(R.id.txtlink);
        Button ButtonDomanda = view.findViewById(R.id.ButtonDomanda);
        Button ButtonPin = view.findViewById(R.id.ButtonPin);
        ButtonDomanda.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The stored domanda is read on each click, and the host's DialogoConferma is
				// invoked whether it is empty or set.
				if(getDomanda().equals("")){
		        	((MainActivity) getActivity()).DialogoConferma();
		        }
				else
				{
					((MainActivity) getActivity()).DialogoConferma();
				}
			}});
        ButtonPin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    // An empty string is getPin's default, so "no PIN saved yet" shows the
			    // pin_nonancora toast instead of opening the change-PIN dialog.
			    if(getPin().equals("")){
		            Toast.makeText(getActivity(),getResources().getString(R.string.pin_nonancora),  Toast.LENGTH_SHORT).show();
				}
				else
				{
					((MainActivity) getActivity()).DialogoCambiaPin();
					
				}
				
			}});
        
        tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that
				// can send it, with recipient, subject and body pre-filled.
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contact@example.com" });
	            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "APP PROTECTOR");
	            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.testo_mail));
	            getActivity().startActivity(Intent.createChooser(emailIntent,getResources().getString(R.string.invia_mail)));
				
			}});
       return view;
        
       
    
    }
    /**
     * These getters return "" when the key was never written, and need the fragment to be
     * attached, because getActivity() supplies the context.
     */
    public String getPin(){
       	   SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
       	   return sp.getString("pin","");
      }
    public String getDomanda(){
   	   SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    return sp.getString("domanda","");
}
    public String getRisposta(){
	   SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	return sp.getString("risposta","");
    }
  /**
   * Builds a spinner dialog of recovery questions plus an answer field, pre-filled from the saved
   * values, and saves both only if validation passes.
   */
  public void DialogoDomanda(){
	  View dialogoView = View.inflate(getActivity(), R.layout.layout_spinner, null);
	  ArrayList<String> listaDomande = new ArrayList<String>();
      // Position 0 is the seleziona_d prompt, which is treated everywhere below as "no question
      // chosen" rather than as a real question.
      listaDomande.add(getResources().getString(R.string.seleziona_d));
      listaDomande.add(getResources().getString(R.string.primo_cane));
      listaDomande.add(getResources().getString(R.string.scuola_media));
      listaDomande.add(getResources().getString(R.string.genere_musicale));
      listaDomande.add(getResources().getString(R.string.cognome_madre));
      listaDomande.add(getResources().getString(R.string.supereroe_preferito));
      final AppCompatSpinner spinner1 = dialogoView.findViewById(R.id.spinner1);
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,listaDomande);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinner1.setAdapter(adapter);
      // The saved domanda is preselected only when it is a real question, so an unset or
      // placeholder value leaves the spinner on the prompt.
      if(!getDomanda().equals(getResources().getString(R.string.seleziona_d)) && !getDomanda().equals(""))
      {
    	  spinner1.setSelection(adapter.getPosition(getDomanda()));
      }
      
       final EditText etRisposta = dialogoView.findViewById(R.id.etRisposta);
       // The field is pre-filled only for answers of 3 or more characters, matching the minimum
       // length enforced on save.
       if(getRisposta().length() > 2 )
       {
    	   etRisposta.setText(getRisposta());
       }
      
       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
   	   builder.setTitle(getResources().getString(R.string.domanda))
   	   .setMessage(getResources().getString(R.string.recuparare_pin))
   	   .setView(dialogoView)
   	   .setCancelable(false)
   	   .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
   		      {
   				public void onClick(DialogInterface dialog, int which) {
   				dialog.dismiss();
   				      }
   		      })

      .setPositiveButton(R.string.salva, new DialogInterface.OnClickListener() 
	      	{
				// Validation order is question first, then answer length. For example, the prompt
				// entry shows nessuna_domanda, "ab" shows inserire_risposta, and "abc" is saved.
				// Only a successful save opens DialogoChiudi.
				public void onClick(DialogInterface dialog, int which){
				String domanda = spinner1.getSelectedItem().toString();
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
				if(!domanda.equals(getResources().getString(R.string.seleziona_d)))
				{
					if(etRisposta.getText().toString().length() < 3)
		           	{
		           		Toast.makeText(getActivity(),getResources().getString(R.string.inserire_risposta),  Toast.LENGTH_SHORT).show();
		           	}
						else
						{
							SharedPreferences.Editor Ed = sp.edit();
							Ed.putString("domanda",spinner1.getSelectedItem().toString());
							Ed.putString("risposta",etRisposta.getText().toString());
							// commit writes synchronously, so the getters read the new domanda and
							// risposta as soon as this returns.
							Ed.commit();
							dialog.dismiss();
							DialogoChiudi();
						 }
	        		}
	        		else
	        		{
	            		Toast.makeText(getActivity(), getResources().getString(R.string.nessuna_domanda), Toast.LENGTH_SHORT).show();
	        		}
				
				dialog.dismiss();
		             }
		        })
   
   .setIcon(R.drawable.info);         
   AlertDialog alertDialog = builder.create();
   alertDialog.show();
   // The dialog window is sized to wrap its content once it is shown.
   alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
 }
  
  /**
   * This dialog cannot be cancelled, so its single fine button is the only way out, and it moves
   * the host to item 4 via selectItem.
   */
  public void DialogoChiudi(){
	   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	   builder.setTitle(getResources().getString(R.string.app_name))
	   .setMessage(getResources().getString(R.string.memorizzato_domanda))
	   .setCancelable(false)
	   .setPositiveButton(R.string.fine, new DialogInterface.OnClickListener() 
	   		{
	            public void onClick(DialogInterface dialog, int which)
	            {
	            	dialog.dismiss();
	            	((MainActivity) getActivity()).selectItem(4);
	            
				 }
	   		})
	   
	   .setIcon(R.drawable.info);         
	   AlertDialog alertDialog = builder.create();
	   alertDialog.show();
	   alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
	 }

  /**
   * Hides action_settings and action_pin while this fragment is shown. This relies on the
   * options-menu flag set in onCreateView.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
   
   MenuItem item = menu.findItem(R.id.action_settings);
   item.setVisible(false); 
   MenuItem item2 = menu.findItem(R.id.action_pin);
   item2.setVisible(false); 
   
  }
   
  }
