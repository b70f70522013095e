/*
 * Shows one enquiry from the local winda_enquiry table, whose project_number equals the "id"
 * extra, as a two-column table. A bold heading row spans both columns, followed by one label/value
 * row per field. Columns that hold user ids are turned into names by gtUser, which looks them up
 * in winda_users. The post and edit handlers start PostEnquiry and EditEnquiry with the same id,
 * and the "vw" extra decides whether their row is shown.
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class EnquiryDetails extends Activity{
	RelativeLayout row6_post;
	String pid,pnl, vw;
	TableLayout t2;
	SQLiteDatabase db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_enquiry_details);
		
		Bundle bundle = getIntent().getExtras();
		pid = bundle.getString("id");
		vw = bundle.getString("vw");
		setActionBar("Enquiry Details");

		t2 = (TableLayout) findViewById(R.id.main_table_details_enq);
		db = openOrCreateDatabase("lumanisystems", MODE_PRIVATE, null);
		row6_post = (RelativeLayout) findViewById(R.id.row6_post);
		// An enquiry already posted (vw "2") is neither posted nor edited again.
		if ("2".equals(vw)) {
			row6_post.setVisibility(View.GONE);
		}
		
		enq_load_tbl();
	}
	
	public void enq_load_tbl() {

		TableRow tr_data, tr_data_hd1;
		TextView data0, data1, data3;

		
			// Only the first matching row is shown. With no match the table stays empty and pnl
			// stays unset.
			Cursor c = db.rawQuery("SELECT * FROM winda_enquiry where project_number=?", new String[]{pid});

			if (c.moveToFirst()) {
				// Titles and values must keep the same length and order, because the loop indexes
				// both by j up to titles.length. Each currently holds 37 entries, matching columns
				// 0 to 36.
				String[] titles = { "Project Number", "Site Name",
						"Site Address", "Site City", "Site State",
						"Client Name", "Client Mobile", "Client Email",
						"Client Present Address", "City", "State",
						"Architect Name", "Architect Email", "Architect Mobile",
						"Site Engineer Name", "Site Engineer Mobile",
						"Site Engineer Email", "Client Site Engineer",
						"Client Site Engineer Mobile", "M.D.", "Sales Head",
						"A.S.M.", "Sales Manager", "S.T.E", "Dealer",
						"Ref by Name", "Ref by Mobile", "Ref By Email",
						"Windows", "Color of Profile", "Color Of Hardware",
						"Target Date Order Closed", "Drawing Recipt",
						"Approx Value Of profile", "Posted By", "Date", "Time" };

				// Columns 19–24 and 34 hold user ids and pass through gtUser. Columns 35 and 36
				// pass through the Utils date and time helpers.
				String[] values = { c.getString(0), c.getString(1),
						c.getString(2), c.getString(3), c.getString(4),
						c.getString(5), c.getString(6), c.getString(7),
						c.getString(8), c.getString(9), c.getString(10),
						c.getString(11), c.getString(12), c.getString(13),
						c.getString(14), c.getString(15), c.getString(16),
						c.getString(17), c.getString(18), gtUser(c.getString(19)),
						gtUser(c.getString(20)), gtUser(c.getString(21)),
						gtUser(c.getString(22)), gtUser(c.getString(23)),
						gtUser(c.getString(24)), c.getString(25),
						c.getString(26), c.getString(27), c.getString(28),
						c.getString(29), c.getString(30), c.getString(31),
						c.getString(32), c.getString(33), gtUser(c.getString(34)),
						Utils.parseDateToddMMyyyy(c.getString(35)), Utils.ConvertTime(c.getString(36)) };
				// Keeps only digits and dots, so "PN-0042" becomes "0042", which parses to 42
				// below. A result that is empty or holds a dot makes Integer.parseInt throw.
				pnl = c.getString(0).replaceAll("[^\\d.]", "");
				tr_data_hd1 = new TableRow(this);
				tr_data_hd1.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				data3 = new TextView(this);
				data3.setId(200 + 1);
				data3.setTypeface(null, Typeface.BOLD);
				data3.setBackgroundResource(R.drawable.cell_shape_head);
				data3.setText("PRE ENQUIRY DETAILS");
				data3.setTextColor(Color.BLACK);
				data3.setPadding(15, 15, 15, 15);
				tr_data_hd1.addView(data3);
				// The cast holds because adding the view to a TableRow gave it
				// TableRow.LayoutParams. A span of 2 stretches the heading across the label and
				// value columns.
				TableRow.LayoutParams params1 = (TableRow.LayoutParams) data3.getLayoutParams();
				params1.span = 2;
				data3.setLayoutParams(params1);
				t2.addView(tr_data_hd1, new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				for (int j = 0; j < titles.length; j++) {

					tr_data = new TableRow(this);
					// Every data row gets the same id, taken from the project number.
					tr_data.setId(Integer.parseInt(pnl));
					tr_data.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					data0 = new TextView(this);
					data0.setId(200 + 1);
					data0.setTypeface(null, Typeface.BOLD);
					data0.setBackgroundResource(R.drawable.cell_shape);
					data0.setText(titles[j]);
					data0.setTextColor(Color.BLACK);
					data0.setPadding(7, 7, 7, 7);
					tr_data.addView(data0);
					data1 = new TextView(this);
					// Value cells get ids j + 211, so the first is 211. All label cells share 201,
					// the same id as the heading.
					data1.setId(j + 10 + 200 + 1);
					data1.setBackgroundResource(R.drawable.cell_shape);
					data1.setText(values[j]);
					data1.setTextColor(Color.BLACK);
					data1.setPadding(7, 7, 7, 7);
					tr_data.addView(data1);
					t2.addView(tr_data, new TableLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}

	
			} 
			

		

	}
	
	public void setActionBar(String heading)
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}
	
	/**
	 * Returns column 1, the name, of the matching user, or "" if none matches, which leaves an
	 * empty cell.
	 */
	public String gtUser(String uid)
	{
		String nm ="";
		Cursor c = db.rawQuery("SELECT * FROM winda_users where user_id=?", new String[]{uid});
		if(c.moveToFirst())
		{
			nm = c.getString(1);	
		}	
		return nm;}
	
	/**
	 * Passes the project number as "id", the same key this screen was opened with.
	 */
	public void post(View v)
	{
		Intent homeIntent = new Intent(this,PostEnquiry.class);
		homeIntent.putExtra("id", pid);
		startActivity(homeIntent);
	}
	
	public void edit_enq(View v)
	{
		Intent homeIntent = new Intent(this,EditEnquiry.class);
		homeIntent.putExtra("id", pid);
		startActivity(homeIntent);
	}
	
}
