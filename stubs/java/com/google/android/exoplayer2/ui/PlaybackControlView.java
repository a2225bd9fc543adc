// Stand-in for ExoPlayer's PlaybackControlView, written for this project: a FrameLayout that inflates
// the app's controller layout "exo_playback_control_view" in its constructor and holds the player
// that SimpleExoPlayerView hands it; show() and hide() switch its visibility.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlaybackControlView extends FrameLayout {

    private Player player;

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, attrs);
    }

    public PlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr, AttributeSet playbackAttrs) {
        super(context, attrs, defStyleAttr);
        int layout = getResources().getIdentifier("exo_playback_control_view", "layout", context.getPackageName());
        LayoutInflater.from(context).inflate(layout, this);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
