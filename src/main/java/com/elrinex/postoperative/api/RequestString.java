/*
 * Builds a key=value query string joined by "&", appending values as given without URL encoding.
 */
package com.elrinex.postoperative.api;

import java.io.Serializable;

public class RequestString implements Serializable {

	private final StringBuilder builder = new StringBuilder();
	int count ;
	public RequestString(String initialContent) {
		builder.append(initialContent);
	}
	public RequestString() {
		this("");
	}

	public void addParam(String key, String param) {
		// count, not builder length, decides the separator, so initial content "a?" with x=1 and
		// y=2 gives "a?x=1&y=2".
		if(count!=0) builder.append("&");
		count++;
		builder.append(key).append("=").append(param);
	}
	
	public void addParam(String key,long param){
		
		addParam(key, String.valueOf(param));
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
