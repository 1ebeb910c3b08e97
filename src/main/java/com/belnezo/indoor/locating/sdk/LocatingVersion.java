/*
 * Holds the SDK version string and a numeric sub-version string.
 */
package com.belnezo.indoor.locating.sdk;

public class LocatingVersion {

    static String mVersion = "1.1.1";
    
    static String mSubVersion = "1511021652";
}
