/*
 * Maps a column name and its string value to the text CursorAdapter shows.
 */
package com.elrinex.postoperative.adapter;

public interface Covertor {
	String covert(String columnName, String value);
}
