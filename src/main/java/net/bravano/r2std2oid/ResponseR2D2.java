/*
 * Holds the request id, the status code and the response text, which is parsed once as JSON when
 * the response is built.
 */
package net.bravano.r2std2oid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResponseR2D2 {

	public enum kJsonType {
		JSON_OBJECT, JSON_ARRAY
	}

	short mId;
	int mCode;
	String mMessage;
	Object mJson;

	ResponseR2D2(short id, int code, String message) {
		mId = id;
		mCode = code;
		mMessage = message;
		try {
			// A body that isn't an object or array leaves mJson null or a plain value, so both
			// JSON getters return null. setmMessage later doesn't reparse.
			mJson = new JSONTokener(message).nextValue();
		} catch (JSONException e) {
		}
	}

	public short getId() {
		return mId;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setmMessage(String message) {
		mMessage = message;
	}

	public JSONObject getJSONObj() {
		return mJson instanceof JSONObject ? (JSONObject) mJson : null;
	}

	public JSONArray getJSONArray() {
		return mJson instanceof JSONArray ? (JSONArray) mJson : null;
	}

	public kJsonType getResponseType() {
		return mJson instanceof JSONObject ? kJsonType.JSON_OBJECT : mJson instanceof JSONArray ? kJsonType.JSON_ARRAY : null;
	}

	public static String errorMessage(int code) {
		// Example: 503 gives the server-error text followed by (503), 404 the refused text, and
		// 405 the no-connection text.
		return (code == 405 ? "Sem ligação ao servidor" : code >= 500 ? "Erro no servidor" : "Pedido recusado pelo servidor") + " (" + code + ")";
	}
}
