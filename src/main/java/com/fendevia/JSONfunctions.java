package com.fendevia;

import org.json.JSONObject;

/**
 * GET of a full web service query.
 */
public class JSONfunctions {

	/** The parsed answer of url, or null when the call or the parsing fails. */
	public static JSONObject getJSONfromURL(String url) {
		return Utils.getJSONfromURL(url, "", null);
	}
}
