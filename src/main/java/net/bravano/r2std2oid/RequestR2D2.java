/*
 * Holds one HTTP request: its URL, method, name/value parameters and an optional raw body. It also
 * carries an id that ResponseR2D2 echoes back, so callers can match answers to requests.
 * Parameters turn into a form or query string, or into a JSON object. When posting, a set body
 * replaces the form.
 */
package net.bravano.r2std2oid;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestR2D2 {

	static short sLastId;
	short mId;
	String mUrl;
	List<NameValuePair> mParams;
	byte mMethod;
	String mEntity;

	public RequestR2D2(String url, List<NameValuePair> params, byte method) {
		// Ids count up from 1 across all requests in the process; the short wraps to -32768 after
		// 32767.
		mId = ++sLastId;
		mUrl = url;
		mParams = params == null ? new ArrayList<NameValuePair>() : params;
		mMethod = method;
	}

	public short getId() {
		return mId;
	}

	public void addParValue(String name, String value) {
		mParams.add(new BasicNameValuePair(name, value));
	}

	public void setJson(JSONObject json) {
		mEntity = json.toString();
	}

	public void setStringEntity(String entity) {
		mEntity = entity;
	}

	public JSONObject createJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (NameValuePair p : mParams)
			json.put(p.getName(), p.getValue());
		return json;
	}

	String getForm() throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair p : mParams)
			// an unset value is left out, as createJson does
			if (p.getValue() != null)
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), "UTF-8")).append("=")
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
		return form.toString();
	}
}
