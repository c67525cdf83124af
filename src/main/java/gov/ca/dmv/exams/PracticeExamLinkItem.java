/*
 * Holds the display strings for one link entry on the practice exams page: a title, a subtitle,
 * exam and handbook URLs, an icon code with its color, and optional button words. Values come from
 * constructor arguments and setters, or from a JSON object. In that object the icon fields sit at
 * the top level and the text fields sit in a nested object keyed by the language code. A Bundle
 * save and restore carries only the title, the subtitle and the two URLs; the icon, the color and
 * the button words keep whatever the object already held.
 */
package gov.ca.dmv.exams;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Hold onto information for link items on the practice exams page.
 *
 */
public class PracticeExamLinkItem {
    private static final String TAG = "PracticeExamLinkItem";

    private String title = "";
    private String subtitle = "";
    private String url = "";
    private String handbookUrl = "";
    private String faicon = "";
    private String faiconColor = "#FF000000"; // Default color is opaque black
    /**
     * A null exam word makes the exam button label fall back to the title.
     */
    private String examWord = null;
    private String handbookWord = null;
    private String prefaceWord = null;

    public PracticeExamLinkItem() {
    }

    public PracticeExamLinkItem(String title, String subtitle, String url, String handbookUrl) {
        this();
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
        this.handbookUrl = handbookUrl;
    }

    /**
     * Parsing stops at the first JSONException, which is only logged, so fields read before the
     * failure keep their parsed values and the rest keep their defaults; for example, a missing
     * lang key throws after the icon and color were read, leaving title, subtitle and both URLs
     * empty.
     */
    public PracticeExamLinkItem(JSONObject item, String lang) {
        this();

        try {
            if (item.has("faiconu")) {
                this.faicon = item.getString("faiconu");
            }

            if (item.has("faicon_color")) {
                this.faiconColor = item.getString("faicon_color");
            }

            // Throws when the object has no entry for lang, so every language the caller may pass
            // needs its own nested object.
            JSONObject itemLocaled = item.getJSONObject(lang);

            if (itemLocaled.has("title")) {
                this.title = itemLocaled.getString("title");
            }

            if (itemLocaled.has("subtitle")) {
                this.subtitle = itemLocaled.getString("subtitle");
            }

            if (itemLocaled.has("url")) {
                this.url = itemLocaled.getString("url");
            }

            if (itemLocaled.has("handbook_url")) {
                this.handbookUrl = itemLocaled.getString("handbook_url");
            }

            // The "es_" keys are read from whichever language object lang selects.
            if (itemLocaled.has("es_exam_word")) {
                this.examWord = itemLocaled.getString("es_exam_word");
            }

            if (itemLocaled.has("es_handbook_word")) {
                this.handbookWord = itemLocaled.getString("es_handbook_word");
            }

            if (itemLocaled.has("es_preface_word")) {
                this.prefaceWord = itemLocaled.getString("es_preface_word");
            }

        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHandbookUrl() {
        return handbookUrl;
    }

    public void setHandbookUrl(String handbookUrl) {
        this.handbookUrl = handbookUrl;
    }

    /**
     * Returns the exam word when one is set and otherwise the title, so an item titled "Class C"
     * with no exam word labels its exam button "Class C".
     */
    public String getExamButtonString() {
        return (this.examWord != null ? this.examWord : this.title);
    }

    public void setExamWord(String examWord) {
        this.examWord = examWord;
    }

    /**
     * Has no fallback, so this returns null when no handbook word was loaded or set.
     */
    public String getHandbookButtonString() {
        return this.handbookWord;
    }

    public void setHandbookWord(String handbookWord) {
        this.handbookWord = handbookWord;
    }

    public String getPrefaceWord() {
        return prefaceWord;
    }

    public void setPrefaceWord(String prefaceWord) {
        this.prefaceWord = prefaceWord;
    }

    public String getFaicon() {
        return faicon;
    }

    public void setFaicon(String faicon) {
        this.faicon = faicon;
    }

    public String getFaiconColor() {
        return faiconColor;
    }

    public void setFaiconColor(String faiconColor) {
        this.faiconColor = faiconColor;
    }

    // save the title, subtitle and urls into the given bundle
    public void saveInstanceState(Bundle outState) {
        outState.putString("examLinkItem_title", this.getTitle());
        outState.putString("examLinkItem_subTitle", this.getSubtitle());
        outState.putString("examLinkItem_url", this.getUrl());
        outState.putString("examLinkItem_handbookUrl", this.getHandbookUrl());
    }

    /**
     * Bundle.getString returns null for a missing key, so restoring from a bundle not filled by
     * saveInstanceState sets these fields to null rather than to their empty defaults.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        this.title = savedInstanceState.getString("examLinkItem_title");
        this.subtitle = savedInstanceState.getString("examLinkItem_subTitle");
        this.url = savedInstanceState.getString("examLinkItem_url");
        this.handbookUrl = savedInstanceState.getString("examLinkItem_handbookUrl");
    }
}
