// Stand-in for ExoPlayer's TransferListener, written for this project: nothing is transferred here.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
