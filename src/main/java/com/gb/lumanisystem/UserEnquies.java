package com.gb.lumanisystem;

import android.app.Activity;
import android.os.Bundle;

public class UserEnquies extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
