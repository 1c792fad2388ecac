/*
 * Callback contract for filling a row view from one entity of type T.
 */
package com.elrinex.postoperative.adapter;

import android.view.View;

public interface RowViewInitor<T>{
	public void initView(View convertView,T entity);
}
