package gov.ca.dmv.offices;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Office record parsed from JSON. Two items are equal when their office numbers match; no other
 * field is compared.
 */
public class OfficeItem {

    private static final String TAG = "OfficeItem";
    /**
     * Marks an empty nearby slot. The JSON uses 0 for "none", and the constructor maps it to this
     * value.
     */
    private static final int NO_OFFICE = -1;
    private int number;
    private String name;
    private String officeHours;
    private String phone;
    private String address;
    private String latitude;
    private String longitude;
    private int nearby1;
    private int nearby2;
    private int nearby3;
    private int nearby4;
    private int nearby5;
    private boolean cDLID;
    private boolean cDLPC;
    private boolean cVR;
    private boolean cCDL;
    private boolean cMDT;
    private boolean cQueue;
    private boolean cSST;

    private String distance;

    private OfficeItemWaitTimes waitTime;

    /**
     * Both lists are never null. Their getters return these same lists, so changes made by callers
     * change the item.
     */
    private List<OfficeItemMessage> messages = new ArrayList<OfficeItemMessage>();
    private List<OfficeItemDisclaimer> disclaimers = new ArrayList<OfficeItemDisclaimer>();

    /**
     * Default constructor
     */
    public OfficeItem() {

    }

    /**
     * Parameter constructor
     *
     * @param number int
     */
    public OfficeItem(int number) {
        this();
        this.number = number;
    }

    /**
     * Parameter constructor
     *
     * @param jsonObject JSONObject
     */
    public OfficeItem(JSONObject jsonObject) {
        this();
        // The first missing or mistyped key ends parsing. Fields read before it keep their values,
        // and the rest stay at 0, null or false. Disclaimers are then left partial and unsorted.
        try {
            number = jsonObject.getInt("number");
            name = jsonObject.getString("name");
            officeHours = jsonObject.getString("officeHours");
            phone = jsonObject.getString("phone");
            address = jsonObject.getString("address");
            latitude = jsonObject.getString("latitude");
            longitude = jsonObject.getString("longitude");

            nearby1 = jsonObject.getInt("nrby1");
            if (nearby1 == 0) {
                nearby1 = NO_OFFICE;
            }
            nearby2 = jsonObject.getInt("nrby2");
            if (nearby2 == 0) {
                nearby2 = NO_OFFICE;
            }
            nearby3 = jsonObject.getInt("nrby3");
            if (nearby3 == 0) {
                nearby3 = NO_OFFICE;
            }
            nearby4 = jsonObject.getInt("nrby4");
            if (nearby4 == 0) {
                nearby4 = NO_OFFICE;
            }
            nearby5 = jsonObject.getInt("nrby5");
            if (nearby5 == 0) {
                nearby5 = NO_OFFICE;
            }

            cDLID = jsonObject.getBoolean("cDLID");
            cDLPC = jsonObject.getBoolean("cDLPC");
            cVR = jsonObject.getBoolean("cVR");
            cCDL = jsonObject.getBoolean("cCDL");
            cMDT = jsonObject.getBoolean("cMDT");
            cQueue = jsonObject.getBoolean("cQueue");
            cSST = jsonObject.getBoolean("cSST");

            // "disclaimers" is optional. When it is absent the list stays empty.
            if (jsonObject.has("disclaimers")) {
                JSONArray disclaimersArray = jsonObject.getJSONArray("disclaimers");
                int disclaimersArrayLength = disclaimersArray.length();

                for (int i = 0; i < disclaimersArrayLength; i++) {
                    disclaimers.add(new OfficeItemDisclaimer(disclaimersArray.getJSONObject(i)));
                }
            }

            // Collections.sort is stable, so disclaimers with equal order keep their JSON
            // sequence.
            Collections.sort(disclaimers, new Comparator<OfficeItemDisclaimer>() {
                public int compare(OfficeItemDisclaimer lhs, OfficeItemDisclaimer rhs) {
                    // Sorts ascending by order. Comparing with "<" rather than subtracting avoids
                    // int overflow for widely separated values.
                    return lhs.getOrder() < rhs.getOrder() ? -1 : (rhs.getOrder() < lhs.getOrder()) ? 1 : 0;
                }
            });


        } catch (JSONException ex) {
            Log.d(TAG, ex.toString());
        }
    }

    @Override
    public boolean equals(Object o) {
        // This also covers null, since instanceof is false for null.
        if(!(o instanceof OfficeItem))
            return false;
        OfficeItem obj = (OfficeItem) o;
        return this.getNumber() == obj.getNumber();
    }

    @Override
    public int hashCode() {
        return this.getNumber();
    }

    /**
     * Get number
     *
     * @return int
     */
    public int getNumber() {
        return number;
    }

    /**
     * Set number
     *
     * @param number int
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Get name
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Set name
     *
     * @param name String
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get office hours
     *
     * @return String
     */
    public String getOfficeHours() {
        return officeHours;
    }

    /**
     * Set office hours
     *
     * @param officeHours String
     */
    public void setOfficeHours(String officeHours) {
        this.officeHours = officeHours;
    }

    /**
     * Get phone
     *
     * @return String
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Set phone
     *
     * @param phone String
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Get address
     *
     * @return String
     */
    public String getAddress() {
        return address;
    }

