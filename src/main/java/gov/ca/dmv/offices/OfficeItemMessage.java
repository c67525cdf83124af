package gov.ca.dmv.offices;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One office notice with its active, closing and expiry dates and English and Spanish text.
 */
public class OfficeItemMessage {

    private static final String TAG = "OfficeItemDisclaimer";
    /**
     * 12-hour clock with an AM/PM marker, e.g. "03/15/2020 02:30:00 PM". Locale.US lets the marker
     * parse regardless of the device language.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";

    private int id;
    private int officeNumber;
    private String type;
    private Date activeDate;
    private Date closingDate;
    private Date expireDate;
    private String english;
    private String spanish;

    /**
     * Default constructor
     */
    public OfficeItemMessage() {

    }

    /**
     * Parameter constructor
     *
     * @param jsonObject JSONObject
     */
    public OfficeItemMessage(JSONObject jsonObject) {
        this();
        // A bad key or date stops parsing there, and later fields stay null or 0. For example, an
        // unparsable activeDate leaves both other dates and both texts null.
        try {
            id = jsonObject.getInt("id");
            officeNumber = jsonObject.getInt("officeNumber");
            type = jsonObject.getString("type");
            // A new SimpleDateFormat is made per field. Instances are not thread-safe, so none is
            // shared.
            activeDate = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(jsonObject.getString("activeDate"));
            closingDate = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(jsonObject.getString("closingDate"));
            expireDate = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(jsonObject.getString("expireDate"));
            english = jsonObject.getString("english");
            spanish = jsonObject.getString("spanish");

        } catch (JSONException ex) {
            Log.d(TAG, ex.toString());
        } catch (ParseException ex1) {
            Log.d(TAG, "Parse exception - " + ex1.toString());
        }
    }

    /**
     * Get id
     *
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * Set id
     *
     * @param id int
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Get officeNumber
     *
     * @return int
     */
    public int getOfficeNumber() {
        return officeNumber;
    }

    /**
     * Set officeNumber
     *
     * @param officeNumber int
     */
    public void setOfficeNumber(int officeNumber) {
        this.officeNumber = officeNumber;
    }

    /**
     * Get type
     *
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     * Set type
     *
     * @param type String
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Get activeDate
     *
     * @return Date
     */
    public Date getActiveDate() {
        return activeDate;
    }

    /**
     * Set activeDate
     *
     * @param activeDate Date
     */
    public void setActiveDate(Date activeDate) {
        this.activeDate = activeDate;
    }

    /**
     * Get closingDate
     *
     * @return Date
     */
    public Date getClosingDate() {
        return closingDate;
    }

    /**
     * Set closingDate
     *
     * @param closingDate Date
     */
    public void setClosingDate(Date closingDate) {
        this.closingDate = closingDate;
    }

    /**
     * Get expireDate
     *
     * @return Date
     */
    public Date getExpireDate() {
        return expireDate;
    }

    /**
     * Set expireDate
     *
     * @param expireDate Date
     */
    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Get english
     *
     * @return String
     */
    public String getEnglish() {
        return english;
    }

    /**
     * Set english
     *
     * @param english String
     */
    public void setEnglish(String english) {
        this.english = english;
    }


    /**
     * Get spanish
     *
     * @return String
     */
    public String getSpanish() {
        return spanish;
    }

    /**
     * Set spanish
     *
     * @param spanish String
     */
    public void setSpanish(String spanish) {
        this.spanish = spanish;
    }

}
