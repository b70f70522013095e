package com.gb.lumanisystem;

import android.app.Activity;
import android.os.Bundle;

public class AddComplain extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
