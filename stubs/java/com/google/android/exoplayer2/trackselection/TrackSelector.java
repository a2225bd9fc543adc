// Stand-in for ExoPlayer's TrackSelector, written for this project: no tracks are selected here.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
