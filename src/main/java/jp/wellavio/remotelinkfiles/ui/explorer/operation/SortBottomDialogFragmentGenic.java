/*
 * Shows a bottom sheet that sorts the explorer by newest date, oldest date or tag. It reads the
 * shared ExplorerState from StateUtils to show a check mark on the active choice, writes the new
 * choice back on a tap, and after a short delay reports the tap to a DialogListener and dismisses
 * itself. The listener is picked in onAttach from the target fragment if one is set, otherwise
 * from the host, and is cleared on detach. reqCode is taken from the target request code on first
 * creation and kept across recreation by Icepick.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import icepick.Icepick;
import icepick.State;

import io.realm.Sort;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.ExplorerState;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

@Deprecated
public class SortBottomDialogFragmentGenic extends BottomSheetDialogFragment implements View.OnClickListener {
    private static final String TAG = "SortBottomDialogFragmentGenic";
    private FrameLayout layoutNewer;
    private FrameLayout layoutOlder;
    private FrameLayout layoutTag;
    private ImageView checkNewer;
    private ImageView checkOlder;
    private ImageView checkTag;
	@State
	int reqCode = 0;
	@Nullable
	private DialogListener mListener;

	public SortBottomDialogFragmentGenic() {
	}

	public static SortBottomDialogFragmentGenic newInstance(){
		SortBottomDialogFragmentGenic frag = new SortBottomDialogFragmentGenic();

		return frag;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, which runs before onCreateDialog checks
        // savedInstanceState.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A target fragment takes priority. Without one, the host is used only when it implements
        // DialogListener.
        if(getTargetFragment() == null) {
            if(getActivity() instanceof DialogListener) {
                mListener = (DialogListener) context;
            }
        } else{
            if(getTargetFragment() instanceof DialogListener) {
                mListener = (DialogListener) getTargetFragment();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the delayed callback in onClick sees null after the sheet detaches.
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Reads the target request code only on first creation. On recreation it keeps the value
        // Icepick restored in onCreate.
        if(savedInstanceState == null) {
			reqCode = getTargetRequestCode();
		}

		return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        final ViewGroup contentView = (ViewGroup) View.inflate(getContext(), R.layout.dialog_bottom_sort_genic, null);
        dialog.setContentView(contentView);

        layoutNewer = contentView.findViewById(R.id.sheet_layout_newer);
        layoutOlder = contentView.findViewById(R.id.sheet_layout_older);
        layoutTag = contentView.findViewById(R.id.sheet_layout_tag);

        checkNewer = contentView.findViewById(R.id.sheet_order_newer_check);
        checkOlder = contentView.findViewById(R.id.sheet_order_older_check);
        checkTag = contentView.findViewById(R.id.sheet_order_tag_check);

        layoutNewer.setOnClickListener(this);
        layoutOlder.setOnClickListener(this);
        layoutTag.setOnClickListener(this);

		ExplorerState exState = StateUtils.getExplorerState();
		// The check marks shown here follow the stored state. Date mode with DESCENDING shows the
		// newer mark, any other order in date mode shows the older mark, tag mode shows the tag
		// mark, and any other mode shows none.
		switch(exState.sortMode) {
			case ExplorerState.SORT_MODE_DATE:
				if(exState.sortOrder == Sort.DESCENDING){
					checkNewer.setVisibility(View.VISIBLE);
				}else{
					checkOlder.setVisibility(View.VISIBLE);
				}
				break;
			case ExplorerState.SORT_MODE_TAG:
				checkTag.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

        // Keeps the peek height equal to the content height so the whole sheet shows when it
        // opens. For example, a layout from top 0 to bottom 640 sets a peek of 640 once, and later
        // passes at the same height skip the call. The parent is null until the sheet container
        // holds the content.
        contentView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // re-set peek height
            int height = bottom - top;
            if(contentView.getParent() != null) {
                BottomSheetBehavior bsb = BottomSheetBehavior
                        .from((View) contentView.getParent());
                if(bsb.getPeekHeight() != height) {
                    bsb.setPeekHeight(height);
                }
            }
        });
    }

	@Override
	public void onClick(View view) {
		// Taps are filtered through Utils.validateUniqueAction under this key and 500. A rejected
		// tap changes neither the state nor the marks.
		if(!Utils.validateUniqueAction("SortBottomDialogFragmentGenic", 500)) {
			return;
		}

		ExplorerState exState = StateUtils.getExplorerState();
		// All marks are hidden first so that only the chosen one is shown after the switch.
		checkNewer.setVisibility(View.GONE);
		checkOlder.setVisibility(View.GONE);
		checkTag.setVisibility(View.GONE);

		switch (view.getId()) {
			case R.id.sheet_layout_newer:
				exState.sortMode = ExplorerState.SORT_MODE_DATE;
				exState.sortBase = "mtime";
				exState.sortOrder = Sort.DESCENDING;
				checkNewer.setVisibility(View.VISIBLE);
				break;
			case R.id.sheet_layout_older:
				exState.sortMode = ExplorerState.SORT_MODE_DATE;
				exState.sortBase = "mtime";
				exState.sortOrder = Sort.ASCENDING;
				checkOlder.setVisibility(View.VISIBLE);
				break;
			case R.id.sheet_layout_tag:
				// A tap while tag mode is already active keeps the existing tag ordering. Only a
				// switch into tag mode resets the sort to name ascending.
				if (exState.sortMode != ExplorerState.SORT_MODE_TAG) {
					exState.sortMode = ExplorerState.SORT_MODE_TAG;
					exState.sortBase = "name";
					exState.sortOrder = Sort.ASCENDING;
				}
				checkTag.setVisibility(View.VISIBLE);
				break;
			default:
				return;
		}

		// The state is stored before the delayed callback, so the listener can read the new sort
		// when it runs.
		StateUtils.setExplorerState(exState);

		// The 300 ms delay lets the new check mark show before closing. mListener is read only
		// after the delay, so a detach in between skips the callback and the dismiss.
		Utils.postToUiThreadDelayed(() -> {
			if (mListener != null) {
				mListener.onDialogClicked(reqCode, DialogInterface.BUTTON_POSITIVE, view,
						getArguments());
			}
			if (isAdded()) {
				dismiss();
			}
		}, 300);
	}
}
