/*
 * Holds the shared endpoints and intent keys. Only the home endpoint depends on the build: it is
 * chosen on each call from BuildConfig.DEBUG.
 */
package com.tj.base.uibase;

import com.tj.base.utils.BuildConfig;

public class Constant {
    private static final String BASE_URL = "http://api.newspaper.example";
    private static final String BASE_HOME_URL_DEBUG = "http://10.0.52.85:8081";
    private static final String BASE_HOME_URL_TEST = "http://m.newspaper.example";

    public static final String START_ACTIVITY_PUTEXTRA = "initValues";
    public static final int START_ACTIVITY_REQUESTCODE = 0x1001;
    public static final int BACKACTIVITY_RESULTCODE = 0x1010;

    public static String getDataBaseInterfaceUrl() {
        return BASE_URL;
    }

    public static String getDataBaseHomeUrl() {
        // A DEBUG build gets the debug home address, and any other build gets the test one.
        return BuildConfig.DEBUG?BASE_HOME_URL_DEBUG:BASE_HOME_URL_TEST;
    }
}
