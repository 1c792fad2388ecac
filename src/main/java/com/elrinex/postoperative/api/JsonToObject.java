/*
 * Converts one JSONObject into a T, as each implementer defines.
 */
package com.elrinex.postoperative.api;

import org.json.JSONObject;

public interface JsonToObject<T> {
	public T jsonToObject(JSONObject obj);
}