    /**
     * Set address
     *
     * @param address String
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Get latitude
     *
     * @return String
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * Set latitude
     *
     * @param latitude String
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Get longitude
     *
     * @return String
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * Set longitude
     *
     * @param longitude String
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Get nearby
     *
     * @param which int
     * @return int
     */
    public int getNearby(int which) {
        // which must be 1 to 5. Any other value returns NO_OFFICE, e.g. getNearby(0) gives -1.
        int rtrn;
        switch (which) {
            case 1:
                rtrn = getNearby1();
                break;
            case 2:
                rtrn = getNearby2();
                break;
            case 3:
                rtrn = getNearby3();
                break;
            case 4:
                rtrn = getNearby4();
                break;
            case 5:
                rtrn = getNearby5();
                break;
            default:
                rtrn = NO_OFFICE;
                break;
        }
        return rtrn;
    }

    /**
     * Get nearby1
     *
     * @return int
     */
    public int getNearby1() {
        return nearby1;
    }

    /**
     * Set nearby1
     *
     * @param nearby1 int
     */
    public void setNearby1(int nearby1) {
        this.nearby1 = nearby1;
    }

    /**
     * Get nearby2
     *
     * @return int
     */
    public int getNearby2() {
        return nearby2;
    }

    /**
     * Set nearby2
     *
     * @param nearby2 int
     */
    public void setNearby2(int nearby2) {
        this.nearby2 = nearby2;
    }

    /**
     * Get nearby3
     *
     * @return int
     */
    public int getNearby3() {
        return nearby3;
    }

    /**
     * Set nearby 3
     *
     * @param nearby3 int
     */
    public void setNearby3(int nearby3) {
        this.nearby3 = nearby3;
    }

    /**
     * Get nearby4
     *
     * @return int
     */
    public int getNearby4() {
        return nearby4;
    }

    /**
     * Set nearby4
     *
     * @param nearby4 int
     */
    public void setNearby4(int nearby4) {
        this.nearby4 = nearby4;
    }

    /**
     * Get nearby5
     *
     * @return int
     */
    public int getNearby5() {
        return nearby5;
    }

    /**
     * Set nearby5
     *
     * @param nearby5 int
     */
    public void setNearby5(int nearby5) {
        this.nearby5 = nearby5;
    }

    public boolean getcDLID() {
        return cDLID;
    }

    /**
     * Set cDLID
     *
     * @param cDLID boolean
     */
    public void setcDLID(boolean cDLID) {
        this.cDLID = cDLID;
    }

    /**
     * Get cDLPC
     *
     * @return boolean
     */
    public boolean getcDLPC() {
        return cDLPC;
    }

    /**
     * Set cDLPC
     *
     * @param cDLPC boolean
     */
    public void setcDLPC(boolean cDLPC) {
        this.cDLPC = cDLPC;
    }

    /**
     * Get cVR
     *
     * @return boolean
     */
    public boolean getcVR() {
        return cVR;
    }

    /**
     * Set cVR
     *
     * @param cVR boolean
     */
    public void setcVR(boolean cVR) {
        this.cVR = cVR;
    }

    /**
     * Get cCDL
     *
     * @return boolean
     */
    public boolean getcCDL() {
        return cCDL;
    }

    /**
     * Set cCDL
     *
     * @param cCDL boolean
     */
    public void setcCDL(boolean cCDL) {
        this.cCDL = cCDL;
    }

    /**
     * Get cMDT
     *
     * @return boolean
     */
    public boolean getcMDT() {
        return cMDT;
    }

    /**
     * Set cMDT
     *
     * @param cMDT boolean
     */
    public void setcMDT(boolean cMDT) {
        this.cMDT = cMDT;
    }

    /**
     * Get cQueue
     *
     * @return boolean
     */
    public boolean getcQueue() {
        return cQueue;
    }

    /**
     * Set cQueue
     *
     * @param cQueue boolean
     */
    public void setcQueue(boolean cQueue) {
        this.cQueue = cQueue;
    }

    /**
     * Get cSST
     *
     * @return boolean
     */
    public boolean getcSST() {
        return cSST;
    }

    /**
     * Set cSST
     *
     * @param cSST boolean
     */
    public void setcSST(boolean cSST) {
        this.cSST = cSST;
    }

    /**
     * Get distance
     *
     * @return String
     */
    public String getDistance() {
        return distance;
    }

    /**
     * Set distance
     *
     * @param distance String
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Get waitTime
     *
     * @return OfficeItemWaitTimes
     */
    public OfficeItemWaitTimes getWaitTime() {
        return waitTime;
    }

    /**
     * Set waitTime
     *
     * @param waitTime OfficeItemWaitTimes
     */
    public void setWaitTime(OfficeItemWaitTimes waitTime) {
        this.waitTime = waitTime;
    }

    /**
     * Get messages
     *
     * @return List<OfficeItemMessage>
     */
    public List<OfficeItemMessage> getMessages() {
        return messages;
    }

    /**
     * Add message
     *
     * @param message OfficeItemMessage
     */
    public void addMessage(OfficeItemMessage message) {
        messages.add(message);
    }

    /**
     * Get disclaimers
     *
     * @return List<OfficeItemDisclaimer>
     */
    public List<OfficeItemDisclaimer> getDisclaimers() {
        return disclaimers;
    }

}
