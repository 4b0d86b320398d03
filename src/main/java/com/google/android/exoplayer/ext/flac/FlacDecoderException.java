package com.google.android.exoplayer.ext.flac;

/**
 * Thrown when a FLAC decoder error occurs.
 */
public final class FlacDecoderException extends Exception {

  /**
   * Package-private, so only code in this package constructs it.
   */
  FlacDecoderException(String message) {
    super(message);
  }

}
