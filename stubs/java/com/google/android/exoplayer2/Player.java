// Stand-in for ExoPlayer's Player, written for this project: no media is rendered here; a player only
// keeps what it was asked to play and whether it should play.
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_READY = 3;

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();
}
