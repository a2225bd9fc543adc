// Stand-in for ExoPlayer's MediaSource, written for this project: media handed to the stand-in player.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
