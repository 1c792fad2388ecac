/*
 * Callback receiving a mode, the ECGResultFile and two counts.
 */
package com.elrinex.postoperative.api;

public interface PosListener {

	public void posChange(int mode, ECGResultFile msg,int ardCount,int sysCount);
}
