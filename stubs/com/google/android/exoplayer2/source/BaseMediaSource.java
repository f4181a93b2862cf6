// Stand-in for ExoPlayer 2, which is not served: the uri that every media source keeps.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class BaseMediaSource implements MediaSource {
    private final Uri mUri;

    protected BaseMediaSource(Uri uri) {
        mUri = uri;
    }

    @Override
    public final Uri getUri() {
        return mUri;
    }
}
