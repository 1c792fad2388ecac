/*
 * Reports whether a process with a fixed name is running, and checks this only while
 * HomeActivity's IS_ALIVE flag is set, using an application context captured when the class loads.
 */
package com.elrinex.postoperative.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;

import java.util.List;


public class SystemUtil {
   /**
    * Read once during class initialization, so PostoperativeApplication.getInstance() must already
    * return the application before SystemUtil is first touched.
    */
   private static final Context mContext= PostoperativeApplication.getInstance();

    /**
     * Returns true only when HomeActivity.IS_ALIVE is set and a running process named
     * com.elrinex.tkecg appears in the process list.
     */
    public static boolean judgeIsActive() {
        boolean  isappRunning=false;
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (HomeActivity.IS_ALIVE) {
            // Returns on the first matching process; an empty list leaves the result false.
            for (ActivityManager.RunningAppProcessInfo ai:list) {
                    if (ai.processName.equals("com.elrinex.tkecg")) {
                        isappRunning = true;
                        return isappRunning;
                    }
            }
        }
        return isappRunning;
    }
}
