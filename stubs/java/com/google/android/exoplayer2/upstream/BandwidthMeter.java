// Stand-in for ExoPlayer's BandwidthMeter, written for this project: nothing is measured here.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
