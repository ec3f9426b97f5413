/*
 * Collects a four-digit PIN, masked, and passes it to whichever activity hosts the view. The field
 * watches its own text; when the fourth digit lands it copies the text, empties the field and
 * calls that activity's verifica. The host must be MainActivity or Activity_Screen2, because both
 * the digit handler and the "forgot PIN?" handler cast the context to one of the two and any other
 * host fails that cast.
 */
package com.brilebex.protector;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Masked PIN entry of dialog_conferma (MainActivity) and activity_screen2 (Activity_Screen2). At the
 * fourth digit it hands the PIN to its host's verifica and clears itself; the "forgot PIN?" text
 * calls MainActivity.DismissDialog or Activity_Screen2.DialogoRecupero.
 */
public class CampoPin extends LinearLayout implements TextWatcher {

	EditText etPin;
	TextView tvRecupero;

	public CampoPin(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		etPin = new EditText(context);
		// The number class with the password variation gives a digit keypad and shows dots instead
		// of the digits.
		etPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The length filter caps the text at four characters, and typed or pasted text beyond that
		// is cut off. The length-is-4 test in afterTextChanged therefore fires exactly when the
		// field becomes full.
		etPin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		etPin.addTextChangedListener(this);
		addView(etPin);
		tvRecupero = new TextView(context);
		tvRecupero.setText(R.string.pin_dimenticato);
		tvRecupero.setPadding(0, 24, 0, 24);
		tvRecupero.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getContext() instanceof MainActivity)
					((MainActivity) getContext()).DismissDialog();
				else
					((Activity_Screen2) getContext()).DialogoRecupero();
			}
		});
		addView(tvRecupero);
	}

	public void afterTextChanged(Editable s) {
		if (s.length() == 4) {
			String pin = s.toString();
			// The PIN is copied before clearing, so clearing first is safe. Clearing leaves the
			// field empty whatever verifica does next. The clear fires afterTextChanged again with
			// length 0, which does nothing.
			s.clear();
			if (getContext() instanceof MainActivity)
				((MainActivity) getContext()).verifica(pin);
			else
				((Activity_Screen2) getContext()).verifica(pin);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
