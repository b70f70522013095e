/*
 * Changes the logged-in user's password. send checks the old password locally against the value
 * stored under "password", validates the new one, and posts user_id and the new password through a
 * private AsyncTask. done runs on the main thread with the server's answer; on "1" it stores the
 * new password so later checks on this screen match, then closes.
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/** Changes the logged-in user's password: the old one is checked against the stored login. */
public class ChangePwd extends Activity {
	EditText oldpwd, newpwd, cnfpwd;
	String url;
	ProgressDialog dialog;
	/**
	 * Reused on each send; put overwrites the same two keys.
	 */
	JSONObject data = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_change_pwd);
		setActionBar("Change Password");
		oldpwd = (EditText) findViewById(R.id.pwdedit1);
		newpwd = (EditText) findViewById(R.id.pwdedit2);
		cnfpwd = (EditText) findViewById(R.id.pwdedit3);
		url = getResources().getString(R.string.uppwd);
	}

	public void send(View v) {
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		// Checked against the stored value only, with no server round trip.
		if (!oldpwd.getText().toString().equals(Main.getDefaults("password", getApplicationContext()))) {
			oldpwd.setError("Oops! Old Password Incorrect");
		} else if (newpwd.getText().toString().equals("")) {
			newpwd.setError("Oops! Missing New Password");
		} else if (!newpwd.getText().toString().equals(cnfpwd.getText().toString())) {
			cnfpwd.setError("Oops! Password Not Matched");
		} else if (!cd.isConnectingToInternet()) {
			Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
		} else {
			try {
				data.put("user_id", Main.getDefaults("user_id", getApplicationContext()));
				data.put("pwd", newpwd.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs the request off the main thread; the answer arrives in done.
			Get(url, data.toString());
		}
	}

	void done(String result) {
		if (result.equals("1")) {
			// Stored only on "1", so any other answer keeps the old password in the defaults.
			Main.setDefaults("password", newpwd.getText().toString(), getApplicationContext());
			Toast.makeText(getApplicationContext(), "Password Changed!", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(getApplicationContext(), "Password Not Changed!", Toast.LENGTH_SHORT).show();
		}
	}
	// Async Http Get request: url, then the URL-encoded json; the answer goes to done(...)
	private void Get(final String url, final String json) {
		// The local class reads url and json from the enclosing method's final parameters, so
		// execute() is called with no arguments.
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(ChangePwd.this);
				dialog.setMessage("Just a Moment...");
				// Touching outside cannot dismiss the dialog while the request runs.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				// Runs on a background thread; Utils.get blocks until the server answers.
				return Utils.get(url, json);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Called on the main thread after the dialog is gone, with the raw answer.
				done(result);
			}
		}
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute();
	}

	public void setActionBar(String heading) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}
}
