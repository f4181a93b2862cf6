// Stand-in for ExoPlayer 2, which is not served: the user agent and the content type of a uri.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib stand-in";
    }

    /** From the uri's path: .mpd DASH, .m3u8 HLS, .ism or .isml (with /manifest) SmoothStreaming. */
    public static int inferContentType(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
        if (path.endsWith(".mpd"))
            return C.TYPE_DASH;
        if (path.endsWith(".m3u8"))
            return C.TYPE_HLS;
        if (path.matches(".*\\.isml?(/manifest)?"))
            return C.TYPE_SS;
        return C.TYPE_OTHER;
    }
}
