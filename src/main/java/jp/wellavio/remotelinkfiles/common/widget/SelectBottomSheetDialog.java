/*
 * Arguments set by newInstance and setTitle carry the layout, the sheet mode, the caller's params
 * and an optional title. onCreate copies the layout, the mode and the target request code into a
 * ViewModel on first creation, and finds the listener on every creation. onCreateView inflates the
 * layout, sets the title and wires the clickable views, and onCreateDialog opens the sheet fully
 * when the mode asks for it. Taps and cancels both report the request code and the params bundle.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import jp.wellavio.remotelinkfiles.common.DialogListener;

/**
 * 選択用ボトムシート
 * Shows a layout as a bottom sheet and reports a tap on any of its clickable views to the
 * DialogListener (the target fragment, else the activity) as onDialogClicked(request code, view
 * id, view, params), then closes.
 */
public class SelectBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Keys into the arguments bundle, which is kept with the fragment across recreation.
     */
    private static final String KEY_LAYOUT = "layout";
    private static final String KEY_SHEET_MODE = "sheetMode";
    private static final String KEY_PARAMS = "params";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TITLE_ID = "titleId";

    private SelectBottomSheetDialogViewModel viewModel;
    private DialogListener listener;

    public static SelectBottomSheetDialog newInstance(@LayoutRes int layout, int sheetMode) {
        return newInstance(layout, sheetMode, null);
    }

    public static SelectBottomSheetDialog newInstance(@LayoutRes int layout, int sheetMode, Bundle params) {
        SelectBottomSheetDialog dialog = new SelectBottomSheetDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT, layout);
        args.putInt(KEY_SHEET_MODE, sheetMode);
        // params may be null, and is then reported as null.
        args.putBundle(KEY_PARAMS, params);
        dialog.setArguments(args);
        return dialog;
    }

    /** The text of the view titleId (e.g. the sheet's title) once the layout is shown. */
    public void setTitle(String title, @IdRes int titleId) {
        // requireArguments throws when there are no arguments, so call this on an instance from
        // newInstance. The title is read in onCreateView, so setting it after the view exists has
        // no effect until the view is built again.
        requireArguments().putString(KEY_TITLE, title);
        requireArguments().putInt(KEY_TITLE_ID, titleId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(SelectBottomSheetDialogViewModel.class);
        // These values are copied only on first creation, not when restored from saved state.
        if (savedInstanceState == null) {
            viewModel.setLayoutId(requireArguments().getInt(KEY_LAYOUT));
            viewModel.setSheetMode(requireArguments().getInt(KEY_SHEET_MODE));
            viewModel.setReqCode(getTargetRequestCode());
        }
        // The target fragment takes precedence over the activity. If neither is a DialogListener,
        // taps only dismiss the sheet and cancels are not reported.
        if (getTargetFragment() instanceof DialogListener) {
            listener = (DialogListener) getTargetFragment();
        } else if (getActivity() instanceof DialogListener) {
            listener = (DialogListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(viewModel.getLayoutId(), container, false);
        String title = requireArguments().getString(KEY_TITLE);
        // Without a title id the lookup uses NO_ID, for which findViewById returns null, so no
        // text is set.
        View titleView = view.findViewById(requireArguments().getInt(KEY_TITLE_ID, View.NO_ID));
        if (title != null && titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
        setClickListeners(view);
        return view;
    }

    private void setClickListeners(View view) {
        // The root and each clickable descendant get the listener, which reports the tapped view's
        // own id. Non-clickable views are skipped, but their children are still searched.
        if (view.isClickable()) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDialogClicked(viewModel.getReqCode(), v.getId(), v,
                            requireArguments().getBundle(KEY_PARAMS));
                }
                // With no listener the tap still dismisses the sheet. dismiss() does not call
                // onCancel, so a tap is not also reported as a cancel.
                dismiss();
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setClickListeners(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Other modes leave BottomSheetDialog's default opening state.
        if (viewModel.getSheetMode() == SelectBottomSheetDialogViewModel.SHEET_MODE_EXPANDED) {
            dialog.setOnShowListener(d -> {
                // Looked up once the dialog is shown, by which time the content view sits inside
                // the sheet container.
                FrameLayout sheet = ((Dialog) d).findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (sheet != null) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
                    // With the collapsed state skipped, dragging down from expanded hides the
                    // sheet instead of stopping at the peek height.
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
        }
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Called for the back action or a tap outside the sheet, not for dismiss(). It sends the
        // same params as a click does.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDialogCanceled(viewModel.getReqCode(), requireArguments().getBundle(KEY_PARAMS));
        }
    }
}
