// Stand-in for ExoPlayer's ExtractorMediaSource, written for this project: keeps the media's Uri for
// the stand-in player; nothing is loaded.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
