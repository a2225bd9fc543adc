// Stand-in for ExoPlayer's Player, written for this project: no media is rendered here; a player only
// keeps what it was asked to play and whether it should play.
package com.google.android.exoplayer2;

public interface Player {

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();
}
