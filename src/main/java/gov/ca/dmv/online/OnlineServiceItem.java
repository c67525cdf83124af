/*
 * Holds one online service entry read from a JSON object, with empty-string defaults and opaque
 * black as the icon colour. The flag, icon and colour come from the top level of the object, while
 * title, subtitle and url come from the nested object named by lang. Each key is read only if
 * present, so missing keys keep their defaults. The first JSONException ends reading and is
 * logged, leaving the rest at their defaults.
 */
package gov.ca.dmv.online;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineServiceItem {

	private static final String TAG = "OnlineServiceItem";

	private String title = "";
	private String subtitle = "";
	private String url = "";
	private boolean external = false;
	private String faicon = "";
	/**
	 * Opaque black in the #AARRGGBB form that Color.parseColor reads; kept when the JSON has no
	 * faicon_color.
	 */
	private String faiconColor = "#FF000000";

	// ==============================================================================================

	public OnlineServiceItem() {
		super();
	}

	// ==============================================================================================

	// lang selects the localized sub-object holding title, subtitle and url
	//
	public OnlineServiceItem(JSONObject itemUnlocalized, String lang) {
		// Runs the no-argument constructor before any JSON is read, with every field already at
		// its default.
		this();

		try {
			// Top-level keys are read before the localized object, so they survive when lang is
			// missing.
			if(itemUnlocalized.has("external")) {
				external = itemUnlocalized.getBoolean("external");
			}
			
			if(itemUnlocalized.has("faiconu")) {
				faicon = itemUnlocalized.getString("faiconu");
			}
			if(itemUnlocalized.has("faicon_color")) {
				faiconColor = itemUnlocalized.getString("faicon_color");
			}

			// Throws when there is no object for lang: with only "en" present and lang "es",
			// title, subtitle and url all stay empty, and tapping the row shows the
			// service-unavailable toast.
			JSONObject itemLocalized = itemUnlocalized.getJSONObject(lang);
			
			if(itemLocalized.has("title")) {
				title = itemLocalized.getString("title");
			}
			if(itemLocalized.has("subtitle")) {
				subtitle = itemLocalized.getString("subtitle");
			}
			if(itemLocalized.has("url")) {
				url = itemLocalized.getString("url");
			}

		} catch (JSONException e) {
			Log.d(TAG, e.toString());						
		}
	}
	
	// ==============================================================================================

	public String getSubtitle() {
		return subtitle;
	}

	// ==============================================================================================

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	// ==============================================================================================

	public String getTitle() {
		return title;
	}

	// ==============================================================================================

	public void setTitle(String title) {
		this.title = title;
	}

	// ==============================================================================================

	public String getUrl() {
		return url;
	}

	// ==============================================================================================

	public void setUrl(String url) {
		this.url = url;
	}

	// ==============================================================================================
	
	public boolean isExternal() {
		return external;
	}

	// ==============================================================================================
	
	public void setExternal(boolean external) {
		this.external = external;
	}

	// ==============================================================================================
	
	public String getFaicon() {
		return faicon;
	}

	// ==============================================================================================
	
	public void setFaicon(String faicon) {
		this.faicon = faicon;
	}

	// ==============================================================================================
	
	public String getFaiconColor() {
		return faiconColor;
	}

	// ==============================================================================================
	
	public void setFaiconColor(String faiconColor) {
		this.faiconColor = faiconColor;
	}

}
