// Stand-in for ExoPlayer 2, which is not served: where a media's bytes come from.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
