// Stand-in for ExoPlayer's ExtractorsFactory, written for this project: nothing is parsed here.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
