// Stand-in for LibVLC's library instance: the real LibVLC holds only Android-built native
// libraries, which a JVM can't load. It keeps the options it was made with.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final List<String> mOptions;

    public LibVLC(Context context, List<String> options) {
        mOptions = new ArrayList<>(options);
    }

    public String version() {
        return "LibVLC stand-in";
    }

    public void release() {
    }
}
