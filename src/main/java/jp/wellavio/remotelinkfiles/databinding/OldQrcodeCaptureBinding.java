/*
 * Binds the old_qrcode_capture layout into one object with a field for each view. The layout is a
 * FrameLayout holding a CaptureOverlayView and a SurfaceView. inflate builds the tree and passes
 * it to bind. bind finds both children by id or throws a NullPointerException naming the one it
 * cannot find.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.register.oldqrcapture.CaptureOverlayView;

/**
 * The backing ViewBinding for the layout old_qrcode_capture.
 */
@SuppressWarnings("all")
public final class OldQrcodeCaptureBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Custom view class, found by the capture_overlay_view id.
   */
  @NonNull
  public final CaptureOverlayView captureOverlayView;

  @NonNull
  public final SurfaceView captureSurfaceView;

  private OldQrcodeCaptureBinding(@NonNull FrameLayout rootView,
      @NonNull CaptureOverlayView captureOverlayView, @NonNull SurfaceView captureSurfaceView) {
    this.rootView = rootView;
    this.captureOverlayView = captureOverlayView;
    this.captureSurfaceView = captureSurfaceView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OldQrcodeCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OldQrcodeCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the layout root, not parent; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.old_qrcode_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OldQrcodeCaptureBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so after a break it names the missing view; the overlay is
    // checked first.
    missingId: {
      id = R.id.capture_overlay_view;
      CaptureOverlayView captureOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (captureOverlayView == null) {
        break missingId;
      }

      id = R.id.capture_surface_view;
      SurfaceView captureSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (captureSurfaceView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout without a check, so a root of another type throws
      // ClassCastException.
      return new OldQrcodeCaptureBinding((FrameLayout) rootView, captureOverlayView,
          captureSurfaceView);
    }
    // The message carries the resource name of the missing id rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
