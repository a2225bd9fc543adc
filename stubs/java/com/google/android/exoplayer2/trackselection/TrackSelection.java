// Stand-in for ExoPlayer's TrackSelection, written for this project: no tracks are selected here.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
