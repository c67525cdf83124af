package gov.ca.dmv.offices;

import org.json.JSONObject;

/**
 * One note shown in a section ("basicinfo", "officehours" or "services") of an office's details,
 * in English and Spanish; an office's notes are shown in ascending order.
 */
public class OfficeItemDisclaimer {

    private final int order;
    private final String section;
    private final String english;
    private final String spanish;

    /**
     * Reads "order", "section", "english" and "spanish"; a missing key gives 0 or "".
     */
    public OfficeItemDisclaimer(JSONObject jsonObject) {
        // optInt also reads a numeric string. Notes without "order" all get 0, so orders can tie.
        order = jsonObject.optInt("order");
        // The section is kept as given, and no value is checked against the three names.
        section = jsonObject.optString("section");
        english = jsonObject.optString("english");
        spanish = jsonObject.optString("spanish");
    }

    public int getOrder() {
        return order;
    }

    public String getSection() {
        return section;
    }

    public String getEnglish() {
        return english;
    }

    public String getSpanish() {
        return spanish;
    }
}
