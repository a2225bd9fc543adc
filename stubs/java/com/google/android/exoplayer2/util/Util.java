// Stand-in for ExoPlayer's Util, written for this project: only the user agent that the app asks for.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** "<applicationName> (Linux;Android <release>)". */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
