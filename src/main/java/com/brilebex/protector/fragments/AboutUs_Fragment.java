package com.brilebex.protector.fragments;

import android.support.v4.app.Fragment;

/**
 * The drawer's exit entry: showing it closes the app.
 */
public class AboutUs_Fragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		getActivity().finish();
	}
}
