// Stand-in for the Facebook SDK 3 Response: the graph object a request got back, with no error.
package com.facebook;

import org.json.JSONObject;

public class Response {
	private final GraphObject mGraphObject;

	Response(JSONObject json) {
		mGraphObject = new GraphObject(json);
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	public FacebookRequestError getError() {
		// Always null; the SDK returns the failed request's error.
		return null;
	}

	public static class GraphObject {
		private final JSONObject mJson;

		GraphObject(JSONObject json) {
			mJson = json;
		}

		public JSONObject getInnerJSONObject() {
			return mJson;
		}
	}
}
