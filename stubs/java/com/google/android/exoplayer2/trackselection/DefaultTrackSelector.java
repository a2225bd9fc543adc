// Stand-in for ExoPlayer's DefaultTrackSelector, written for this project: no tracks are selected here.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
