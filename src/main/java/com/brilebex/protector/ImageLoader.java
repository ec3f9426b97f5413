/*
 * Loads one intruder photo by file name from a private app directory and sets it on the given
 * view. The file is decoded right away on the calling thread.
 */
package com.brilebex.protector;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows an intruder photo by its file name, from the folder BackCameraService writes.
 */
public class ImageLoader {

	Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(String fileName, ImageView imageView) {
		ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
		// getDir is given the name of the files directory, so this finds the same folder
		// BackCameraService writes to, which the tests also use.
		File root = cw.getDir(context.getFilesDir().getName(), Context.MODE_PRIVATE);
		// When the file is missing or cannot be decoded, decodeFile gives null and the view ends
		// up with no image.
		imageView.setImageBitmap(BitmapFactory.decodeFile(new File(root, fileName).getAbsolutePath()));
	}
}
