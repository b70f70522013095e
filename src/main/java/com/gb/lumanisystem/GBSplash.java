/*
 * Acts as the launch screen: it opens the lumanisystems database, creates every local table the
 * app uses if it is missing, and seeds one winda_block row. After a three-second delay it checks
 * winda_login, opening Main when any row exists and WindaLogin otherwise, and then finishes
 * itself. onDestroy removes the pending check before closing the database, so the delayed query
 * never runs against a closed database.
 */
package com.gb.lumanisystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

public class GBSplash extends Activity {
	/**
	 * 3000 ms gives a 3-second wait before the login check.
	 */
	private static  int SPLASH_TIME_OUT = 3000;
	SQLiteDatabase db;
	/**
	 * The handler is created with the activity on the main thread, so the delayed check runs on
	 * the UI thread.
	 */
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_splash);

		db=openOrCreateDatabase("lumanisystems", MODE_PRIVATE, null);
		// Every table declares UNIQUE on its key with ON CONFLICT REPLACE, so a plain INSERT with
		// an existing key replaces the old row. Because of IF NOT EXISTS, a table already on the
		// device keeps its old column set, and column changes here do not reach existing installs.
		db.execSQL("CREATE TABLE IF NOT EXISTS winda_temp(sitename VARCHAR, data VARCHAR , UNIQUE(sitename) ON CONFLICT REPLACE)"); 
		db.execSQL("CREATE TABLE IF NOT EXISTS winda_login(user_id VARCHAR, user_type VARCHAR , password VARCHAR ,UNIQUE(user_id) ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE IF NOT EXISTS winda_users(user_id VARCHAR,	username VARCHAR,password VARCHAR,email VARCHAR,mobile VARCHAR,user_type VARCHAR,full_name VARCHAR,block VARCHAR, UNIQUE(user_id) ON CONFLICT REPLACE)");

		// Columns written without a type, such as ref_by_mobile, are accepted by SQLite.
		String query="CREATE TABLE IF NOT EXISTS winda_enquiry (project_number VARCHAR,site_name VARCHAR,site_address VARCHAR,site_city VARCHAR,site_state VARCHAR,client_name VARCHAR,client_mobile VARCHAR,client_email VARCHAR,client_present_address VARCHAR,city VARCHAR,state VARCHAR,architect_name VARCHAR,architect_email VARCHAR,architect_mobile VARCHAR,site_engineer_name VARCHAR,site_engineer_mobile VARCHAR,site_engineer_email VARCHAR,client_site_engineer VARCHAR,client_site_engineer_mobile VARCHAR,md VARCHAR,sales_head VARCHAR,asm VARCHAR,sales_manager VARCHAR,ste VARCHAR,dealer VARCHAR,ref_by_name VARCHAR,ref_by_mobile,ref_by_email VARCHAR,windows VARCHAR,color_of_profile VARCHAR,color_of_hardware VARCHAR,target_date_order_closed VARCHAR,drawing_recipt VARCHAR,approx_value_of_profile VARCHAR,user_id VARCHAR,date VARCHAR,time VARCHAR,type VARCHAR,remarks VARCHAR,UNIQUE(project_number) ON CONFLICT REPLACE)"; 
		db.execSQL(query);

		String query2="CREATE TABLE IF NOT EXISTS winda_post_enquiries(order_id VARCHAR,project_number VARCHAR,user_id VARCHAR,profile_color VARCHAR,hardware_color VARCHAR,profile_value VARCHAR,glass_value VARCHAR,installation_value VARCHAR,mesh_value VARCHAR,other_access VARCHAR,vat VARCHAR,freight VARCHAR,windows_count VARCHAR,advance VARCHAR,cheque VARCHAR,bank_name VARCHAR,status VARCHAR,date VARCHAR,time VARCHAR,site_name VARCHAR,stage VARCHAR,cordinator,site_supervisor,estimator,sr_cordinator,production_manager,installation_manager,site_supervisor2,payment,approx_date_of_ready,bathroom_glass,dressing_glass,quote_no,UNIQUE(order_id) ON CONFLICT REPLACE)"; 
		db.execSQL(query2);

		// The column order of each stage table must match the positional VALUES lists in
		// Form.GetStages: 19 columns for stage 1, 10 for stage 2, 12 for stage 3 and 14 for stage
		// 4.
		String query3="CREATE TABLE IF NOT EXISTS winda_stage_1(stage1_id VARCHAR,project_no VARCHAR,order_id VARCHAR,cordinator_id VARCHAR,drawing_ref VARCHAR,quote_ref VARCHAR,width VARCHAR,height VARCHAR,style_code VARCHAR,shape VARCHAR,no_of_units VARCHAR,date VARCHAR,time VARCHAR,status VARCHAR,profile_dispatch,glass_dispatch,profile_disp_date,glass_disp_date,floor,UNIQUE(stage1_id) ON CONFLICT REPLACE)"; 
		db.execSQL(query3);

		String query4="CREATE TABLE IF NOT EXISTS winda_stage_2(stage2_id VARCHAR, stage1_id VARCHAR,project_no VARCHAR,order_id VARCHAR,target_date_get_size VARCHAR,challenge_opening VARCHAR,final_size_received_date VARCHAR,remarks VARCHAR,date VARCHAR,time VARCHAR,UNIQUE(stage2_id) ON CONFLICT REPLACE)"; 
		db.execSQL(query4);

		String query5="CREATE TABLE IF NOT EXISTS winda_stage_3(stage3_id VARCHAR,stage1_id VARCHAR,project_number VARCHAR,order_id VARCHAR,tentative_profile_disp_date VARCHAR,glass_processor_name VARCHAR,tentative_glass_disp_date VARCHAR,profile_disp_date VARCHAR,glass_disp_date VARCHAR,status VARCHAR,date VARCHAR,time VARCHAR,UNIQUE(stage3_id) ON CONFLICT REPLACE)"; 
		db.execSQL(query5);

		String query7="CREATE TABLE IF NOT EXISTS winda_stage_4(stage4_id VARCHAR,stage1_id VARCHAR,project_no VARCHAR,order_id VARCHAR,profile_installed VARCHAR,glass_installed VARCHAR,glass_bead_installed VARCHAR,pu_sillicon VARCHAR,handles_locks VARCHAR,keys_handover VARCHAR,window_handover VARCHAR,keys_handover_person,windows_handover_person,mesh,UNIQUE(stage4_id) ON CONFLICT REPLACE)"; 
		db.execSQL(query7);

		String query6="CREATE TABLE IF NOT EXISTS winda_others(id VARCHAR,name VARCHAR,type VARCHAR,UNIQUE(id) ON CONFLICT REPLACE)";
		db.execSQL(query6);
		
		String query8="CREATE TABLE IF NOT EXISTS winda_post_running(uni_id VARCHAR,project_number VARCHAR,utype VARCHAR,user_id VARCHAR,status VARCHAR,UNIQUE(uni_id) ON CONFLICT REPLACE)";
		db.execSQL(query8);
		
		String query9="CREATE TABLE IF NOT EXISTS winda_complain(complain_id VARCHAR,project_no VARCHAR,complain VARCHAR,user VARCHAR,date VARCHAR,time VARCHAR,UNIQUE(complain_id) ON CONFLICT REPLACE)";
		db.execSQL(query9);
		
		String query10="CREATE TABLE IF NOT EXISTS winda_block(block_id VARCHAR,count VARCHAR,email VARCHAR,UNIQUE(block_id) ON CONFLICT REPLACE)";
		db.execSQL(query10);
		
		// The statement's OR IGNORE overrides the table's ON CONFLICT REPLACE, so block '1' is
		// seeded with count '0' and an empty email only when absent, and an existing row is kept.
		db.execSQL("INSERT OR IGNORE INTO winda_block VALUES('1','0','')"); 
		
		// A stored login skips the login screen
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Cursor c=db.rawQuery("SELECT * FROM winda_login", null);
				// Any stored row counts as logged in; its contents are not checked.
				if (c.getCount()!=0 && c.moveToFirst()) {
					Appdata();
				} else {
					Login();
				}
				// Login and Appdata only start an activity and call finish, so the cursor can
				// still be closed here.
				c.close();
			}
		}, SPLASH_TIME_OUT);
	}

	public void Login() {
		Intent loginIntent = new Intent(this, WindaLogin.class);
		// CLEAR_TOP removes any activities above an existing login screen in the task, and the
		// splash finishes so that back does not return to it.
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginIntent);
		this.finish();
	}

	public void Appdata() {
		Intent loginIntent = new Intent(this, Main.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginIntent);
		this.finish();
	}

	/**
	 * The dialog has no buttons, so because it is cancelable it closes only with back or a touch
	 * outside.
	 */
	public void showMessage(String title, String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.show();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onDestroy() {
		// Callbacks are removed before the database is closed, so the delayed query cannot run on
		// a closed database.
		handler.removeCallbacksAndMessages(null);
		db.close();
		super.onDestroy();
	}
}
