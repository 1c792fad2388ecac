/*
 * Callback receiving one int value for a scroll.
 */
package com.elrinex.postoperative.api;

public interface ScrollerListener {

	public void onScroll(final int i);
}
