/*
 * Inflates the Account screen of the drawer from useraccount_fragment.
 */
package com.brilebex.protector.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilebex.protector.R;

public class UserAccount_Fragment extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.useraccount_fragment, container, false);
	}
}
