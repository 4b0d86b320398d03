/*
 * Turns an operation fragment's tag into a localized display name. The text comes from the app's
 * string resources, read through the application-wide context, so callers need no Context of their
 * own. Copy and move share one tag and are told apart by the current edit mode. Both launcher tags
 * map to the same text, and any unknown tag yields an empty string.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.utils.StateUtils;

public class OperationName {
    /**
     * Matching is exact and case-sensitive. A null tag would make the String switch throw
     * NullPointerException, which is why the parameter is NonNull.
     */
    public static String getOperationName(@NonNull String tag) {
        switch (tag) {
            case "NewFolderFragment":
                return getString(R.string.operation_mkdir);
            case RenameFragment.TAG:
                return getString(R.string.operation_rename);
            case "ExternalLauncherFragment":
            case "ExternalLauncherFragment2":
                return getString(R.string.operation_launch);
            case "CopyOrMoveFragment":
                // edit mode 3 is a move
                if (StateUtils.getEditMode() == 3) {
                    return getString(R.string.operation_move);
                } else {
                    return getString(R.string.operation_copy);
                }
            case "DeleteFragment":
                return getString(R.string.operation_delete);
            case "UploadFragment":
                return getString(R.string.operation_upload);
            case "DownloadFragment":
                return getString(R.string.operation_download);
            case "ShareFragment":
                return getString(R.string.operation_share_app);
            case "ShareFragment_instagram":
                return getString(R.string.operation_instagram);
            default:
                return "";
        }
    }

    private static String getString(@StringRes int id) {
        // Relies on the application singleton already being set up, so names resolve from any
        // class without an activity reference.
        Context context = RLFApplication.getInstance().getApplicationContext();
        return context.getString(id);
    }
}
