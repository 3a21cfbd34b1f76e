/*
 * Static helpers for a lead-scanning app: they reduce dates to midnight or to UTC wall-clock time,
 * copy and render lead data as text (a printer QR command block, a multi-line summary,
 * comma-joined address parts, CSV cells), and classify server responses and exceptions into
 * booleans or user-facing messages. A few Android helpers measure pixels, hide the keyboard and
 * check connectivity. The blank-string test isValid(String) underlies most of the text builders.
 * The only shared state is the static displayFormat instance used by toDisplayDate.
 */
package com.mireto.activity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mireto.activity.model.Lead;
import com.mireto.activity.model.License;
import com.mireto.activity.response.BaseResponse;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.LeadResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

	/**
	 * Pattern shared by both the formatter and the parser in getScanUTC, so that round trip reads
	 * back exactly the fields it wrote.
	 */
	final static String utcFormat = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Single shared formatter in 12-hour style; its lowercase pattern letters produce an AM/PM
	 * marker.
	 */
	static SimpleDateFormat displayFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a");

	/**
	 * Returns local midnight of the given day in the device's default time zone, e.g. 14:25:07.300
	 * on a date becomes 00:00:00.000 on that date.
	 */
	public static Date getDateWOTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);	
		cal.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date dateWoTime = cal.getTime();
		return dateWoTime;
	}

	/**
	 * Copies only the name, email, address, company, title and two status fields; fields such as
	 * badge, phone, no and the scan times stay as they were on the target.
	 */
	public static void copy(Lead to, Lead from){
		to.firstName = from.firstName;
		to.lastName = from.lastName;		
		to.email = from.email;

		to.street1 = from.street1;
		to.street2 = from.street2;
		to.city = from.city;
		to.state = from.state;
		to.country = from.country;
		to.zipCode = from.zipCode;
		to.company = from.company;
		to.title = from.title;

		to.isOnline = from.isOnline;
		to.isInvalid = from.isInvalid;
	}
	/**
	 * Overwrites dst with the bytes of src; try-with-resources closes both streams even when a
	 * read or write throws.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src);
			 OutputStream out = new FileOutputStream(dst)) {

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// Reads up to 1024 bytes per pass and stops when read returns -1 at end of stream.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}
	/**
	 * Builds a CRLF-separated printer command block whose QR line carries badge, show code, first
	 * and last name joined by "$". Blank or null fields become empty via toString, so a lead with
	 * no first name yields "B1$S1$$Smith".
	 */
	public static String getQRCode(Lead lead)
	{
		String qrCode = "! 0 200 200 500 1\r\n" + "B QR 10 100 M 2 U 10\r\n"
				+ "MA," + toString(lead.badge) + "$" +  toString(lead.showCode) + "$" +  toString(lead.firstName) + "$" +  toString(lead.lastName) + "\r\n"
				+ "ENDQR\r\n"
				+ "FORM\r\n"
				+ "SETFF 25 2.5\r\n"
				+ "PRINT\r\n";
		return qrCode;
	}

	/**
	 * Renders a label-aligned summary, one CRLF-terminated line per field. Record appears only
	 * when no is positive; blank name, title, company, phone and email lines are omitted. The
	 * City/ST/Zip line is always written, even when combine returns "".
	 */
	public static String getBasicInfo(Lead lead) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		String line = "";
		line += "Entered:      " + sdf.format(lead.scannedLocalTime) + "\r\n";
		if (lead.no > 0) {
			line += "Record:       " + lead.no + "\r\n";
		}
		line += "Badge:        " + lead.badge + "\r\n";
		if (Utility.isValid(lead.firstName)) {
			line += "First Name:   " + lead.firstName + "\r\n";
		}
		if (Utility.isValid(lead.lastName)) {
			line += "Last Name:    " + lead.lastName + "\r\n";
		}
		if (Utility.isValid(lead.title)) {
			line += "Title:        " + lead.title + "\r\n";
		}
		if (Utility.isValid(lead.company)) {
			line += "Company:      " + lead.company + "\r\n";
		}
		// Both street lines are appended with no separator between them; the Address line is
		// written only if at least one is non-blank.
		String address = "";
		if (Utility.isValid(lead.street1)) {
			address += lead.street1;
		} 
		if (Utility.isValid(lead.street2)) {
			address += lead.street2;
		}
		if (address != null && address.length() > 0) {
			line += "Address:      " + address + "\r\n";
		}

		line += "City/ST/Zip:  " + Utility.combine(lead.city, lead.state, lead.zipCode) + "\r\n";
		if (Utility.isValid(lead.phone)) {
			line += "Telephone:    " + lead.phone + "\r\n";
		}
		if (Utility.isValid(lead.email)) {
			line += "Email:        " + lead.email + "\r\n";
		}
		return line;
	}

	/**
	 * Joins two non-blank values with one space, e.g. ("Ann", "Lee") gives "Ann Lee", ("Ann", " ")
	 * gives "Ann", and two blanks give "".
	 */
	public static String join(String one, String two)
	{
		String text = "";
		if (isValid(one)) {
			text = one;
		}
		if (isValid(two)) {
			if (Utility.isValid(text)) {
				text = text + " " + two;
			} else {
				text = text + two;
			}
		}
		return text;
	}

	/**
	 * Formats the current instant as UTC text and then parses that text in the default zone. The
	 * returned Date therefore shows UTC wall-clock fields when read locally, e.g. 10:00 in a UTC-5
	 * zone yields a Date that reads 15:00 locally.
	 */
	public static Date getScanUTC() {
		SimpleDateFormat sdf = new SimpleDateFormat(utcFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcTime = sdf.format(new Date());

		sdf = new SimpleDateFormat(utcFormat);
		Date scanDate;
		try {
			scanDate = sdf.parse(utcTime);
		} catch (Exception e) {
			// Falls back to the unshifted current time if parsing fails.
			scanDate = new Date();
			e.printStackTrace();
		}
		return scanDate;
	}

	/**
	 * A license with either date null is rejected outright; otherwise only endDate is compared.
	 * Today's local midnight must be at or before endDate, so an endDate at midnight of today
	 * still passes and one at midnight yesterday fails.
	 */
	public static boolean isValid(License license) {
		if (license.startDate == null || license.endDate == null) {
			return false;
		}
		boolean result = false;
		try {
			Calendar currentCal = Calendar.getInstance();
			currentCal.setTime(Utility.getZeroTimeDate(new Date()));
			currentCal.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
			currentCal.set(Calendar.MINUTE, 0);
			currentCal.set(Calendar.SECOND, 0);
			Date now = currentCal.getTime();
			if (now.compareTo(license.endDate) <= 0) {
				result = true;
			}
		} catch (Exception e) {
			// Any exception is logged and leaves result false.
			AppLogger.error("Error on checking  licence isActive", e);
		}
		return result;
	}

	public static Date getZeroTimeDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);	
		cal.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date res = cal.getTime();
		return res;
	}

	/**
	 * Returns "" for a null date or a formatting failure; otherwise e.g. "03-07-2024 09:05:00 PM",
	 * with toUpperCase keeping the marker uppercase.
	 */
	public static String toDisplayDate(Date date){
		String display = "";
		try{
			display = displayFormat.format(date);
			display = display.toUpperCase();
		}catch(Exception ex){

		}
		return display;
	}
	public static boolean isValidResponseType(BaseXmlResponse baseResponse){
		return (baseResponse!=null && baseResponse.responseType!=null && baseResponse.responseType.equalsIgnoreCase("OK"));
	}
	/**
	 * True only for an ERROR response whose message is one of four codes, compared ignoring case;
	 * any other error or a null message gives false.
	 */
	public static boolean isInvalid(BaseXmlResponse baseResponse){
		return (baseResponse!=null && baseResponse.responseType!=null && baseResponse.responseType.equalsIgnoreCase("ERROR") && 
				((baseResponse.responseMessage!=null && baseResponse.responseMessage.equalsIgnoreCase("MISMATCHRECORD")) ||
				(baseResponse.responseMessage!=null && baseResponse.responseMessage.equalsIgnoreCase("INVALIDSHOW")) ||
				(baseResponse.responseMessage!=null && baseResponse.responseMessage.equalsIgnoreCase("BADBADGE")) ||
				(baseResponse.responseMessage!=null && baseResponse.responseMessage.equalsIgnoreCase("NOBADGE"))));
	}
	/**
	 * Exact, case-sensitive match, unlike the response checks.
	 */
	public static boolean isNotLoggedIn(String message){
		return (message!=null && message.equals("NOTLOGGEDIN"));
	}

	public static boolean isValid(List<?> list){
		return (list!=null && list.size()>0);
	}
	/**
	 * Case-insensitive membership test that skips null or blank items; a null or blank source, or
	 * an empty array, returns false. The source is not trimmed, so " a" does not match "a".
	 */
	public static boolean compareAny(String source , String[] items){
		boolean isEqual = false;
		if(source != null && source.trim().length()>0 && items!=null && items.length>0){
			for(String item: items){
				if(item!=null && item.trim().length()>0){
					if(item.equalsIgnoreCase(source)){
						isEqual = true;
						break;
					}
				}
			}
		}
		return isEqual;
	}
	/**
	 * Accepts an OK response whose message parses as a positive long; a non-numeric message parses
	 * to 0 and fails.
	 */
	public static boolean isValidLR(LeadResponse lr) {
		return (lr!=null && Utility.isOK(lr.responseType) && Utility.parseLong(lr.responseMessage) > 0)?true:false;
	}
	/**
	 * Joins non-blank parts with ", ", e.g. ("Austin", "TX", "78701") gives "Austin, TX, 78701"
	 * and (null, "TX", "78701") gives "TX, 78701". The second part is trimmed only when a first
	 * part precedes it.
	 */
	public static String combine(String one, String two, String three) {
		String text = "";
		if (isValid(one)) {
			text = one.trim();
		}
		if (isValid(two)) {
			if (text.length() > 0) {
				text = text + ", " + two.trim(); 
			} else {
				text = two;
			}
		}
		if (isValid(three)) {
			// Both branches append the same way when text is non-empty; only an empty text takes
			// three alone.
			if (text.indexOf(",") > 0) {
				text = text + ", " + three.trim(); 
			} else {
				if (text.length() > 0) {
					text = text + ", " + three.trim();
				} else {
					text = three.trim();
				}
			}
		}
		return text;
	}
	/**
	 * Same rules as the three-part combine, with a fourth part appended after ", " when anything
	 * precedes it.
	 */
	public static String combine(String one, String two, String three, String four) {
		String text = "";
		if (isValid(one)) {
			text = one.trim();
		}
		if (isValid(two)) {
			if (text.length() > 0) {
				text = text + ", " + two.trim(); 
			} else {
				text = two;
			}
		}
		if (isValid(three)) {
			if (text.indexOf(",") > 0) {
				text = text + ", " + three.trim(); 
			} else {
				if (text.length() > 0) {
					text = text + ", " + three.trim();
				} else {
					text = three.trim();
				}
			}
		}
		if (isValid(four)) {
			if (text.length() > 0) {
				text = text + ", " + four.trim(); 
			} else {
				text = four;
			}
		}
		return text;
	}
	/**
	 * A null on either side is never equal, even when both are null.
	 */
	public static boolean isEqual(String one, String two) {
		if (one == null || two == null) {
			return false;
		}
		return one.equalsIgnoreCase(two);
	}
	public static boolean isOK(String text) {
		return (text != null && text.equalsIgnoreCase("OK"));
	}
	/**
	 * A value as one CSV cell: one holding a comma, a quote or a line break is quoted, with its
	 * quotes doubled; any other value, null as "null", is written as it is.
	 */
	public static String csv(String value) {
		String text = String.valueOf(value);
		if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r"))
			return "\"" + text.replace("\"", "\"\"") + "\"";
		return text;
	}
	/**
	 * Maps null or whitespace-only input to "" but returns other values untrimmed.
	 */
	public static String toString(String value) {
		if (value != null && value.trim().length() > 0) {
			return value;
		} else {
			return "";
		}
	}
	public static int dpToPixel(Context context, float dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Scales by densityDpi relative to 160 and truncates toward zero, e.g. 10dp at 480 dpi
		// gives 30px and 1.5dp at 240 dpi gives 2px.
		int px = (int) (dp * (displayMetrics.densityDpi / 160f));
		return px;
	}
	/**
	 * Returns 0 for null or unparsable text, so a failure cannot be told apart from a real "0".
	 */
	public static int parseInt(String text) {
		int value = 0;
		try {
			value = Integer.parseInt(text);
		} catch(Exception e) {

		}
		return value;
	}
	/**
	 * Same fallback as parseInt: null, non-numeric or out-of-range text gives 0.
	 */
	public static long parseLong(String text) {
		long value = 0;
		try {
			value = Long.parseLong(text);
		} catch(Exception e) {

		}
		return value;
	}
	public static boolean isValid(String text) {
		if (text == null || text.trim().length() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isValid(BaseResponse baseResponse){
		return (baseResponse!=null && baseResponse.responseType!=null && baseResponse.responseType.equalsIgnoreCase("OK"));
	}
	public static boolean isEmail(String email) {
		Pattern pattern = Pattern.compile( "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	/**
	 * Yields a message only for an ERROR response with message NOLOGIN; responseType,
	 * responseMessage and responseDetail must then be non-null, otherwise equalsIgnoreCase throws.
	 */
	public static String getError(BaseResponse response){
		String message = "";
		if(response!=null && response.responseType.equalsIgnoreCase("ERROR") && 
				response.responseMessage.equalsIgnoreCase("NOLOGIN")){
			if(response.responseDetail.equalsIgnoreCase("ALREADYLOCKED")){
				message = "License already locked.";
			}else{
				message = "Invalid email or password.";
			}
		}
		return message;
	}
	/**
	 * Checks lowercase substrings of the exception message in order and the first hit wins.
	 * Unmatched messages are returned as they are, which is null when the exception has no
	 * message.
	 */
	public static String getError(final Exception ex){
		String exMsg = ex.getMessage();
		String message = "Timeout has occurred after 5 seconds, please try again shortly";
		if(exMsg!=null && exMsg.toLowerCase().indexOf("unable to resolve host")>-1){
			message = "Internet is not available.";			
		}else if(exMsg!=null && exMsg.toLowerCase().indexOf("read timed out")>-1){
			message = "Low network connectivity or timeout.";
		}else if(exMsg!=null && exMsg.toLowerCase().indexOf("could not read json")>-1){
			message = "Invalid response received from server.";
		}else if(exMsg!=null && exMsg.toLowerCase().indexOf("enetunreach")>-1){
			message = "Timeout has occurred after 5 seconds, please try again shortly";
		}else if(exMsg!=null && exMsg.toLowerCase().indexOf("ehostunreach")>-1){
			message = "Timeout has occurred after 5 seconds, please try again shortly";
		}else if(exMsg!=null && exMsg.toLowerCase().indexOf("no route to host")>-1){
			message = "Timeout has occurred after 5 seconds, please try again shortly";
		}else if(exMsg!=null && exMsg.toLowerCase().indexOf("etimedout")>-1){
			message = "Timeout has occurred after 5 seconds, please try again shortly";
		}else if(exMsg!=null && exMsg.toLowerCase().indexOf("failed to connect")>-1){
			message = "Timeout has occurred after 5 seconds, please try again shortly";
		}else{
			message = ex.getMessage();
		}
		return message;
	}
	
	/**
	 * Uses the view's window token, so the view must be attached to a window for the request to
	 * apply.
	 */
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static boolean isNetworkAvailable(Context context){
		 ConnectivityManager connectivityManager = (ConnectivityManager )context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		 return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
