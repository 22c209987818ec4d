// Stand-in for the Baidu statistics SDK, which no registry here serves: only the calls Template
// makes, each logging what it received under the tag "StatService"; nothing is sent anywhere.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void setSessionTimeOut(int seconds) {
        Log.i(TAG, "sessionTimeOut " + seconds);
    }

    public static void setOn(Context context, int exceptionType) {
        Log.i(TAG, "on " + exceptionType);
    }

    public static void setLogSenderDelayed(int seconds) {
        Log.i(TAG, "logSenderDelayed " + seconds);
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean wifiOnly) {
        Log.i(TAG, "sendLogStrategy " + strategy + " " + interval + " " + wifiOnly);
    }

    public static void onPageStart(Context context, String page) {
        Log.i(TAG, "pageStart " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.i(TAG, "pageEnd " + page);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " " + label);
    }
}
