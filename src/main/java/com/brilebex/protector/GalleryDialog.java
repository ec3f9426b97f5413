/*
 * Dialog that pages through the photos saved by BackCameraService, or shows a placeholder image
 * when there are none. onCreateDialog lists the private directory by file name and hands the names
 * to ImageAdapter for a ViewPager. It also wires the close icon to clear the "foto" and
 * "gallerydelete" preferences and ask MainActivity to refresh its menu.
 */
package com.brilebex.protector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class GalleryDialog extends DialogFragment {
	/**
	 * Holds file names only, not full paths, and is rebuilt on each onCreateDialog.
	 */
	ArrayList<String> arraylist_Url;

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
		View convertview = getActivity().getLayoutInflater().inflate(R.layout.dialog_show_images, null);
	
		ViewPager viewPager = convertview.findViewById(R.id.view_pager);
		ImageView imageview_close = convertview.findViewById(R.id.imageview_close_imageshow);
		ImageView imageview_noimage = convertview.findViewById(R.id.imageview_noimage);



		
		arraylist_Url = new ArrayList<String>();
		ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());

		// Same directory expression that BackCameraService uses when saving.
		File directory = cw.getDir(getActivity().getFilesDir().getName(), Context.MODE_PRIVATE);
		Log.e("DIRECTORY"," "+ directory);
	    File[] files = directory.listFiles();
	    Log.d("Files", "Size: "+ files.length);
	    for (int i=0; i < files.length; i++)
	    {
	        arraylist_Url.add(files[i].getName());
	        Log.d("Files", "FileName:" + files[i].getName());
	    }

		
		
		
		
		// An empty directory hides the pager and shows the no_intrusi image instead.
		if (arraylist_Url.size() > 0) {
			viewPager.setVisibility(View.VISIBLE);
			imageview_noimage.setVisibility(View.GONE);
			ImageAdapter adapter = new ImageAdapter(getActivity(), arraylist_Url);
            viewPager.setAdapter(adapter);
		}
		
		else {
			viewPager.setVisibility(View.GONE);
			imageview_noimage.setVisibility(View.VISIBLE);
			imageview_noimage.setBackgroundResource(R.drawable.no_intrusi);
		}
		
		imageview_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host activity must be MainActivity for the cast below. Both keys are cleared
				// to "" on every close, whether or not any photo was viewed.
				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
				sp.edit().putString("foto","").commit();
				sp.edit().putString("gallerydelete","").commit();
				((MainActivity)getActivity()).refreshmenu();
				GalleryDialog.this.dismiss();
			}
		});

		
		builder.setView(convertview);
		return builder.create();
	}
}
