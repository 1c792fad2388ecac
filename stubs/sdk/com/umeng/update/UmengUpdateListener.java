/* Stand-in for the Umeng update SDK's check listener: status 0 = an update exists, 1 = none. */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int status, UpdateResponse info);
}
