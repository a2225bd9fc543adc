// Stand-in for ExoPlayer's DefaultExtractorsFactory, written for this project: nothing is parsed here.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
