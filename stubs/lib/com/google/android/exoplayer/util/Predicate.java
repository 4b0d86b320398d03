// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.util.Predicate:
// a test of a value (the OkHttp data source's content-type check).
package com.google.android.exoplayer.util;

public interface Predicate<T> {
    boolean evaluate(T input);
}
