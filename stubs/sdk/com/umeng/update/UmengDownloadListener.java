/* Stand-in for the Umeng update SDK's download listener: result 1 = finished, 0 = interrupted. */
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int percent);

	void OnDownloadEnd(int result, String file);
}
