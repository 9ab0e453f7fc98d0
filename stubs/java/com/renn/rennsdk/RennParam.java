/*
 * Stand-in for the Renren SDK's request parameters (a sign-in service, not rebuilt).
 */
package com.renn.rennsdk;

import org.json.JSONException;

public abstract class RennParam {

	/** The "response" value StandInRennAccount gives for this request, or null if none. */
	protected abstract Object answer() throws JSONException;
}
