// Stand-in for ExoPlayer's SimpleExoPlayerView, written for this project: a FrameLayout that renders no
// video; it inflates the app's layout "exo_simple_player_view" (holding the controller) in its
// constructor and hands its player to that controller.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private PlaybackControlView controller;
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layout = getResources().getIdentifier("exo_simple_player_view", "layout", context.getPackageName());
        LayoutInflater.from(context).inflate(layout, this);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PlaybackControlView) {
                controller = (PlaybackControlView) getChildAt(i);
            }
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        if (controller != null) {
            controller.setPlayer(player);
        }
    }
}
