/*
 * Bottom sheet for choosing the explorer's sort key: name, date or size, with the tag row hidden.
 * Picking the current key again flips its direction. The sheet reads the current mode from
 * StateUtils when it is built, and a click writes the updated ExplorerState back through
 * StateUtils. After 300 ms the result goes to a DialogListener, together with the request code
 * kept in SortBottomDialogViewModel, and then the sheet dismisses itself.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.realm.Sort;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.ExplorerState;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

public class SortBottomDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private static final String TAG = "SortBottomDialogFragment";

    static public SortBottomDialogFragment newInstance() {
        return new SortBottomDialogFragment();
    }

    // レイアウト関連
    private FrameLayout layoutName;
    private FrameLayout layoutDate;
    private FrameLayout layoutSize;
    private FrameLayout layoutTag;

    private ImageView checkName;
    private ImageView checkDate;
    private ImageView checkSize;
    private ImageView checkTag;

    // ViewModel
    private SortBottomDialogViewModel viewModel;

    /**
     * Set in onAttach and cleared in onDetach. The delayed click callback therefore checks it for
     * null.
     */
    private DialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.viewModel = new ViewModelProvider(this).get(SortBottomDialogViewModel.class);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A target fragment that implements DialogListener takes priority. Without a target, the
        // host activity is used if it implements the interface.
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

        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The target request code is copied into the view model only on first creation. Recreated
        // dialogs keep the stored value.
        if (savedInstanceState == null) {
            this.viewModel.setReqCode(getTargetRequestCode());
        }

        return dialog;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Views are inflated here, not in onCreateView, because the bottom sheet dialog is given
        // its content directly.
        ViewGroup view = (ViewGroup) View.inflate(getContext(), R.layout.dialog_bottom_sort, null);
        dialog.setContentView(view);

        layoutName = view.findViewById(R.id.sheet_layout_name);
        layoutDate = view.findViewById(R.id.sheet_layout_date);
        layoutSize = view.findViewById(R.id.sheet_layout_size);
        layoutTag = view.findViewById(R.id.sheet_layout_tag);
        checkName = view.findViewById(R.id.sheet_order_name_check);
        checkDate = view.findViewById(R.id.sheet_order_date_check);
        checkSize = view.findViewById(R.id.sheet_order_size_check);
        checkTag = view.findViewById(R.id.sheet_order_tag_check);
        layoutName.setOnClickListener(this);
        layoutDate.setOnClickListener(this);
        layoutSize.setOnClickListener(this);

        // With the tag row hidden and no click listener on it, only the name, date and size rows
        // trigger onClick.
        layoutTag.setVisibility(View.GONE);//タグは非表示

        // Shows the check mark of the mode that is active when the sheet opens.
        switch (StateUtils.getSortMode()) {
            case ExplorerState.SORT_MODE_NAME:
                //名前
                checkName.setVisibility(View.VISIBLE);
                break;
            case ExplorerState.SORT_MODE_DATE:
                checkDate.setVisibility(View.VISIBLE);
                break;
            case ExplorerState.SORT_MODE_SIZE:
                checkSize.setVisibility(View.VISIBLE);
                break;
            case ExplorerState.SORT_MODE_TAG:
                checkTag.setVisibility(View.VISIBLE);
                break;
        }

        // Resize to match contents
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            int height = b - t;
            if (view.getParent() != null) {
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
                if (bottomSheetBehavior.getPeekHeight() != height) {
                    bottomSheetBehavior.setPeekHeight(height);
                }
            }
        });
    }

    //クリック
    @Override
    public void onClick(View view) {
        // Ignores the click when Utils.validateUniqueAction rejects it for this TAG with the 500
        // value. Taps in quick succession therefore cannot toggle the order twice.
        if (!Utils.validateUniqueAction(TAG, 500)) {
            return;
        }

        // The state is edited in place and saved below. Mode, sort field and order all change
        // together.
        ExplorerState exState = StateUtils.getExplorerState();

        //非表示
        checkName.setVisibility(View.GONE);
        checkDate.setVisibility(View.GONE);
        checkSize.setVisibility(View.GONE);
        checkTag.setVisibility(View.GONE);

        switch (view.getId()) {
            // Picking the active key flips its order. Picking a new key sets its field and default
            // order: name ascending, date (mtime) and size descending. For example, from name
            // ascending, a tap on name gives descending, and a tap on date gives mtime descending.
            case R.id.sheet_layout_name:
                if (exState.sortMode == ExplorerState.SORT_MODE_NAME) {
                    exState.sortOrder = (exState.sortOrder == Sort.ASCENDING) ? Sort.DESCENDING : Sort.ASCENDING;
                } else {
                    exState.sortMode = ExplorerState.SORT_MODE_NAME;
                    exState.sortBase = "name";
                    exState.sortOrder = Sort.ASCENDING;
                }
                checkName.setVisibility(View.VISIBLE);
                break;
            case R.id.sheet_layout_date:
                if (exState.sortMode == ExplorerState.SORT_MODE_DATE) {
                    exState.sortOrder = (exState.sortOrder == Sort.ASCENDING) ? Sort.DESCENDING : Sort.ASCENDING;
                } else {
                    exState.sortMode = ExplorerState.SORT_MODE_DATE;
                    exState.sortBase = "mtime";
                    exState.sortOrder = Sort.DESCENDING;
                }
                checkDate.setVisibility(View.VISIBLE);
                break;
            case R.id.sheet_layout_size:
                if (exState.sortMode == ExplorerState.SORT_MODE_SIZE) {
                    exState.sortOrder = (exState.sortOrder == Sort.ASCENDING) ? Sort.DESCENDING : Sort.ASCENDING;
                } else {
                    exState.sortMode = ExplorerState.SORT_MODE_SIZE;
                    exState.sortBase = "size";
                    exState.sortOrder = Sort.DESCENDING;
                }
                checkSize.setVisibility(View.VISIBLE);
                break;
            // Tag mode also sorts by the name field. It starts ascending and flips on a repeat
            // selection.
            case R.id.sheet_layout_tag:
                if (exState.sortMode != ExplorerState.SORT_MODE_TAG) {
                    exState.sortOrder = Sort.ASCENDING;
                } else {
                    exState.sortOrder = (exState.sortOrder == Sort.ASCENDING) ? Sort.DESCENDING : Sort.ASCENDING;
                }

                exState.sortMode = ExplorerState.SORT_MODE_TAG;
                //名前でソートする
                exState.sortBase = "name";

                checkTag.setVisibility(View.VISIBLE);
                break;
            // An unknown view returns without saving state or notifying the listener, even though
            // the marks were already cleared.
            default:
                return;
        }

        // State is saved before the listener runs, so the listener reads the new sort settings.
        StateUtils.setExplorerState(exState);
        // The listener is notified and the sheet dismissed 300 ms later, with the updated mark
        // still visible. The callback passes BUTTON_POSITIVE, the clicked row and the sheet's
        // arguments.
        Utils.postToUiThreadDelayed(() -> {
            if (mListener != null) {
                mListener.onDialogClicked(viewModel.getReqCode(), DialogInterface.BUTTON_POSITIVE, view, getArguments());
            }
            // A sheet detached meanwhile (e.g. by a rotation) has no fragment manager to dismiss it.
            if (isAdded()) {
                dismiss();
            }
        }, 300);
    }
}
