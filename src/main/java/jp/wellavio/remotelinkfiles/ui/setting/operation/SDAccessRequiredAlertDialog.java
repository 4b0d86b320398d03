/*
 * Builds and shows an AlertDialog saying SD card access is needed. Its custom layout is filled
 * with an optional extra message, a message resource and an image. The positive button calls the
 * listener given to the constructor, and the dialog either offers a cancel button or cannot be
 * cancelled.
 */
package jp.wellavio.remotelinkfiles.ui.setting.operation;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.wellavio.remotelinkfiles.R;

public class SDAccessRequiredAlertDialog {
    private SDCardListener mListener;

    public SDAccessRequiredAlertDialog(SDCardListener listener) {
        mListener = listener;
    }

    public void show(Context context,
                     String addMessage,
                     int settingId,
                     int messageId,
                     int positiveId,
                     int imageId,
                     Boolean isCancellable) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_sd_access_required, null);
        // The extra message view is shown only for a non-null, non-empty string; otherwise it
        // keeps the layout's default visibility.
        if ((addMessage != null) && (!addMessage.contentEquals(""))) {
            TextView message = dialogView.findViewById(R.id.add_message);
            message.setVisibility(View.VISIBLE);
            message.setText(addMessage);
        }

        TextView message = dialogView.findViewById(R.id.message);
        message.setText(messageId);

        ImageView image = dialogView.findViewById(R.id.image);
        image.setImageResource(imageId);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(settingId);
        builder.setView(dialogView);
        builder.setPositiveButton(positiveId, (dialog, which) -> {
            mListener.onSDWriteRequireOverLollipop();
        });
        // isCancellable is unboxed here, so it must not be null.
        if (isCancellable) {
            // The handler is empty because AlertDialog closes itself on any button press.
            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
            });
        } else {
            // With no cancel button, the back key and outside touches are also disabled, leaving
            // the positive button as the only way out.
            builder.setCancelable(false);
        }
        // show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
