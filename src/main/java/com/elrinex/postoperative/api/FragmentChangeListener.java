/*
 * Callback told which BaseFragment has been selected.
 */
package com.elrinex.postoperative.api;

import com.elrinex.postoperative.fragment.BaseFragment;

public interface FragmentChangeListener {
	public void select(BaseFragment fragment);
}
