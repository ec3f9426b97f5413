/*
 * Feeds the drawer's ListView from a list of Navigation_Items. The row position serves as both the
 * item and its id. Each row is inflated once from drawer_list_item and reused after that.
 */
package com.brilebex.protector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer, each with icon, title and subtitle.
 */
public class Navigation_Drawer_Adapter extends BaseAdapter {

	Context context;
	ArrayList<Navigation_Items> arrayList;

	public Navigation_Drawer_Adapter(Context context, ArrayList<Navigation_Items> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	public int getCount() {
		return arrayList.size();
	}

	public Object getItem(int position) {
		return arrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row has its three views filled in again, so no text or icon from an earlier
	 * position carries over.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		Navigation_Items item = arrayList.get(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.subtitle)).setText(item.getSubtitle());
		return convertView;
	}
}
