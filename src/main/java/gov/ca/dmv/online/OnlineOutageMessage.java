/*
 * Parses one line of text into an outage message with a type, an active and an expire date, and
 * English and Spanish text, then exposes each part through plain getters and setters. The
 * constructor splits the line on "~" and fills the fields in order inside one try block. Any error
 * is logged and stops the filling, so fields before the failing part keep their values and later
 * ones stay null.
 */
package gov.ca.dmv.online;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OnlineOutageMessage {

	private static final String TAG = "OnlineOutageMessage";
	/**
	 * Parsed with Locale.US, the hour in 24-hour form: "01/02/2020 13:00:00" is 1 PM and
	 * "01/02/2020 12:00:00" noon.
	 */
	private static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

	public final static String TYPE_HOMEPAGE = "homepage";
	public final static String TYPE_ONLINESERVICES = "onlineServices";
	
    private Date activeDate;
    private Date expireDate;
    private String type;
    private String english;
    private String spanish;
    
    //==============================================================================================

	// fields are separated by "~": type, active date, expire date, english, spanish
	public OnlineOutageMessage(String line) {
		// split treats "~" as a regex, which matches a literal tilde, and drops trailing empty
		// strings: "homepage~a~b~Hi~" yields 4 fields, so reading fields[4] throws, the general
		// catch logs it and spanish stays null. A null line throws here, before the try.
		String[] fields = line.split("~");
		try {
			
			type = fields[0];
			// A new formatter per date, created with its default leniency, so "13/01/2020
			// 00:00:00" is read as January of the next year and not rejected.
			activeDate = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(fields[1]);
			expireDate = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(fields[2]);
			english = fields[3];
			spanish = fields[4];
			
		} catch (ParseException e) {
	    	Log.d(TAG, "parse - " + e.toString());						
		} catch (Exception e) {
	    	Log.d(TAG, "exception - " + e.toString());			
		}
	}

    //==============================================================================================
    
	public Date getActiveDate() {
		return activeDate;
	}
	//==============================================================================================

	public void setActiveDate(Date activeDate) {
		this.activeDate = activeDate;
	}
	
	//==============================================================================================
	
	public String getEnglish() {
		return english;
	}
	
	//==============================================================================================
	
	public void setEnglish(String english) {
		this.english = english;
	}
	
	//==============================================================================================
	
	public Date getExpireDate() {
		return expireDate;
	}
	
	//==============================================================================================
	
	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	//==============================================================================================
	
	public String getSpanish() {
		return spanish;
	}

	//==============================================================================================
	
	public void setSpanish(String spanish) {
		this.spanish = spanish;
	}

	//==============================================================================================
	
	public String getType() {
		return type;
	}

	//==============================================================================================
	
	public void setType(String type) {
		this.type = type;
	}

}
