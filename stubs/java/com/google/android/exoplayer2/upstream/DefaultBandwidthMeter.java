// Stand-in for ExoPlayer's DefaultBandwidthMeter, written for this project: nothing is measured here.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
