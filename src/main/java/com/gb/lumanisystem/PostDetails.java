/*
 * Shows a tab bar whose tabs carry only placeholder text: choosing a tab starts another activity
 * with this screen's id, oid and vw extras. onCreate opens the enquiry at once. The order tab
 * exists only when vw is "2".
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Details of one enquiry: tab 1 opens EnquiryDetails and, for a posted enquiry (vw "2"), tab 2
 * opens AllDetails of its order. Both get the extras this screen was started with.
 */
public class PostDetails extends Activity {
	String pid, oid, vw, site_name;
	TabHost tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_details_tab);
		Bundle b = getIntent().getExtras();
		pid = b.getString("id");
		oid = b.getString("oid");
		vw = b.getString("vw");
		site_name = b.getString("site_name");
		// Without a site_name extra the title falls back to the project, e.g. "Project 1024".
		setActionBar(site_name == null ? "Project " + pid : site_name);
		tabHost();
		open(0);
	}

	public void tabHost() {
		tabs = (TabHost) findViewById(android.R.id.tabhost);
		tabs.setup();
		addTab("0", R.string.tab_1_post);
		// Written as "2".equals(vw) so a missing vw extra simply leaves out the second tab.
		if ("2".equals(vw)) {
			addTab("1", R.string.tab_2_post);
		}
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tag) {
				// Tags are "0" and "1", parsed back into the number open expects.
				open(Integer.parseInt(tag));
			}
		});
	}

	private void addTab(String tag, int title) {
		TabHost.TabSpec spec = tabs.newTabSpec(tag);
		spec.setIndicator(getString(title));
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				TextView tv = new TextView(PostDetails.this);
				// Placeholder view only; the real content is the activity that open starts.
				tv.setText(site_name == null ? pid : site_name);
				return tv;
			}
		});
		tabs.addTab(spec);
	}

	// Tab 0 opens the enquiry, tab 1 the order.
	public void open(int tab) {
		// Any tab other than 0 opens AllDetails.
		Intent intent = new Intent(this, tab == 0 ? EnquiryDetails.class : AllDetails.class);
		intent.putExtra("id", pid);
		intent.putExtra("oid", oid);
		intent.putExtra("vw", vw);
		// This activity is not finished, so back returns to the tabs.
		startActivity(intent);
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
