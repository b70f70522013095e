/*
 * Collects an enquiry form for one site, sends it to a server as URL-encoded JSON over an HTTP
 * GET, and on success returns to AddEnquiry. onCreate reads the "id" and "site_name" extras, fills
 * three spinners from the local "lumanisystems" SQLite tables and sets today's date. Each touch on
 * the form layout runs tcalaculate, which recomputes the total, the balance and a derived date
 * field. post packs the fields into the shared data object and passes it to StorePost, whose
 * background task calls goviewpost only when the server answers "1". The database opened in
 * onCreate stays open until onDestroy.
 */
package com.gb.lumanisystem;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the form layout's touch listener, so any touch on that layout recalculates the
 * totals through onTouch.
 */
@SuppressLint("ClickableViewAccessibility")
public class PostEnquiry extends Activity implements View.OnTouchListener{
	
	/**
	 * cdr lists type-2 users as "col0_col1", edit1 and edit2 list winda_others rows of types 1 and
	 * 2, and amt's selection picks the label shown in amttxt.
	 */
	Spinner cdr, amt, edit1, edit2;
	/**
	 * edit3 to edit9 are summed and edit11 is subtracted; edit12a and edit12b are outputs written
	 * by tcalaculate, edit11b holds the day-month-year date and edit11c receives the date derived
	 * from it.
	 */
	EditText edit3, edit4, edit5, edit6, edit7, edit8, edit9, edit10, edit11, edit12, edit13, edit12a_enq_post, edit12b_enq_post, edit11a_enq_post, edit11b_enq_post;
	/**
	 * id and site_name come from the starting intent and are sent with every post; store_post is
	 * the URL prefix the encoded JSON is appended to.
	 */
	String id, site_name, store_post;

	JSONObject jsonObj;
	/**
	 * Created once and reused: each post call puts the same keys again, replacing old values, so a
	 * retry after a failure sends the latest form contents.
	 */
	JSONObject data = new JSONObject();
	
	RadioGroup radioGroup, radioGroup2;
	RadioButton rdbtn1, rdbtn2;

	/**
	 * Created in onPreExecute and dismissed in onPostExecute of the request task.
	 */
	ProgressDialog dialog;
	SQLiteDatabase db;
	TextView amttxt;
	EditText edit11c_enq_post;
	/**
	 * Only used to match the showDialog call with the case in onCreateDialog.
	 */
	static final int DATE_PICKER_ID = 1111;

	/**
	 * month is zero-based as Calendar and DatePicker give it, so it is shown as month+1 (month 0
	 * appears as 1); these three also seed the date picker.
	 */
	public int year;
	public int month;
	public int day;
	

	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  
		  setContentView(R.layout.gb_post_enquiry);

	        setActionBar("Post Enquiry");

		  // The spinner queries below need this handle; onDestroy closes it.
		  db = openOrCreateDatabase("lumanisystems", Context.MODE_PRIVATE, null);

		  Bundle bundle = getIntent().getExtras();
	      id = bundle.getString("id");
		  site_name = bundle.getString("site_name");

		  cdr = (Spinner) findViewById(R.id.edit2_enq_postba);
		  edit1 = (Spinner) findViewById(R.id.edit2_enq_post);
		  edit2= (Spinner) findViewById(R.id.edit3_enq_post);
		  
		  amt = (Spinner) findViewById(R.id.edit13a_enq_post);
		  amttxt = (TextView) findViewById(R.id.txt13_post);
		  
		  edit3 = (EditText) findViewById(R.id.edit4_enq_post);
		  edit4 = (EditText) findViewById(R.id.edit5_enq_post);
		  edit5 = (EditText) findViewById(R.id.edit6_enq_post);
		  
