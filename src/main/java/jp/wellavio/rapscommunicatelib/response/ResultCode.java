/*
 * Maps numeric result codes to localized text for display. The codes come in two ranges, 0 to 11
 * and 256 to 268. Two static lookups read the same constants: getMsg returns a short message for
 * only part of them, while getDetailMsg has a string resource for every constant. Both resolve
 * text through the supplied Android Context and keep no state, so they need no instance and can be
 * called in any order.
 */
package jp.wellavio.rapscommunicatelib.response;

import android.content.Context;

import jp.wellavio.rapscommunicatelib.R;

public class ResultCode {
    /**
     * Fixed tag string exposed as a public constant; neither lookup method below reads it.
     */
    public static final String TAG = "RAPS_ERR_DLG";

    /**
     * The no-error code is 0. getMsg maps it to an empty string without reading any resource,
     * whereas getDetailMsg still loads a resource for it, so the two methods give different text
     * for success.
     */
    public static final int RESULT_NO_ERROR = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_ERR_INTERNAL = 2;
    public static final int RESULT_NON_XML = 3;
    public static final int RESULT_INVALID_XML = 4;
    public static final int RESULT_INVALID_REQUEST = 5;
    public static final int RESULT_INVALID_SESSION_ID = 6;
    public static final int RESULT_INVALID_OPTION = 7;
    public static final int RESULT_INVALID_URL = 8;
    public static final int RESULT_INVALID_ENCODING = 9;
    public static final int RESULT_ERR_AUTH = 10;
    public static final int RESULT_ERR_EXCEED_SESSION_LIMIT = 11;
    /**
     * The second group starts at 256 and runs without gaps to 268, leaving 12 to 255 undefined.
     * Any of those values falls through both switches and yields null.
     */
    public static final int RESULT_NOT_FOUND = 256;
    public static final int RESULT_ERR_PERMISSION = 257;
    public static final int RESULT_ERR_OPEN = 258;
    public static final int RESULT_ERR_NOT_DIR = 259;
    public static final int RESULT_ERR_IS_DIR = 260;
    public static final int RESULT_ERR_READ = 261;
    public static final int RESULT_ERR_WRITE = 262;
    public static final int RESULT_ERR_DELETE = 263;
    public static final int RESULT_ERR_TOO_MANY_FILE = 264;
    public static final int RESULT_ERR_TOO_LARGE_FILE = 265;
    public static final int RESULT_ERR_FILESYSTEM_FULL = 266;
    public static final int RESULT_ERR_INVALID_FILE = 267;
    public static final int RESULT_ERR_EXIST = 268;

    /**
     * Returns the short display message, or null for any code without a case here. Only 9 of the
     * 25 constants have one, so RESULT_ERROR (1) or RESULT_ERR_READ (261) returns null, and
     * callers must handle null. The context is dereferenced only in the eight cases that load a
     * resource, so RESULT_NO_ERROR and unmatched codes return without touching it.
     */
    public static String getMsg(Context context, int result) {
        String msg = null;
        switch (result) {
            case RESULT_ERR_AUTH:
                msg = context.getString(R.string.result_display_err_auth);
                break;
            case RESULT_ERR_EXCEED_SESSION_LIMIT:
                msg = context.getString(R.string.result_display_err_exceed_session_limit);
                break;
            case RESULT_INVALID_SESSION_ID:
                msg = context.getString(R.string.result_display_err_invalid_session_id);
                break;
            case RESULT_NO_ERROR:
                // An empty string rather than null, which keeps success apart from codes that have
                // no short message.
                msg = "";
                break;
            case RESULT_NOT_FOUND:
                msg = context.getString(R.string.result_display_err_not_found);
                break;
            case RESULT_ERR_PERMISSION:
                msg = context.getString(R.string.result_display_err_permission);
                break;
            case RESULT_ERR_TOO_MANY_FILE:
                msg = context.getString(R.string.result_display_err_too_many_file);
                break;
            case RESULT_ERR_TOO_LARGE_FILE:
                msg = context.getString(R.string.result_display_err_too_large_file);
                break;
            case RESULT_ERR_FILESYSTEM_FULL:
                msg = context.getString(R.string.result_display_err_filesystem_full);
                break;

        }

        return msg;
    }

    /**
     * Returns the detailed message for a code. Every constant defined above has a case, so null
     * comes back only for an int outside those 25 values, for example 12 or 300. Unlike getMsg,
     * RESULT_NO_ERROR also loads a resource here, so the context must be non-null for every
     * defined code. A new constant needs its own case here, or it will return null.
     */
    public static String getDetailMsg(Context context, int result) {
        String msg = null;
        switch (result) {
            case RESULT_NO_ERROR:
                msg = context.getString(R.string.raps_result_no_error);
                break;
            case RESULT_ERROR:
                msg = context.getString(R.string.raps_result_error);
                break;
            case RESULT_ERR_INTERNAL:
                msg = context.getString(R.string.raps_result_err_internal);
                break;
            case RESULT_NON_XML:
                msg = context.getString(R.string.raps_result_non_xml);
                break;
            case RESULT_INVALID_XML:
                msg = context.getString(R.string.raps_result_invalid_xml);
                break;
            case RESULT_INVALID_REQUEST:
                msg = context.getString(R.string.raps_result_invalid_request);
                break;
            case RESULT_INVALID_SESSION_ID:
                msg = context.getString(R.string.raps_result_invalid_session_id);
                break;
            case RESULT_INVALID_OPTION:
                msg = context.getString(R.string.raps_result_invalid_option);
                break;
            case RESULT_INVALID_URL:
                msg = context.getString(R.string.raps_result_invalid_url);
                break;
            case RESULT_INVALID_ENCODING:
                msg = context.getString(R.string.raps_result_invalid_encoding);
                break;
            case RESULT_ERR_AUTH:
                msg = context.getString(R.string.raps_result_err_auth);
                break;
            case RESULT_ERR_EXCEED_SESSION_LIMIT:
                msg = context.getString(R.string.raps_result_err_exceed_session_limit);
                break;
            case RESULT_NOT_FOUND:
                msg = context.getString(R.string.raps_result_not_found);
                break;
            case RESULT_ERR_PERMISSION:
                msg = context.getString(R.string.raps_result_err_permission);
                break;
            case RESULT_ERR_OPEN:
                msg = context.getString(R.string.raps_result_err_open);
                break;
            case RESULT_ERR_NOT_DIR:
                msg = context.getString(R.string.raps_result_err_not_dir);
                break;
            case RESULT_ERR_IS_DIR:
                msg = context.getString(R.string.raps_result_err_is_dir);
                break;
            case RESULT_ERR_READ:
                msg = context.getString(R.string.raps_result_err_read);
                break;
            case RESULT_ERR_WRITE:
                msg = context.getString(R.string.raps_result_err_write);
                break;
            case RESULT_ERR_DELETE:
                msg = context.getString(R.string.raps_result_err_delete);
                break;
            case RESULT_ERR_TOO_MANY_FILE:
                msg = context.getString(R.string.raps_result_err_too_many_file);
                break;
            case RESULT_ERR_TOO_LARGE_FILE:
                msg = context.getString(R.string.raps_result_err_too_large_file);
                break;
            case RESULT_ERR_FILESYSTEM_FULL:
                msg = context.getString(R.string.raps_result_err_filesystem_full);
                break;
            case RESULT_ERR_INVALID_FILE:
                msg = context.getString(R.string.raps_result_err_invalid_file);
                break;
            case RESULT_ERR_EXIST:
                msg = context.getString(R.string.raps_result_err_exist);
                break;

        }

        return msg;
    }

}
