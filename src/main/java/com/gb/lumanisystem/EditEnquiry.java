/*
 * Lets a user edit one stored enquiry and send the changes to a server. onCreate opens the local
 * lumanisystems database and fills the spinners from fixed lists and from the winda_users and
 * winda_others tables. It then loads the enquiry whose project_number equals the "id" extra and
 * copies its columns into the form. send reads the form back into the shared data JSON object and,
 * when a connection is reported, passes it to UpdateEnquiry, which sends it as one URL-encoded GET
 * on a background task. A "1" reply leads to Appdata, which returns to AddEnquiry and closes this
 * screen.
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class EditEnquiry extends Activity {

	/**
	 * data is the request body and lives across calls to send; each put replaces the old value
	 * under its key, so a repeated send carries the whole form again with its current values.
	 */
	JSONObject jsonObj ,data=new JSONObject();
	List<HashMap<String,String>> users = new ArrayList<HashMap<String,String>>();
	EditText edit2,edit3,edit4a,edit5,edit6,edit7,edit8,edit9,edit11,edit12,edit13,edit14,edit15,edit16,edit18,edit19,edit26,edit27,edit28,edit29,edit32,edit34;
	Spinner edit4,edit10,edit21,edit22,edit23,edit24,edit25,edit25a,edit30,edit31,edit33;
	ProgressDialog dialog;
	/**
	 * pid keys both the lookup query in onCreate and the "project_number" value sent back;
	 * updateenquiry is the base URL from resources, to which send's encoded JSON is appended.
	 */
	String pid,updateenquiry;
	SQLiteDatabase db;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.edit_enquiry);
    
    // Only reads are made here: the lookup lists and the enquiry row come from this database,
    // while the edited enquiry goes to the server, not back into this database.
    db = openOrCreateDatabase("lumanisystems",Context.MODE_PRIVATE, null);
    setActionBar("Enquiries");
    
    // The starting Intent must carry extras holding the enquiry's project number as a string under
    // "id".
    Bundle bundle = getIntent().getExtras();
    pid=bundle.getString("id");
    
    updateenquiry = getResources().getString(R.string.update_enquiry);
    edit2=(EditText)findViewById(R.id.edit2_enq_edit);
	edit3=(EditText)findViewById(R.id.edit3_enq_edit);
	edit4=(Spinner)findViewById(R.id.edit4_enq_edit);
	edit4a=(EditText)findViewById(R.id.edit4a_enq_edit);
	edit5=(EditText)findViewById(R.id.edit5_enq_edit);
	edit6=(EditText)findViewById(R.id.edit6_enq_edit);
	edit7=(EditText)findViewById(R.id.edit7_enq_edit);
	edit8=(EditText)findViewById(R.id.edit8_enq_edit);
	edit9=(EditText)findViewById(R.id.edit9_enq_edit);
	edit10=(Spinner)findViewById(R.id.edit10_enq_edit);
	edit11=(EditText)findViewById(R.id.edit11_enq_edit);
	edit12=(EditText)findViewById(R.id.edit12_enq_edit);
	edit13=(EditText)findViewById(R.id.edit13_enq_edit);
	edit14=(EditText)findViewById(R.id.edit14_enq_edit);
	edit15=(EditText)findViewById(R.id.edit15_enq_edit);
	edit16=(EditText)findViewById(R.id.edit16_enq_edit);
	edit18=(EditText)findViewById(R.id.edit18_enq_edit);
	edit19=(EditText)findViewById(R.id.edit19_enq_edit);
	edit21=(Spinner)findViewById(R.id.edit21_enq_edit);
	edit22=(Spinner)findViewById(R.id.edit22_enq_edit);
	edit23=(Spinner)findViewById(R.id.edit23_enq_edit);
	edit24=(Spinner)findViewById(R.id.edit24_enq_edit);
	edit25=(Spinner)findViewById(R.id.edit25_enq_edit);
	edit25a=(Spinner)findViewById(R.id.edit25a_enq_edit);
	edit26=(EditText)findViewById(R.id.edit26_enq_edit);
	edit27=(EditText)findViewById(R.id.edit27_enq_edit);
	edit28=(EditText)findViewById(R.id.edit28_enq_edit);
	edit29=(EditText)findViewById(R.id.edit29_enq_edit);
	edit30=(Spinner)findViewById(R.id.edit30_enq_edit);
	edit31=(Spinner)findViewById(R.id.edit31_enq_edit);
	edit32=(EditText)findViewById(R.id.edit32_enq_edit);
	edit33=(Spinner)findViewById(R.id.edit33_enq_edit);
	edit34=(EditText)findViewById(R.id.edit34_enq_edit);
	
	
	// Each spinner gets its own adapter except the two state spinners, which share states; one
	// ArrayAdapter can back both because each spinner keeps its own selection.
	ArrayAdapter<String> colors = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item,android.R.id.text1);
	ArrayAdapter<String> hcolors = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item,android.R.id.text1);
	ArrayAdapter<String> states = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item,android.R.id.text1);
	ArrayAdapter<String> draw = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item,android.R.id.text1);
	ArrayAdapter<String> adpt1= new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item,android.R.id.text1);
	ArrayAdapter<String> adpt2= new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item,android.R.id.text1);
	ArrayAdapter<String> adpt3= new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item,android.R.id.text1);
	ArrayAdapter<String> adpt4= new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item,android.R.id.text1);
	ArrayAdapter<String> adpt5= new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item,android.R.id.text1);
	ArrayAdapter<String> adpt6= new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item,android.R.id.text1);
	
	colors.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	hcolors.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	states.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	draw.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	adpt1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	adpt2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	adpt3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	adpt4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	adpt5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	adpt6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
	// Adapters are attached before they are filled, so the adds below reach the spinners through
	// the adapters' change notifications.
	edit21.setAdapter(adpt1);
	edit22.setAdapter(adpt2);
	edit23.setAdapter(adpt3);
	edit24.setAdapter(adpt4);
	edit25.setAdapter(adpt5);
	edit25a.setAdapter(adpt6);
	edit31.setAdapter(hcolors);
	edit30.setAdapter(colors);
	edit4.setAdapter(states);
	edit10.setAdapter(states);
	edit33.setAdapter(draw);
	
	// Names use "_" instead of spaces to match the stored values, as send() turns every space
	// into "_"; the colour names below are spelled the same way.
	states.add("Uttar_Pradesh");states.add("Maharashtra");states.add("Bihar");states.add("West_Bengal");states.add("Madhya_Pradesh");
	states.add("Tamil_Nadu");states.add("Rajasthan");states.add("Karnataka");states.add("Gujarat");states.add("Andhra_Pradesh");
	states.add("Odisha");states.add("Telangana");states.add("Kerala");states.add("Jharkhand");states.add("Assam");states.add("Punjab");
	states.add("Chhattisgarh");states.add("Haryana");states.add("Jammu_and_Kashmir");states.add("Uttarakhand");states.add("Himachal_Pradesh");
	states.add("Tripura");states.add("Meghalaya");states.add("Manipur");states.add("Nagaland");states.add("Goa");states.add("Arunachal_Pradesh");
	states.add("Mizoram");states.add("Sikkim");states.add("Delhi");states.add("Puducherry");states.add("Chandigarh");
	states.add("Andaman_and_Nicobar_Islands");states.add("Dadra_and_Nagar_Haveli");states.add("Daman_and_Diu");states.add("Lakshadweep");
	
	// These are the only two values this form can give drawing_recipt.
	draw.add("Yes");
	draw.add("No");
	
	// Each user spinner lists one user_type, 8 to 13 in turn. A label joins the first two columns
	// with "_", e.g. 12 and ravi give "12_ravi"; send keeps only the part before the first "_".
	Cursor ca1 = db.rawQuery("SELECT * FROM winda_users where user_type=8",null);
	// With no users of this type the list gets a "Select" placeholder, so it ends up as "Select"
	// then the "No ..." entry added below, and send would pass "Select" as the id.
	if(ca1.getCount() == 0)
	{
		adpt1.add("Select");
	}
	else
	{
		while(ca1.moveToNext())
		{
			adpt1.add(ca1.getString(0)+"_"+ca1.getString(1));
		}
	}
	ca1.close();
	Cursor ca2 = db.rawQuery("SELECT * FROM winda_users where user_type=9",null);
	if(ca2.getCount() == 0)
	{
		adpt2.add("Select");
	}
	else
	{
		while(ca2.moveToNext())
		{
			adpt2.add(ca2.getString(0)+"_"+ca2.getString(1));
		}
	}
	ca2.close();
	Cursor ca3 = db.rawQuery("SELECT * FROM winda_users where user_type=10",null);
	if(ca3.getCount() == 0)
	{
		adpt3.add("Select");
	}
	else
	{
		while(ca3.moveToNext())
		{
			adpt3.add(ca3.getString(0)+"_"+ca3.getString(1));
		}
	}
	ca3.close();
	Cursor ca4 = db.rawQuery("SELECT * FROM winda_users where user_type=11",null);
	if(ca4.getCount() == 0)
	{
		adpt4.add("Select");
	}
	else
	{
		while(ca4.moveToNext())
		{
			adpt4.add(ca4.getString(0)+"_"+ca4.getString(1));
		}
	}
	ca4.close();
	Cursor ca5 = db.rawQuery("SELECT * FROM winda_users where user_type=12",null);
	if(ca5.getCount() == 0)
	{
		adpt5.add("Select");
	}
	else
	{
		while(ca5.moveToNext())
		{
			adpt5.add(ca5.getString(0)+"_"+ca5.getString(1));
		}
	}
	ca5.close();
	Cursor ca6 = db.rawQuery("SELECT * FROM winda_users where user_type=13",null);
	if(ca6.getCount() == 0)
	{
		adpt6.add("Select");
	}
	else
	{
		while(ca6.moveToNext())
		{
			adpt6.add(ca6.getString(0)+"_"+ca6.getString(1));
		}
	}
	ca6.close();
	// Profile colours (type 1) and hardware colours (type 2) take their label from column 1. No
	// placeholder is added, so with no rows these spinners stay empty and send falls back to ""
	// for them.
	Cursor ca7 = db.rawQuery("SELECT * FROM winda_others where type=1", null);
	while(ca7.moveToNext())
	{
		colors.add(ca7.getString(1).replace(" ", "_"));
	}
	ca7.close();
	Cursor ca8 = db.rawQuery("SELECT * FROM winda_others where type=2", null);
	while(ca8.moveToNext())
	{
		hcolors.add(ca8.getString(1).replace(" ", "_"));
	}
	ca8.close();
	// These adds must stay the last ones made to each user adapter, because the selection code
	// below finds the "No ..." entry at getCount()-1. In send, "No MD." has no "_", so it is sent
	// whole, and the space replacement turns it into "No_MD.".
	adpt1.add("No MD.");
	adpt2.add("No Sales Head");
	adpt3.add("No ASM");
	adpt4.add("No Sales Manager");
	adpt5.add("No STE");
	adpt6.add("No Dealer");
	adpt1.notifyDataSetChanged();
	adpt2.notifyDataSetChanged();
	adpt3.notifyDataSetChanged();
	adpt4.notifyDataSetChanged();
	adpt5.notifyDataSetChanged();
	adpt6.notifyDataSetChanged();
	colors.notifyDataSetChanged();
	states.notifyDataSetChanged();
	
	// The six usernames are appended after we.*, so with 39 enquiry columns they land at indices
	// 39 to 44; adding a column to winda_enquiry shifts these offsets.
	Cursor c = db.rawQuery("SELECT we.*,wu.username as u1,wu2.username as u3,wu3.username as u3,wu4.username as u4,wu5.username as u5,wu6.username as u6 FROM winda_enquiry we LEFT OUTER JOIN winda_users wu ON we.md=wu.user_id LEFT OUTER JOIN winda_users wu2 ON we.sales_head=wu2.user_id LEFT OUTER JOIN winda_users wu3 ON we.asm=wu3.user_id LEFT OUTER JOIN winda_users wu4 ON we.sales_manager=wu4.user_id LEFT OUTER JOIN winda_users wu5 ON we.ste=wu5.user_id LEFT OUTER JOIN winda_users wu6 ON we.dealer=wu6.user_id where we.project_number=?", new String[]{String.valueOf(pid)});
	// With no matching row the text fields stay empty and each spinner stays on its first entry.
	if(c.moveToFirst()){
		// Columns are read by position, in the same order send writes its keys: 1 to 18 are the
		// site, client, architect and engineer fields (4 and 10 are states), 19 to 24 the six user
		// ids, and 25 to 33 the remaining fields. Reordering the table's columns changes what
		// lands in each widget.
		edit2.setText(c.getString(1));
		edit3.setText(c.getString(2));
		edit4a.setText(c.getString(3));
		// getPosition gives -1 when the stored value is not one of the listed names, e.g. a state
		// saved with a space instead of "_".
		edit4.setSelection(states.getPosition(c.getString(4)));
		edit5.setText(c.getString(5));
		edit6.setText(c.getString(6));
		edit7.setText(c.getString(7));
		edit8.setText(c.getString(8));
		edit9.setText(c.getString(9));
		edit10.setSelection(states.getPosition(c.getString(10)));
		edit11.setText(c.getString(11));
		edit12.setText(c.getString(12));
		edit13.setText(c.getString(13));
		edit14.setText(c.getString(14));
		edit15.setText(c.getString(15));
		edit16.setText(c.getString(16));
		edit18.setText(c.getString(17));
		edit19.setText(c.getString(18));
		// Rebuilds the same "id_username" label the adapters hold so getPosition can find it; a
		// person with no joined user (a "No ..." value) opens on the adapter's last entry, its "No ..." choice.
		edit21.setSelection(c.isNull(39) ? adpt1.getCount()-1 : adpt1.getPosition(c.getString(19)+"_"+c.getString(39)));
		edit22.setSelection(c.isNull(40) ? adpt2.getCount()-1 : adpt2.getPosition(c.getString(20)+"_"+c.getString(40)));
		edit23.setSelection(c.isNull(41) ? adpt3.getCount()-1 : adpt3.getPosition(c.getString(21)+"_"+c.getString(41)));
		edit24.setSelection(c.isNull(42) ? adpt4.getCount()-1 : adpt4.getPosition(c.getString(22)+"_"+c.getString(42)));
		edit25.setSelection(c.isNull(43) ? adpt5.getCount()-1 : adpt5.getPosition(c.getString(23)+"_"+c.getString(43)));
		edit25a.setSelection(c.isNull(44) ? adpt6.getCount()-1 : adpt6.getPosition(c.getString(24)+"_"+c.getString(44)));
		edit26.setText(c.getString(25));
		edit27.setText(c.getString(26));
		edit28.setText(c.getString(27));
		edit29.setText(c.getString(28));
		// Colour labels had their spaces turned into "_", so a stored colour only matches if it
		// was saved in that same form; otherwise getPosition gives -1.
		edit30.setSelection(colors.getPosition(c.getString(29)));
		edit31.setSelection(hcolors.getPosition(c.getString(30)));
		edit32.setText(c.getString(31));
		edit33.setSelection(draw.getPosition(c.getString(32)));
		edit34.setText(c.getString(33));
		
	}
	c.close();
  }
  public void send(View v)
  {
	  // Each split keeps the user id before the first "_": "12_ravi" gives itm1[0] = "12". A label
	  // with no "_", such as "No Dealer" or "Select", comes back as a single element and is sent
	  // whole.
	  String[] itm1=edit21.getSelectedItem().toString().split("[_]");
	  String[] itm2=edit22.getSelectedItem().toString().split("[_]");
	  String[] itm3=edit23.getSelectedItem().toString().split("[_]");
	  String[] itm4=edit24.getSelectedItem().toString().split("[_]");
	  String[] itm5=edit25.getSelectedItem().toString().split("[_]");
	  String[] itm6=edit25a.getSelectedItem().toString().split("[_]");
	  
	  try {
		data.put("project_number", pid);
		data.put("site_name",edit2.getText().toString());
		data.put("site_address",edit3.getText().toString());
		data.put("site_city",edit4a.getText().toString());
		data.put("site_state", edit4.getSelectedItem().toString());
		data.put("client_name",edit5.getText().toString());
		data.put("client_mobile",edit6.getText().toString());
		data.put("client_email",edit7.getText().toString());
		data.put("client_present_address",edit8.getText().toString());
		data.put("city",edit9.getText().toString());
		data.put("state", edit10.getSelectedItem().toString());
		data.put("architect_name",edit11.getText().toString());
		data.put("architect_email",edit12.getText().toString());
		data.put("architect_mobile",edit13.getText().toString());
		data.put("site_engineer_name",edit14.getText().toString());
		data.put("site_engineer_mobile",edit15.getText().toString());
		data.put("site_engineer_email",edit16.getText().toString());
		data.put("client_site_engineer",edit18.getText().toString());
		data.put("client_site_engineer_mobile",edit19.getText().toString());
		data.put("md",itm1[0]);
		data.put("sales_head",itm2[0]);
		data.put("asm",itm3[0]);
		data.put("sales_manager",itm4[0]);
		data.put("ste",itm5[0]);
		data.put("dealer",itm6[0]);
		data.put("ref_by_name",edit26.getText().toString());
		data.put("ref_by_mobile",edit27.getText().toString());
		data.put("ref_by_email",edit28.getText().toString());
		data.put("windows",edit29.getText().toString());
		// Only the colour spinners are null-checked: their adapters can be empty, while states,
		// draw and each user adapter always hold at least one entry.
		data.put("color_of_profile",edit30.getSelectedItem() == null ? "" : edit30.getSelectedItem().toString());
		data.put("color_of_hardware",edit31.getSelectedItem() == null ? "" : edit31.getSelectedItem().toString());
		data.put("target_date_order_closed",edit32.getText().toString());
		data.put("drawing_recipt",edit33.getSelectedItem().toString());
		data.put("approx_value_of_profile",edit34.getText().toString());
		
	} catch (JSONException e) {
		e.printStackTrace();
	}
	  // The connection check decides between sending and a toast; nothing is kept for later when
	  // offline, so send has to be called again.
	  ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
	  
	    Boolean isInternetPresent = cd.isConnectingToInternet();
	    if(isInternetPresent)
	    {	
	    	// Spaces are replaced in the serialized text, keys and values alike: a site name
	    	// "Green Park" is sent as "Green_Park" and a hyphen-free address keeps its other
	    	// characters unchanged.
	    	UpdateEnquiry(updateenquiry,data.toString().replace(" ", "_"));
    	}
	    else
	    	Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
	   
  }
  /**
   * Shows the up arrow and home icon, colours the bar from titlebackgroundcolor and sets the
   * title; onCreate calls it with "Enquiries".
   */
  public void setActionBar(String heading)
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}private void UpdateEnquiry(String url , String json){
		
		// Declared inside UpdateEnquiry so the task reads url and json straight from the enclosing
		// call. onPreExecute and onPostExecute run on the UI thread, doInBackground off it, which
		// keeps the network call away from the UI thread.
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				// The dialog goes into the activity field so onPostExecute can dismiss it;
				// touching outside does not close it, though the Back key still can, since the
				// dialog stays cancelable.
				dialog = new ProgressDialog(EditEnquiry.this);
				dialog.setMessage("Updating Enquiry...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

			}

			@Override
			protected String doInBackground(String... params) 
			{
				HttpClient httpClient = new DefaultHttpClient();

				HttpGet httpGet = null;
				try{

					// The whole JSON is URL-encoded and appended to the base URL as one GET, e.g.
					// {"a":"b"} becomes %7B%22a%22%3A%22b%22%7D, so the URL grows with every field
					// in the form.
					httpGet = new HttpGet(url+ URLEncoder.encode(json, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try{
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream inputStream = httpResponse.getEntity().getContent();

					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

					StringBuilder stringBuilder = new StringBuilder();

					String bufferedStrChunk = null;

					// readLine drops line breaks, so a reply of "1" followed by a newline still
					// yields exactly "1" for onPostExecute's comparison.
					while((bufferedStrChunk = bufferedReader.readLine()) != null){
						stringBuilder.append(bufferedStrChunk);
					}
					bufferedReader.close();

					return stringBuilder.toString();

				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :" + cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out.println("Second exception generates caz of httpResponse :" + ioe);
					ioe.printStackTrace();
				}

				// Reached only after a ClientProtocolException or IOException; the empty string
				// makes onPostExecute report the update as not done.
				return "";
			}

			@Override
			protected void onPostExecute(String result) 
			{
				super.onPostExecute(result);
				// The server answers "1" once the enquiry is updated: Appdata() closes the screen.
				// Any other answer, "" on failure too, keeps the screen and its entries.
				if(dialog.isShowing())
					dialog.dismiss();
				if(result.equals("1"))
					Appdata();
				else
					Toast.makeText(getApplicationContext(), "Enquiry Not Updated!", Toast.LENGTH_SHORT).show();
			}
		}

		// A new task is made on each call, as an AsyncTask instance can be executed only once.
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(url,json);
	}
	public void Appdata()
	{
		// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing AddEnquiry in the task,
		// so Back from there does not lead back here; "tab" is passed as "0" for AddEnquiry to
		// read.
		Intent loginIntent = new Intent(EditEnquiry.this,AddEnquiry.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loginIntent.putExtra("tab", "0");
	    startActivity(loginIntent);
	    
	    // finish also closes this screen when no AddEnquiry was below it, so a new AddEnquiry does
	    // not sit above a stale edit form.
	    finish();
	}
}
