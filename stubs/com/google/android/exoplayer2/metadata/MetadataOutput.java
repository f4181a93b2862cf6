// Stand-in for ExoPlayer 2, which is not served: the listener of a media's metadata.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
