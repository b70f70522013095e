/*
 * Shows a dispatch form as a web page inside a WebView and lets that page drive native navigation.
 * onCreate reads a record id and a page type from the intent extras, picks one of three dispatch
 * page paths, and registers a JavaScriptInterface under the name "Android". Page script can use
 * that bridge to show or hide a shared progress dialog and to move to other screens. MyBrowser
 * keeps links to the app's own host inside the WebView and hands every other link to the system.
 */
package com.gb.lumanisystem;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint({"SetJavaScriptEnabled","JavascriptInterface"})
public class TentativeDispatch extends Activity {
	private WebView webView;
	// pid becomes the last path segment of the loaded page and is also passed on to Form by
	// jumptodispatch; oid and type come from the extras "oid" and "tp".
	String pid,oid,type;
	// Shared by progress and progressdismiss; it stays null until progress runs, so
	// progressdismiss relies on progress having been called first.
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_form);
		Bundle bundle = this.getIntent().getExtras();
		pid=bundle.getString("id");
		oid=bundle.getString("oid");
		type=bundle.getString("tp");
		setActionBar("Dispatch");
		webView=(WebView)findViewById(R.id.webView1);
		webView.setWebViewClient(new MyBrowser());
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		// A type of "2" or "3" selects the dispatch2 or dispatch3 page for the same pid, and any
		// other value keeps the base dispatch page; for example tp "3" with id "17" loads the
		// dispatch3 path ending in /17.
		String ul="http://app.example/app/appview/dispatch/"+pid;
		if(type.equals("2")){
			ul="http://app.example/app/appview/dispatch2/"+pid;
		}
		if(type.equals("3")){
			ul="http://app.example/app/appview/dispatch3/"+pid;
		}
		webView.loadUrl(ul);
		// Shows the loading dialog as soon as the load starts; it closes only when progressdismiss
		// is called, which page script can do through the "Android" bridge.
		final JavaScriptInterface gb = new JavaScriptInterface(getApplicationContext());
		gb.progress();

	}
	public void setActionBar(String heading){
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}
	
	private class MyBrowser extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        Uri uri = Uri.parse(url);
	        String scheme = uri.getScheme();
	        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
	                && "app.example".equalsIgnoreCase(uri.getHost())) {
	            view.loadUrl(url);
	        } else {
	            try {
	                startActivity(new Intent(Intent.ACTION_VIEW, uri));
	            } catch (ActivityNotFoundException e) {
	                e.printStackTrace();
	            }
	        }
	        return true;
	    }
	}
	// Returns the string stored under key in the default shared preferences, or null when the key
	// is absent.
	public static String getDefaults(String key, Context context) {
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    return preferences.getString(key, null);

	}

	// Each method marked @JavascriptInterface can be called from page script as
	// Android.progress(), Android.jump() and so on.
	public class JavaScriptInterface {
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    JavaScriptInterface(Context c) {
	        mContext = c;
	    }
	    @JavascriptInterface
        public void progress() {
					dialog = new ProgressDialog(TentativeDispatch.this);
					dialog.setMessage("Loading...");
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				        }
	    @JavascriptInterface
	    public void progressdismiss() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			    } 
				}
	    @JavascriptInterface
	    public void jump() {
			 Intent chnIntent = new Intent(TentativeDispatch.this, PostEnquiries.class);
			 mContext.startActivity(chnIntent);
			 finish();  
		   }
	    @JavascriptInterface
	    public void jumptodispatch(String typo,String oiid) {
			 Intent chnIntent = new Intent(TentativeDispatch.this, Form.class);
			 chnIntent.putExtra("ptype", "2");
			 chnIntent.putExtra("id", pid);
			 chnIntent.putExtra("typo", typo);
			 chnIntent.putExtra("oid", oiid);
			 mContext.startActivity(chnIntent);
			 finish();  
		   }
	}

}
