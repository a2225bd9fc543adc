// Stand-in for ExoPlayer's SimpleExoPlayer, written for this project: decodes and renders nothing; it
// keeps the Uri of the prepared media source and play-when-ready, and can be released.
package com.google.android.exoplayer2;

import android.net.Uri;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer implements Player {

    private Uri uri;
    private boolean playWhenReady;

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource) {
        uri = mediaSource instanceof ExtractorMediaSource ? ((ExtractorMediaSource) mediaSource).getUri() : null;
    }

    /** The Uri of the media last prepared (null before prepare). */
    public Uri getUri() {
        return uri;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void release() {
        playWhenReady = false;
    }
}
