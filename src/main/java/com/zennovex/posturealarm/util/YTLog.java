package com.zennovex.posturealarm.util;

import android.util.Log;

public class YTLog
{
    private static final boolean IS_LOGGING = false;

    /**
     * Logs verbosely when IS_LOGGING is on; callers still build their strings when it is off.
     */
    public static void v(String log)
    {
        if (IS_LOGGING)
            Log.v("YTLog", log);
    }
}
