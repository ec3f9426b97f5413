package com.brilebex.protector;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Hint shown over the usage-access settings: where to tap. A tap closes it.
 */
public class PopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView hint = new ImageView(this);
		hint.setImageResource(R.drawable.suggerimento);
		hint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(hint);
	}
}