		  edit6 = (EditText) findViewById(R.id.edit7_enq_post);
		  edit7 = (EditText) findViewById(R.id.edit8_enq_post);
		  edit8 = (EditText) findViewById(R.id.edit9_enq_post);
		  edit9 = (EditText) findViewById(R.id.edit10_enq_post);
		  edit10 = (EditText) findViewById(R.id.edit11_enq_post);
		  edit11 = (EditText) findViewById(R.id.edit12_enq_post);
		  edit12 = (EditText) findViewById(R.id.edit13_enq_post);
		  edit13 = (EditText) findViewById(R.id.edit14_enq_post);
		  edit12a_enq_post = (EditText) findViewById(R.id.edit12a_enq_post);
		  edit12b_enq_post = (EditText) findViewById(R.id.edit12b_enq_post);
		  edit11a_enq_post = (EditText) findViewById(R.id.edit11a_enq_post);
		  edit11b_enq_post = (EditText) findViewById(R.id.edit11b_enq_post);
		  edit11c_enq_post = (EditText) findViewById(R.id.edit11c_enq_post);

		  LinearLayout layout = (LinearLayout) findViewById(R.id.newod_enq_post);
	   	  layout.setOnTouchListener(this);
		  

		  store_post = getResources().getString(R.string.store_post);

