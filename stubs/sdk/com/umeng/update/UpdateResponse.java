/* Stand-in for the Umeng update SDK's description of a published version. */
package com.umeng.update;

public class UpdateResponse {

	public String version;
	public String updateLog;

	public UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
