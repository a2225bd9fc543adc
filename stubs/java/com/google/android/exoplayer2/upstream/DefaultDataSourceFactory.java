// Stand-in for ExoPlayer's DefaultDataSourceFactory, written for this project: nothing is read here.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
