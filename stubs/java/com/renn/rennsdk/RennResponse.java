/*
 * Stand-in for the Renren SDK's response (a sign-in service, not rebuilt): the "response" value of
 * a v2 API reply.
 */
package com.renn.rennsdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class RennResponse {

	private Object response;

	RennResponse(Object response) {
		this.response = response;
	}

	public JSONObject getResponseObject() {
		return response instanceof JSONObject ? (JSONObject) response : null;
	}

	public JSONArray getResponseArray() {
		return response instanceof JSONArray ? (JSONArray) response : null;
	}
}
