// Stand-in for ExoPlayer 2, which is not served: a selector that keeps, for each renderer, the track chosen over its default one.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;

import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector extends MappingTrackSelector {
    private final SparseArray<SelectionOverride> mSelectionOverrides = new SparseArray<>();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                                           SelectionOverride override) {
        mSelectionOverrides.put(rendererIndex, override);
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }
}
