/*
 * Pager adapter that builds one page per file name. Each page shows the image through an
 * ImageLoader, a position counter and a delete button that passes the name to
 * MainActivity.DeleteImage. instantiateItem adds each page to the container and destroyItem
 * removes it.
 */
package com.brilebex.protector;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter {

	Context context;
	ArrayList<String> arraylist_image_url;
	ImageLoader imageLoader;
	LayoutInflater inflater;

	public ImageAdapter(Context context, ArrayList<String> arraylist_image_url) {
		this.context = context;
		this.arraylist_image_url = arraylist_image_url;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return arraylist_image_url.size();
	}

	/**
	 * instantiateItem returns the page view itself as its key, so an identity comparison is
	 * enough.
	 */
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public Object instantiateItem(ViewGroup container, final int position) {
		View view = inflater.inflate(R.layout.row_imageadapter, null);
		ViewHolder holder = new ViewHolder();
		holder.imageview = view.findViewById(R.id.imageview_machin_image);
		holder.textview_count = view.findViewById(R.id.textview_loadingimage);
		holder.ImaDelete=view.findViewById(R.id.ImaDelete);
		// position is captured per page, so each button passes its own file name; the context must
		// be a MainActivity for the cast.
		holder.ImaDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//chiama il metodo nella classe Main
                ((MainActivity)context).DeleteImage(arraylist_image_url.get(position));
			}
		});
		
		// A new ImageLoader is made for each page and stored in the field, replacing the previous
		// one.
		imageLoader = new ImageLoader(context);
		imageLoader.DisplayImage(arraylist_image_url.get(position), holder.imageview);
		// The counter is 1-based: position 0 of three files shows "1/3".
		holder.textview_count.setText((position + 1) + "/" + arraylist_image_url.size());

		container.addView(view);
		return view;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}

	/**
	 * Only groups the views looked up in instantiateItem; it is not stored on the page or reused.
	 */
	public class ViewHolder {

		ImageView imageview;
		TextView textview_count; 
		ImageButton ImaDelete;
	}

}
