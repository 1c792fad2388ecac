package com.elrinex.postoperative.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.database.MatrixCursor;

/** The letter index of a name list (no start callback): the first row of a letter's run. */
public class CursorAdapterTest {

	@Test
	public void letterIndexFindsTheRunStartIncludingTheFirstRow() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "name" });
		cursor.addRow(new Object[] { 1, "Anna" });
		cursor.addRow(new Object[] { 2, "anton" });
		cursor.addRow(new Object[] { 3, "Bert" });
		CursorAdapter adapter = new CursorAdapter(null, 0, cursor, null);
		adapter.setLetterIndexName("name");
		assertEquals(2, adapter.indexLetter("B", null));
		assertEquals(0, adapter.indexLetter("a", null));
	}
}
