/*
 * Holds one office's appointment and non-appointment wait times, read from a JSON object by the
 * parameter constructor or set through setters.
 */
package gov.ca.dmv.offices;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficeItemWaitTimes {

    private static final String TAG = "OfficeItemDisclaimer";
    private static final String DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";

    private int officeNumber;
    private String appointment;
    private String nonappointment;

    /**
     * Default constructor
     */
    public OfficeItemWaitTimes() {

    }

    /**
     * Parameter constructor
     *
     * @param jsonObject JSONObject
     */
    public OfficeItemWaitTimes(JSONObject jsonObject) {
        this();
        // Keys are read in order, and the first missing or mistyped key throws JSONException. That
        // exception is logged and leaves the remaining fields at their defaults. For example, if
        // "appointment" is absent, officeNumber is set but appointment and nonappointment stay
        // null.
        try {
            officeNumber = jsonObject.getInt("officeNumber");
            // Wait times are kept as the raw strings from the JSON, with no parsing into numbers.
            appointment = jsonObject.getString("appointment");
            nonappointment = jsonObject.getString("nonappointment");
        } catch (JSONException ex) {
            Log.d(TAG, ex.toString());
        }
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
     * Get appointment
     *
     * @return String
     */
    public String getAppointment() {
        return appointment;
    }

    /**
     * Set appointment
     *
     * @param appointment String
     */
    public void setAppointment(String appointment) {
        this.appointment = appointment;
    }

    /**
     * Get nonappointment
     *
     * @return String
     */
    public String getNonappointment() {
        return nonappointment;
    }

    /**
     * Set nonappointment
     *
     * @param nonappointment String
     */
    public void setNonappointment(String nonappointment) {
        this.nonappointment = nonappointment;
    }

}
