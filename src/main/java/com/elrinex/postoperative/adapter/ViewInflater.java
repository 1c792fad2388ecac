/*
 * Contract for producing a row view from a Cursor, given a Context and an existing convertView.
 */
package com.elrinex.postoperative.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

public interface ViewInflater {
	View inflater(Context context,View convertView, Cursor cursor);
}
