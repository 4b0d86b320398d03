/*
 * Ties the fragment_share_qr layout to typed fields for its QR image, two text views and a
 * progress bar. inflate builds the view tree, and bind collects the four children by id in the
 * order imageQR, msg, progressBarQR, qr_message. The first one missing stops the lookups and is
 * reported by resource name in a NullPointerException.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

/**
 * View binding for fragment_share_qr.
 */
public final class FragmentShareQrBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageQR;

  @NonNull
  public final TextView msg;

  @NonNull
  public final ProgressBar progressBarQR;

  @NonNull
  public final TextView qrMessage;

  private FragmentShareQrBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageQR,
      @NonNull TextView msg, @NonNull ProgressBar progressBarQR, @NonNull TextView qrMessage) {
    this.rootView = rootView;
    this.imageQR = imageQR;
    this.msg = msg;
    this.progressBarQR = progressBarQR;
    this.qrMessage = qrMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout root is returned; the parent, when given,
    // only supplies layout params until the add below.
    View root = inflater.inflate(R.layout.fragment_share_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareQrBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so after a break it names the missing view, e.g.
    // qr_message when only that one is absent.
    missingId: {
      id = R.id.imageQR;
      ImageView imageQR = ViewBindings.findChildViewById(rootView, id);
      if (imageQR == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.progressBarQR;
      ProgressBar progressBarQR = ViewBindings.findChildViewById(rootView, id);
      if (progressBarQR == null) {
        break missingId;
      }

      id = R.id.qr_message;
      TextView qrMessage = ViewBindings.findChildViewById(rootView, id);
      if (qrMessage == null) {
        break missingId;
      }

      // Reached only when all four lookups found a view; the root is cast to the layout's
      // LinearLayout.
      return new FragmentShareQrBinding((LinearLayout) rootView, imageQR, msg, progressBarQR,
          qrMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
