package com.gb.lumanisystem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

	// Server dates are yyyy-MM-dd: shown as dd-MM-yyyy.
	public static String parseDateToddMMyyyy(String time) {
		return convert(time, "yyyy-MM-dd", "dd-MM-yyyy");
	}

	// Server dates as d-M-yyyy, the form getPreviousDate reads.
	public static String parseDateToddMMyyyy2(String time) {
		return convert(time, "yyyy-MM-dd", "d-M-yyyy");
	}

	// HH:mm:ss as hh:mm a.
	public static String ConvertTime(String time) {
		return convert(time, "HH:mm:ss", "hh:mm a");
	}

	// The day before a d-M-yyyy date, in the same form.
	public static String getPreviousDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy", Locale.US);
		format.setLenient(false);
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(format.parse(date));
			cal.add(Calendar.DATE, -1);
			return format.format(cal.getTime());
		} catch (ParseException | NullPointerException e) {
			return date;
		}
	}

	// The name of a user_type, as EditUser lists them.
	public static String utype(int type) {
		String[] usrs = {"Adminstrator", "Cordinator", "Site_Engineer", "Estimator", "Senior_Cordinator", "Production_Manager", "Installation_Manager", "MD.", "Sales_Head", "ASM", "Sales_Manager", "STE", "Dealer", "Sales_Person"};
		return type >= 1 && type <= usrs.length ? usrs[type - 1] : "";
	}

	// Gives back the input when it is null or not a date of the given form.
	private static String convert(String time, String from, String to) {
		SimpleDateFormat input = new SimpleDateFormat(from, Locale.US);
		input.setLenient(false);
		try {
			return new SimpleDateFormat(to, Locale.US).format(input.parse(time));
		} catch (ParseException | NullPointerException e) {
			return time;
		}
	}
}
