// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.upstream.TransferListener:
// a listener of a data source's transfers. The app passes none, so it has no members here.
package com.google.android.exoplayer.upstream;

public interface TransferListener {
}
