/*
 * Static holder of shared values: directory, login and filter strings, a list of share target
 * names used when sharing images, and a family of font slots. Every font slot is the platform
 * sans-serif typeface, so choosing one slot over another changes nothing visible.
 */
package com.evvetro.AirBox;

import android.graphics.Typeface;

public final class AppConstants {
    /**
     * These login, folder and filter settings are all null, so any use must handle null.
     */
    public static final String unknownDirectory = null;
    public static final String localTransfersDirectory = null;
    public static final String defaultUser = null;
    public static final String defaultPassword = null;
    public static final String[] extraDirectories = null;
    public static final String hintText = null;
    public static final String bssidFilter = null;
    public static final String backupDirectory = null;
    public static final String storageDirectory = null;
    /**
     * Both image-sharing paths, ImagePlayerCallbacks.prefetch for local files and
     * TaskResultCallback after a download, pass this array to AppUtils.shareImage as the target
     * list.
     */
    public static final String[] shareTargets = new String[]{"facebook", "gmail", "twitter"};
    /**
     * All font constants point to the same Typeface.SANS_SERIF instance, so any two of them
     * compare equal even by reference.
     */
    public static final Typeface bodyFont = Typeface.SANS_SERIF;
    public static final Typeface buttonFont = Typeface.SANS_SERIF;
    public static final Typeface captionFont = Typeface.SANS_SERIF;
    public static final Typeface condensedFont = Typeface.SANS_SERIF;
    public static final Typeface defaultFont = Typeface.SANS_SERIF;
    public static final Typeface dialogFont = Typeface.SANS_SERIF;
    public static final Typeface footerFont = Typeface.SANS_SERIF;
    public static final Typeface headingFont = Typeface.SANS_SERIF;
    public static final Typeface listFont = Typeface.SANS_SERIF;
    public static final Typeface lightFont = Typeface.SANS_SERIF;
    public static final Typeface menuFont = Typeface.SANS_SERIF;
    public static final Typeface monoFont = Typeface.SANS_SERIF;
    public static final Typeface serifFont = Typeface.SANS_SERIF;
    public static final Typeface thinFont = Typeface.SANS_SERIF;
    public static final Typeface titleFont = Typeface.SANS_SERIF;
    public static final Typeface mediumFont = Typeface.SANS_SERIF;
    public static final Typeface toolbarFont = Typeface.SANS_SERIF;
}
