/*
 * Turns a JSON value into a Session.SESSION_TYPE constant, using a new Gson instance per call.
 */
package com.galsario.remote.utils;

import com.google.gson.Gson;
import com.galsario.remote.session.builder.Session;

public class SessionTypeParser {

	public Session.SESSION_TYPE parseSessionType(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Session.SESSION_TYPE.class);
	}
	
}