		  // Only the exact text "Cash" gives the receiver-name label; every other payment choice
		  // is labelled as a cheque.
		  amt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	          @Override
	          public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	             if(amt.getSelectedItem().toString().equals("Cash")){
	            	 amttxt.setText("Enter Cash Receiver Name");
	             } else {
	            	 amttxt.setText("Enter Cheque No.");
	             }
	          }

	          @Override
	          public void onNothingSelected(AdapterView<?> parentView) {
	          }
	      });
		  
		  radioGroup = (RadioGroup) findViewById(R.id.chglass);
		  radioGroup2 = (RadioGroup) findViewById(R.id.chglass2);

		  // The adapters start empty and are filled from the queries below before the change
		  // notifications.
		  ArrayAdapter<String> adptcdr = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					android.R.id.text1);
	        adptcdr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	      ArrayAdapter<String> adpt7 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				android.R.id.text1);
			adpt7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	      ArrayAdapter<String> adpt8 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					android.R.id.text1);
	        adpt8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


	  		cdr.setAdapter(adptcdr);
			edit1.setAdapter(adpt7);
			edit2.setAdapter(adpt8);

			  // Each row gives columns 0 and 1 joined by an underscore, e.g. ("7", "A") becomes
			  // "7_A", and that joined text is what post sends as "o".
			  Cursor ca1 = db.rawQuery("SELECT * FROM winda_users where user_type="+2, null);
		        while (ca1.moveToNext()) {
		          String titlename = ca1.getString(0)+"_"+ca1.getString(1);
		          adptcdr.add(titlename);
		      	}
		        ca1.close();

			  // Only column 1 of each row is shown and later sent as "b".
			  Cursor ca7 = db.rawQuery("SELECT * FROM winda_others where type="+1, null);
		        while (ca7.moveToNext()) {
		          String titlename = ca7.getString(1);
		          adpt7.add(titlename);
		      	}
		        ca7.close();

			  Cursor ca8 = db.rawQuery("SELECT * FROM winda_others where type="+2, null);
		        while (ca8.moveToNext()) {
		          String titlename = ca8.getString(1);
		          adpt8.add(titlename);
		      	}
		        ca8.close();

	        adptcdr.notifyDataSetChanged();
	        adpt7.notifyDataSetChanged();
	        adpt8.notifyDataSetChanged();

	        // Today's date fills the date field and is the initial value the picker opens with.
	        Calendar c = Calendar.getInstance();
		    year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);

	        edit11b_enq_post.setText(day+"-"+(month+1)+"-"+year);

		// The picker opens when focus arrives on the field, not on every tap of a field that
		// already has focus.
		edit11b_enq_post.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	             
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	             
	           if (hasFocus) {
	              showDialog(DATE_PICKER_ID);
	            
	             }
	            }
	        });
		
             
	    
	}

	/**
	 * Called through showDialog; any id other than DATE_PICKER_ID gets null, so no dialog is
	 * built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	 
	 DatePickerDialog _date = null;
	 
	 switch (id) {
	 
	  case DATE_PICKER_ID:
	   _date = new DatePickerDialog(this, pickerListener, year,month, day);
	   break;
	 
	  default:
	   break;
	 }
	  return _date;
	 }
	 
	 /**
	  * Writing the picked values back into year, month and day keeps them in step with the text
	  * shown in the field.
	  */
	 private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
	 
	  // called when a date is picked in the dialog
	  @Override
	  public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
	   
	   year = selectedYear;
	   month = selectedMonth;
	   day = selectedDay;
	  
	   edit11b_enq_post.setText(day+"-"+(month + 1)+"-"+year);
	   
	  }
	 };

	/**
	 * Returning true consumes every touch event, so each down, move and up event on the layout
	 * recomputes the totals.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		tcalaculate();
		return true;
	}

	// Sums the amount fields into the total, subtracts the advance for the balance
	public void tcalaculate(){
		String value3, value4, value5, value6, value7, value8, value9, value11, dateText;
    	float ttl, fnl;

    	dateText = edit11b_enq_post.getText().toString();

		// Blank fields default to "0" so they add nothing; text that is not a number makes
		// Float.parseFloat throw.
		value3 = "0";
		value4= "0";
		value5 = "0";
		value6 = "0";
		value7 = "0";
		value8= "0";
		value9 = "0";
		value11 = "0";

		if(!edit3.getText().toString().equals(""))  {
             value3 = edit3.getText().toString();
		}       
		
		if(!edit4.getText().toString().equals("")) {
             value4 = edit4.getText().toString();
        }
		
		if(!edit5.getText().toString().equals(""))  {
            value5 = edit5.getText().toString();
        }      
		 
		if(!edit6.getText().toString().equals(""))  {
            value6 = edit6.getText().toString();
        }       
       
		if(!edit7.getText().toString().equals("")) {
            value7 = edit7.getText().toString();
       }       
		if(!edit8.getText().toString().equals("")) {
            value8 = edit8.getText().toString();
      }
		if(!edit9.getText().toString().equals(""))  {
            value9 = edit9.getText().toString();
     } 
		if(!edit11.getText().toString().equals(""))  {
           value11 = edit11.getText().toString();
    	} 

         // Example: edit3 = 100, edit4 = 50.5, the rest blank and edit11 = 30 give ttl 150.5 and
         // fnl 120.5; a whole sum shows with a trailing ".0", such as "150.0".
         ttl = Float.parseFloat(value3) + Float.parseFloat(value4) + Float.parseFloat(value5) + Float.parseFloat(value6) + Float.parseFloat(value7) + Float.parseFloat(value8) + Float.parseFloat(value9);
         fnl = ttl -  Float.parseFloat(value11);
         
         edit12a_enq_post.setText(ttl+"");
         edit12b_enq_post.setText(fnl+"");

		// The date text read at the start of the method is passed to Utils.getPreviousDate, and
		// the result goes into edit11c.
		String next_day = Utils.getPreviousDate(dateText);

		edit11c_enq_post.setText(next_day+"");

	}
	 
	/**
	 * Shows the given heading on the action bar with the up affordance and the title colour
	 * resource as background.
	 */
	public void setActionBar( String heading) {
	                 ActionBar actionBar = getActionBar();
	                 actionBar.setDisplayHomeAsUpEnabled(true);
	                 actionBar.setDisplayShowHomeEnabled(true);
	                 actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
	                 actionBar.setTitle(heading);
	                 actionBar.show();
	   }

	public void post(View v) {
			// With no cordinator or colour cached the spinners have no item to send.
			if(cdr.getSelectedItem()==null || edit1.getSelectedItem()==null || edit2.getSelectedItem()==null) {
				Toast.makeText(getApplicationContext(), "No Cordinator or Color Found!", Toast.LENGTH_SHORT).show();
				return;
			}

			// The labels of the checked buttons in the two groups are sent as "bglass" and
			// "dglass".
			int selectedId = radioGroup.getCheckedRadioButtonId();
			int selectedId2 = radioGroup2.getCheckedRadioButtonId();

			rdbtn1 = (RadioButton) findViewById(selectedId);
			rdbtn2 = (RadioButton) findViewById(selectedId2);

			// The single-letter keys follow the fields in order: b and c from the two colour
			// spinners, d to n from edit3 to edit13, o the coordinator and p the payment choice.
			try {
				data.put("pid", id);
				data.put("a", getDefaults("user_id", getApplicationContext()));
				data.put("b", edit1.getSelectedItem().toString());
				data.put("site_name", site_name);
				data.put("c", edit2.getSelectedItem().toString());
				data.put("d", edit3.getText().toString());
				data.put("e", edit4.getText().toString());
				data.put("f", edit5.getText().toString());
				data.put("g", edit6.getText().toString());
				data.put("h", edit7.getText().toString());
				data.put("i", edit8.getText().toString());
				data.put("j", edit9.getText().toString());
				data.put("k", edit10.getText().toString());
				data.put("l", edit11.getText().toString());
				data.put("m", edit12.getText().toString());
				data.put("n", edit13.getText().toString());

				data.put("o", cdr.getSelectedItem().toString());
				data.put("p", amt.getSelectedItem().toString());

				data.put("bglass", rdbtn1.getText().toString());
				data.put("dglass", rdbtn2.getText().toString());
				data.put("adate", edit11b_enq_post.getText().toString());
				data.put("quote_no", edit11a_enq_post.getText().toString());


			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			// Every space in the JSON, inside values too, becomes an underscore before StorePost
			// URL-encodes it; "Plot 4" is sent as "Plot_4".
			StorePost(store_post, data.toString().replace(" ", "_"));        
	      
	    }
	    
	 /**
	  * The local task reads url and json from the enclosing method, not from the execute
	  * arguments, so each post builds and runs a fresh task.
	  */
	 private void StorePost(String url, String json) {
			    class HttpGetAsyncTask extends AsyncTask<String, Void, String>  {  
			     @Override
			     protected void onPreExecute()
			     {
			         super.onPreExecute();
			         dialog = new ProgressDialog(PostEnquiry.this);
			         dialog.setMessage("Just a Moment...");
			         dialog.setCanceledOnTouchOutside(false);
			         dialog.show();
			     }  
	     
			  protected String doInBackground(String... params) {  
	        	 
			   // The request URL is the store_post prefix followed directly by the encoded JSON.
			   HttpClient httpClient = new DefaultHttpClient();
	           HttpGet httpGet = null;
	           try {
	               httpGet = new HttpGet(url + URLEncoder.encode(json, "UTF-8") );
	           } catch (UnsupportedEncodingException e1) {
	                e1.printStackTrace();
	           }
	          try {  
	                HttpResponse httpResponse = httpClient.execute(httpGet);  
	        		
	                InputStream inputStream = httpResponse.getEntity().getContent();  
	                
	          InputStreamReader inputStreamReader = new InputStreamReader(inputStream);  
	     
	               BufferedReader bufferedReader = new BufferedReader(inputStreamReader);  
	      
	              StringBuilder stringBuilder = new StringBuilder();  
	     
	              String bufferedStrChunk = null;  
	     
	              // readLine drops line breaks, so a reply of "1" followed by a newline still
	              // compares equal to "1" below.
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
	         // An empty string signals a failed request. onPostExecute shows it and stays.
	         return "";
	     
	         }  
	     
	      protected void onPostExecute(String result) {
	             super.onPostExecute(result);
	             
	             // The dialog is dismissed on success and on failure, before the answer is
	             // checked.
	             if(dialog.isShowing()) {
	                dialog.dismiss();
	             }

	             // The stored post answers "1"; on any other answer the form stays with what was entered.
	             if(!result.equals("1")) {
	            	 Toast.makeText(getApplicationContext(), "Enquiry Not Posted!", Toast.LENGTH_SHORT).show();
	            	 return;
	             }
	             goviewpost();

		    	}
		     } 
		     
		     HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();  
		     httpGetAsyncTask.execute(url, json);  
		     
	    }  
	 
	
	/**
	 * Reads a key from the default shared preferences, giving null when it was never stored.
	 */
	public static String getDefaults(String key, Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getString(key, null);
	}

	/**
	 * Closes the database opened in onCreate before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}

	/**
	 * Opens AddEnquiry with extra "tab" = "2" and finishes this form, so back does not return to
	 * the posted enquiry.
	 */
	public void goviewpost(){
		Intent lIntent = new Intent(PostEnquiry.this, AddEnquiry.class);
		lIntent.putExtra("tab", "2");
		startActivity(lIntent);
		finish();
	}
	 
 	 

}
