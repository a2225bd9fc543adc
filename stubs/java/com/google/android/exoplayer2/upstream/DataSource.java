// Stand-in for ExoPlayer's DataSource, written for this project: nothing is read here.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
