package com.zennovex.posturealarm.util;

public class YTLog
{
    private static final boolean IS_LOGGING = false;

    /**
     * Discards every message, though callers still build their strings.
     */
    public static void v(String log)
    {
    }
}
