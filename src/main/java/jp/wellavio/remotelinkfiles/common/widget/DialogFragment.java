/*
 * Shows app dialogs as a fragment whose whole look is read from its arguments Bundle. The nested
 * Builder packs the icon, texts, list items, layout id, captions, back and outside-touch rules and
 * request code into that Bundle, then adds a new instance under the caller's tag plus
 * "DialogFragment". onCreateDialog builds either a ProgressDialog or an AlertDialog from the
 * Bundle. Each button, list item, clickable child of the custom layout and each cancel is reported
 * to the DialogListener chosen in onAttach, together with the request code and those same
 * arguments. The static helpers find the fragment again by the same tag suffix, so callers pass
 * the short tag they gave Builder.tag; back handling is split by SDK level, with a back callback
 * from 36 up and a key listener below.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ArrayRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.OnBackActionListener;

import timber.log.Timber;

public class DialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Dialog built in onCreateDialog; getDialog and isShowing read it and onDestroy clears it, so
     * outside that span they give null and false.
     */
    protected Dialog innerDlg;
    /**
     * Receiver of every click and cancel event; set in onAttach only when the target fragment or
     * activity implements DialogListener and cleared in onDetach, which is why each callback
     * checks it for null.
     */
    protected DialogListener mListener = null;
    /**
     * Custom content view, inflated from the layout id only when still null, so a view already
     * held by this instance is reused; it is handed to the listener on every button and list
     * click.
     */
    protected View mView = null;

    // Dialog用ボタンID定数
    public static final int BTN_POSITIVE = DialogInterface.BUTTON_POSITIVE;  // -1
    public static final int BTN_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;  // -2
    public static final int BTN_NEUTRAL = DialogInterface.BUTTON_NEUTRAL;    // -3

    /**
     * Suffix appended to the caller's tag, both when Builder shows a dialog and when the static
     * helpers search for one; e.g. tag "delete" becomes "deleteDialogFragment".
     */
    public static final String TAG = "DialogFragment";

    /**
     * Argument keys; Builder.show writes them after the caller's params, so a params entry under
     * one of these names is overwritten.
     */
    private static final String KEY_ICON = "KEY_ICON";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_MESSAGE = "KEY_MESSAGE";
    private static final String KEY_LIST_ITEMS = "KEY_LIST_ITEMS";
    private static final String KEY_CUSTOMVIEW_ID = "KEY_CUSTOMVIEW_ID";
    private static final String KEY_POSITIVE_CAPTION = "KEY_POSITIVE_CAPTION";
    private static final String KEY_NEGATIVE_CAPTION = "KEY_NEGATIVE_CAPTION";
    private static final String KEY_NEUTRAL_CAPTION = "KEY_NEUTRAL_CAPTION";
    private static final String KEY_REQUEST_CODE = "KEY_REQUEST_CODE";
    private static final String KEY_PARAMS = "KEY_PARAMS";
    private static final String KEY_CANCELABLE = "KEY_CANCELABLE";
    private static final String KEY_ENABLE_BACKKEY = "KEY_ENABLE_BACKKEY";
    private static final String KEY_ENABLE_TOUCH_OUTSIDE = "KEY_ENABLE_TOUCH_OUTSIDE";
    private static final String KEY_IS_PROGRESS = "KEY_IS_PROGRESS";
    private static final String KEY_PROGRESS_STYLE = "KEY_PROGRESS_STYLE";

    /**
     * Holds the back callback registered in onStart and removed in onStop on SDK 36 and above.
     */
    private final OnBackActionListener onBackActionListener = new OnBackActionListener();

    // 指定TAG＋"DialogFragment"のダイアログが存在するか判定
    public static boolean existDialog(FragmentManager fm, @Nullable String tag) {
        // True only while a fragment of this class sits under tag + TAG; a null manager or tag
        // gives false.
        return getDialogFragment(fm, tag) != null;
    }

    // 指定TAG＋"DialogFragment"のダイアログを閉じる
    public static void dismissDialog(FragmentManager fm, @Nullable String tag, boolean allowStateLoss) {
        // Does nothing when no matching dialog is found; allowStateLoss picks
        // dismissAllowingStateLoss, which may be used after the host has saved its state.
        DialogFragment fragment = getDialogFragment(fm, tag);
        if (fragment != null) {
            if (allowStateLoss) {
                fragment.dismissAllowingStateLoss();
            } else {
                fragment.dismiss();
            }
        }
    }

    // 指定TAG＋"DialogFragment"のダイアログを取得する
    public static DialogFragment getDialogFragment(FragmentManager fm, @Nullable String tag) {
        DialogFragment fragment = null;
        if (fm != null && tag != null) {
            // Looks up the full tag, e.g. "default" + "DialogFragment"; a fragment of another type
            // under that tag yields null.
            Fragment target = fm.findFragmentByTag(tag + TAG);
            if (target instanceof DialogFragment) {
                fragment = (DialogFragment) target;
            }
        }
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A target fragment, set by Builder when built from a fragment, receives the events;
        // otherwise the host activity does. A host that does not implement DialogListener leaves
        // mListener null and no events are delivered.
        if (getTargetFragment() == null) {
            if (getActivity() instanceof DialogListener) {
                mListener = (DialogListener) context;
            }
        } else {
            if (getTargetFragment() instanceof DialogListener) {
                mListener = (DialogListener) getTargetFragment();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a host that is no longer attached.
        mListener = null;
    }

    public void show(@NonNull FragmentManager manager, String tag, boolean isAllowStateLoss) {
        // Skips the show when a fragment with this exact tag already exists, so repeated calls
        // with one tag show a single dialog.
        if (manager.findFragmentByTag(tag) == null) {
            if (isAllowStateLoss) {
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.add(this, tag);
                try {
                    // Commits without the state check; if it still throws IllegalStateException
                    // the error is only logged and no dialog appears.
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    Timber.w(e);
                }
            } else {
                // The standard show, which keeps the state check.
                super.show(manager, tag);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= 36) {
            // Runs on each back press while started; it cancels the dialog, which leads to
            // onCancel, only when the back key was enabled, and otherwise does nothing.
            onBackActionListener.setOnBackListener(requireDialog().getOnBackInvokedDispatcher(), () -> {
                if (requireArguments().getBoolean(KEY_ENABLE_BACKKEY, true)) {
                    requireDialog().cancel();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= 36) {
            // Removed here so the callback is registered only while started; onStart registers it
            // again after a restart.
            onBackActionListener.removeOnBackListener(requireDialog().getOnBackInvokedDispatcher());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Arguments are assumed present, as Builder always sets them. Bundle.getString also
        // returns the default when the stored value is null, so an unset caption becomes OK or
        // Cancel, and an unset title or message becomes empty.
        int icon = getArguments().getInt(KEY_ICON, 0);
        String title = getArguments().getString(KEY_TITLE, "");
        String message = getArguments().getString(KEY_MESSAGE, "");
        CharSequence[] items = getArguments().getCharSequenceArray(KEY_LIST_ITEMS);
        int viewId = getArguments().getInt(KEY_CUSTOMVIEW_ID, 0);
        String positive = getArguments().getString(KEY_POSITIVE_CAPTION, getString(android.R.string.ok));
        String negative = getArguments().getString(KEY_NEGATIVE_CAPTION, getString(android.R.string.cancel));
        String neutral = getArguments().getString(KEY_NEUTRAL_CAPTION, "");
        // Builder already resolved these from cancelable, backKey and backTouchOutside; true
        // applies when a key is absent.
        boolean enableBackKey = getArguments().getBoolean(KEY_ENABLE_BACKKEY, true);
        boolean enableTouchOutside = getArguments().getBoolean(KEY_ENABLE_TOUCH_OUTSIDE, true);
        boolean isProgress = getArguments().getBoolean(KEY_IS_PROGRESS, false);
        int progressTyple = getArguments().getInt(KEY_PROGRESS_STYLE, ProgressDialog.STYLE_SPINNER);

        // ProgressDialog 要求の場合
        if (isProgress) {
            // Progress mode uses only title, message, style, the back and outside rules and a
            // cancel button; icon, items, custom view and the positive and neutral captions are
            // ignored.
            ProgressDialog progressDlg = new ProgressDialog(getActivity());
            progressDlg.setTitle(title);
            progressDlg.setMessage(message);
            progressDlg.setProgressStyle(progressTyple);
            progressDlg.setCancelable(enableBackKey);   // 要求が無ければ不要？
            progressDlg.setCanceledOnTouchOutside(enableTouchOutside);
            // Null formats hide the number and percent texts of the horizontal style.
            progressDlg.setProgressNumberFormat(null);
            progressDlg.setProgressPercentFormat(null);
            // The negative caption only decides whether the button exists: the default Cancel
            // keeps it and only an empty string removes it, while the label always comes from
            // R.string.btn_cancel.
            if (negative != null && !negative.isEmpty()) {
                progressDlg.setButton(ProgressDialog.BUTTON_NEGATIVE,
                        getContext().getString(R.string.btn_cancel),
                        (DialogInterface dialog, int which) -> {
                            if (mListener != null) {
                                mListener.onDialogClicked(getRequestCode(),
                                        BTN_NEGATIVE, mView, getArguments());
                            }
                        });
            }
            innerDlg = progressDlg;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog);

            if (title != null && !title.isEmpty()) {
                // The icon is set only together with a non-empty title, so an icon without a title
                // is not shown.
                if (icon != 0) {
                    builder.setIcon(icon);
                }
                builder.setTitle(title);
            }
            if (message != null && !message.isEmpty()) {
                builder.setMessage(message);
            }
            // A view kept from an earlier build takes precedence over the layout id.
            if (mView == null && viewId != 0) {
                mView = View.inflate(getActivity(), viewId, null);
            }
            if (mView != null) {
                builder.setView(mView);
                // Hooks every clickable descendant, so taps inside the layout reach the listener
                // with that child's id.
                setChildrenOnClickListener((ViewGroup)mView);
            }
            if (items != null && items.length > 0) {
                // which is the item's index from 0, while the buttons report the negative BTN_
                // constants (-1, -2, -3), so the listener can tell items from buttons.
                builder.setItems(items, (DialogInterface arg0, int which) -> {
                    if (mListener != null) {
                        mListener.onDialogClicked(getRequestCode(), which, mView, getArguments());
                    }
                });
            }
            builder.setPositiveButton(positive, (DialogInterface arg0, int arg1) -> {
                if (mListener != null) {
                    mListener.onDialogClicked(getRequestCode(), BTN_POSITIVE, mView, getArguments());
                }
            });
            builder.setNegativeButton(negative, (DialogInterface arg0, int arg1) -> {
                if (mListener != null) {
                    mListener.onDialogClicked(getRequestCode(), BTN_NEGATIVE, mView, getArguments());
                }
            });
            // The neutral caption defaults to an empty string, and AlertDialog hides a button
            // whose text is empty, so the neutral button appears only when a caption was given.
            builder.setNeutralButton(neutral, (DialogInterface arg0, int arg1) -> {
                if (mListener != null) {
                    mListener.onDialogClicked(getRequestCode(), BTN_NEUTRAL, mView, getArguments());
                }
            });

            innerDlg = builder.create();
        }

        // 戻るキーの有効/無効を制御
        if (Build.VERSION.SDK_INT < 36) {
            // Below SDK 36 back is filtered here: returning true for a back ACTION_DOWN consumes
            // it so the dialog is not cancelled; any other key or action returns false and is
            // handled normally.
            innerDlg.setOnKeyListener((DialogInterface arg0, int keyCode, KeyEvent event) -> {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return !enableBackKey;
                        }
                        break;
                    default:
                }
                return false;
            });
        }

        // Applied to both dialog kinds; for ProgressDialog it repeats the earlier call.
        innerDlg.setCanceledOnTouchOutside(enableTouchOutside);

        return innerDlg;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if (mListener != null) {
            // Reported before the base class handles the cancel; a cancel comes from back, an
            // outside touch or the SDK 36 back callback.
            mListener.onDialogCanceled(getRequestCode(), getArguments());
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on isShowing returns false and getDialog returns null.
        innerDlg = null;
    }

    /**
     * A dialog shown from a fragment carries its code as the target request code, one shown from
     * an activity keeps it in the arguments; both are -1 when Builder.requestCode was not called.
     */
    public int getRequestCode() {
        if (getTargetFragment() == null) {
            return getArguments().getInt(KEY_REQUEST_CODE, -1);
        }
        return getTargetRequestCode();
    }

    public boolean isShowing() {
        if (innerDlg != null && innerDlg.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * 内部保持したDialogインスタンスを取得する
     * @return DialogFragment内で保持しているDialogインスタンス
     */
    @Override
    public Dialog getDialog() {
        return innerDlg;
    }

    private void setChildrenOnClickListener(@NonNull ViewGroup vg) {
        // With no listener nothing is hooked; onCreateDialog runs after onAttach, so the listener
        // is known by then.
        if (mListener == null) {
            return;
        }
        // Depth-first over all descendants: clickable ones get a listener that sends their own id
        // and view, and every ViewGroup is entered whether clickable or not, so nested buttons are
        // reached too.
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v.isClickable()) {
                v.setOnClickListener((View view) -> {
                    if (mListener != null) {
                        mListener.onDialogClicked(getRequestCode(), v.getId(), v, getArguments());
                    }
                });
            }
            if (v instanceof ViewGroup) {
                setChildrenOnClickListener((ViewGroup)v);
            }
        }
    }

    /**
     * Collects dialog settings through chained calls and turns them into the fragment's arguments
     * in show. It is tied to either an activity or a parent fragment, and that choice decides how
     * the request code travels and who receives events.
     */
    public static class Builder {

        private final AppCompatActivity mActivity;
        private final Fragment mParentFragment;

        private int mIcon;
        private String mTitle;
        private String mMessage;
        private String mPositiveCaption;
        private String mNegativeCaption;
        private String mNeutralCaption;
        private int mRequestCode;
        private String mTag;
        private Bundle mParams;
        /**
         * Fallback for both back key and outside touch when backKey or backTouchOutside was not
         * called.
         */
        private boolean mCancelable = true;
        /**
         * mSetBackKey and mSetTouchOutside mark an explicit choice that overrides mCancelable.
         */
        private boolean mSetBackKey = false;
        private boolean mEnableBackKey = true;
        private boolean mSetTouchOutside = false;
        private boolean mEnableTouchOutside = true;
        private boolean mIsProgress = false;
        /**
         * Left at 0, which is ProgressDialog.STYLE_SPINNER, unless progressStyle is called.
         */
        private int mProgressStyle;

        private int mViewId = 0;
        private CharSequence[] mItems;

        public <A extends AppCompatActivity> Builder(@NonNull A activity) {
            mActivity = activity;
            mParentFragment = null;
            mRequestCode = -1;
            // Default tag, so dialogs from builders that never call tag share
            // "defaultDialogFragment" and a second one is skipped while the first exists.
            mTag = "default";
        }

        public <F extends Fragment> Builder(@NonNull F parentFragment) {
            mParentFragment = parentFragment;
            mActivity = null;
            mRequestCode = -1;
            mTag = "default";
        }

        public Builder icon(int mIcon) {
            this.mIcon = mIcon;
            return this;
        }

        public Builder title(String mTitle) {
            this.mTitle = mTitle;
            return this;
        }

        public Builder title(@StringRes int resId) {
            // Resource overloads resolve the text at once through getContext, so the builder
            // stores only the final string.
            this.mTitle = getContext().getString(resId);
            return this;
        }

        public Builder message(String mMessage) {
            this.mMessage = mMessage;
            return this;
        }

        public Builder message(@StringRes int resId) {
            this.mMessage = getContext().getString(resId);
            return this;
        }

        public Builder items(@NonNull CharSequence...items) {
            this.mItems = items;
            return this;
        }

        public Builder items(@ArrayRes int resId) {
            this.mItems = getContext().getResources().getTextArray(resId);
            return this;
        }

        public Builder view(@LayoutRes int viewId) {
            this.mViewId = viewId;
            return this;
        }

        public Builder positive(String mPositive) {
            this.mPositiveCaption = mPositive;
            return this;
        }

        public Builder positive(@StringRes int resId) {
            this.mPositiveCaption = getContext().getString(resId);
            return this;
        }

        public Builder negative(String mNegative) {
            this.mNegativeCaption = mNegative;
            return this;
        }

        public Builder negative(@StringRes int resId) {
            this.mNegativeCaption = getContext().getString(resId);
            return this;
        }

        public Builder neutral(String mNeutral) {
            this.mNeutralCaption = mNeutral;
            return this;
        }

        public Builder neutral(@StringRes int resId) {
            this.mNeutralCaption = getContext().getString(resId);
            return this;
        }

        public Builder requestCode(int mRequestCode) {
            this.mRequestCode = mRequestCode;
            return this;
        }

        public Builder tag(String mTag) {
            this.mTag = mTag;
            return this;
        }

        public Builder params(@Nullable Bundle params) {
            // Copied, so keys added or removed later in the caller's Bundle do not reach the
            // dialog; the copy is merged into the arguments in show.
            this.mParams = (params != null) ? new Bundle(params) : null;
            return this;
        }

        public Builder cancelable(boolean isSetOnElse) {
            this.mCancelable = isSetOnElse;
            return this;
        }

        public Builder backKey(boolean enableBack) {
            this.mSetBackKey = true;
            this.mEnableBackKey = enableBack;
            return this;
        }

        public Builder backTouchOutside(boolean enableTouchOutside) {
            this.mSetTouchOutside = true;
            this.mEnableTouchOutside = enableTouchOutside;
            return this;
        }

        public Builder progress(boolean isProgress) {
            this.mIsProgress = isProgress;
            return this;
        }

        public Builder progressStyle(int progressStyle) {
            this.mProgressStyle = progressStyle;
            return this;
        }

        /**
         * For calls made after the host may have saved its state; see the fragment's
         * three-argument show.
         */
        public void showWithAllowStateLoss() {
            show(true);
        }

        public void show() {
            show(false);
        }

        private void show(boolean isAllowStateLoss) {
            Bundle args = new Bundle();
            if (mParams != null) {
                // Params go in first, so the fixed keys below replace any param with the same
                // name; the listener gets the merged Bundle back with each event.
                args.putAll(mParams);
            }
            args.putInt(KEY_ICON, mIcon);
            args.putString(KEY_TITLE, mTitle);
            args.putString(KEY_MESSAGE, mMessage);
            args.putCharSequenceArray(KEY_LIST_ITEMS, mItems);
            args.putInt(KEY_CUSTOMVIEW_ID, mViewId);
            args.putString(KEY_POSITIVE_CAPTION, mPositiveCaption);
            args.putString(KEY_NEGATIVE_CAPTION, mNegativeCaption);
            args.putString(KEY_NEUTRAL_CAPTION, mNeutralCaption);
            // Example: cancelable(false).backKey(true) stores back enabled and outside touch
            // disabled.
            args.putBoolean(KEY_ENABLE_BACKKEY, (mSetBackKey ? mEnableBackKey : mCancelable));
            args.putBoolean(KEY_ENABLE_TOUCH_OUTSIDE, (mSetTouchOutside ? mEnableTouchOutside : mCancelable));
            args.putBoolean(KEY_IS_PROGRESS, mIsProgress);
            args.putInt(KEY_PROGRESS_STYLE, mProgressStyle);

            DialogFragment fragment = new DialogFragment();
            if (mParentFragment != null) {
                fragment.setArguments(args);
                // Events go to the parent fragment through the target link, while the dialog
                // itself is added to the activity's fragment manager.
                fragment.setTargetFragment(mParentFragment, mRequestCode);
                // Nothing is shown when the host activity is missing or finishing.
                if (mParentFragment.getActivity() != null && !mParentFragment.getActivity().isFinishing()) {
                    fragment.show(mParentFragment.getActivity().getSupportFragmentManager(), mTag + TAG, isAllowStateLoss);
                }
            } else {
                // The activity path has no target link to carry the request code, so it is stored
                // in the arguments.
                args.putInt(KEY_REQUEST_CODE, mRequestCode);
                fragment.setArguments(args);
                if (mActivity != null && !mActivity.isFinishing()) {
                    fragment.show(mActivity.getSupportFragmentManager(), mTag + TAG, isAllowStateLoss);
                }
            }
        }

        /**
         * Used by the resource overloads; falls back to the application instance when neither an
         * activity nor an attached parent fragment is available.
         */
        private Context getContext() {
            if (mActivity != null) {
                return mActivity.getApplicationContext();
            } else if (mParentFragment != null && mParentFragment.getActivity() != null) {
                return mParentFragment.getActivity().getApplicationContext();
            }
            return RLFApplication.getInstance().getApplicationContext();
        }
    }
}
