// Stand-in for ExoPlayer 2, which is not served: a selector that maps the tracks of the opened media to the player's renderers.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    private MappedTrackInfo mCurrentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return mCurrentMappedTrackInfo;
    }

    /** Called by the stand-in player once it has opened a media. */
    public void onMapped(MappedTrackInfo mappedTrackInfo) {
        mCurrentMappedTrackInfo = mappedTrackInfo;
    }

    public static final class MappedTrackInfo {
        public final int length;
        private final TrackGroupArray[] mTrackGroups;

        /** One array of track groups for each renderer. */
        public MappedTrackInfo(TrackGroupArray... trackGroups) {
            mTrackGroups = trackGroups;
            length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return mTrackGroups[rendererIndex];
        }
    }
}
