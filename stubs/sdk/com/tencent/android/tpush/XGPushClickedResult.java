/* Stand-in for the XG push SDK's result of a tap on its own notification. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
