package com.pelrovan.com.pelrovan.gen;

import android.os.Environment;

/**
 * The kit's static settings. The parsers fill providerLink and providerTitle from the ad lists.
 */
public class AppVersionInfo {
    public static String version = "1.0";
    public static String siteUrl = "http://pelrovan.example/";
    /** The label shown bottom-left on the splash and the archive. */
    public static String agencyName = "Pelrovan";
    /** The video folder; it ends with "/" since callers append file names to it. */
    public static String storageDir = Environment.getExternalStorageDirectory() + "/Pelrovan/";
    /** The file in the files dir that collects the <ad> of each downloaded video. */
    public static String logFileName = "downloaded_ads.xml";
    public static String providerLink = "";
    public static String providerTitle = "";
}
