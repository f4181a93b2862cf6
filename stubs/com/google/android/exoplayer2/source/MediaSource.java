// Stand-in for ExoPlayer 2, which is not served: a media that the player opens by its uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
