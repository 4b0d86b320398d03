// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.upstream.DataSpec:
// the data a DataSource opens (here always the whole of it).
package com.google.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
