/*
 * Wraps android.util.Log so messages are written only when BuildConfig.LOGDEBUG is true. The
 * two-argument methods split long text into pieces of at most 2048 characters and log each piece
 * in order under the same tag and level. The overloads taking a Throwable pass the message and
 * throwable to Log in one call without splitting.
 */
package com.tj.base.utils;

import android.util.Log;

public class LogApp {

    public static void i(String tag, String msg) {
        if (BuildConfig.LOGDEBUG) {

            // Example: a 5000-character message logs pieces of 2048, 2048 and 904 characters; a
            // null msg skips the loop and logs nothing, and an empty one is logged once.
            while (msg != null) {
                if (msg.length() > 2048) {
                    Log.i(tag, msg.substring(0, 2048));
                    // Keeping the rest in msg, and setting msg to null after the last piece, is
                    // what ends the loop.
                    msg = msg.substring(2048);
                } else {
                    Log.i(tag, msg);
                    msg = null;
                }
            }

        }
    }

    public static void v(String tag, String msg) {
        if (BuildConfig.LOGDEBUG) {
            while (msg != null) {
                if (msg.length() > 2048) {
                    Log.v(tag, msg.substring(0, 2048));
                    msg = msg.substring(2048);
                } else {
                    Log.v(tag, msg);
                    msg = null;
                }
            }
        }
    }


    public static void d(String tag, String msg) {
        if (BuildConfig.LOGDEBUG) {
            while (msg != null) {
                if (msg.length() > 2048) {
                    Log.d(tag, msg.substring(0, 2048));
                    msg = msg.substring(2048);
                } else {
                    Log.d(tag, msg);
                    msg = null;
                }
            }
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.LOGDEBUG) {
            while (msg != null) {
                if (msg.length() > 2048) {
                    Log.e(tag, msg.substring(0, 2048));
                    msg = msg.substring(2048);
                } else {
                    Log.e(tag, msg);
                    msg = null;
                }
            }
        }
    }

    public static void w(String tag, String msg) {
        if (BuildConfig.LOGDEBUG) {
            while (msg != null) {
                if (msg.length() > 2048) {
                    Log.w(tag, msg.substring(0, 2048));
                    msg = msg.substring(2048);
                } else {
                    Log.w(tag, msg);
                    msg = null;
                }
            }
        }
    }

    /**
     * The Throwable variants log msg in one call, so a long msg here is not split.
     */
    public static void i(String tag, String msg, Throwable t) {
        if (BuildConfig.LOGDEBUG) {
            Log.i(tag, msg, t);
        }
    }

    public static void v(String tag, String msg, Throwable t) {
        if (BuildConfig.LOGDEBUG) {
            Log.v(tag, msg, t);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (BuildConfig.LOGDEBUG) {
            Log.d(tag, msg, t);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (BuildConfig.LOGDEBUG) {
            Log.e(tag, msg, t);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (BuildConfig.LOGDEBUG) {
            Log.w(tag, msg, t);
        }
    }
}
