/*
 * Screen that only shows the gb_short_form layout and has no behaviour of its own.
 */
package com.gb.lumanisystem;

import android.app.Activity;
import android.os.Bundle;

public class ShortForm extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_short_form);
	}
}
