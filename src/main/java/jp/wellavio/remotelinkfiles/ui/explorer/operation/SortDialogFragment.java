/*
 * Shows a dialog where the user picks a sort key for the file explorer (name, date, size, or tag
 * when DebugUtils.isGenic() is true) and a direction. onCreateView seeds sortMode and isSortAsc
 * from the shared explorer state, then initSortOrder draws the matching indicator. Each row tap in
 * onClick moves or flips the arrow and updates both fields. Only the OK button writes the choice
 * back through StateUtils.setSortMode; cancel and the back key only notify the dialog listener and
 * leave the stored sort as it was.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.viewanimator.ViewAnimator;

import icepick.State;

import io.realm.Sort;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.ExplorerState;
import jp.wellavio.remotelinkfiles.common.widget.BaseDialogFragment;
import jp.wellavio.remotelinkfiles.utils.DebugUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;

@Deprecated
public class SortDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public final static String TAG = "SortDialogFragment";

    public static SortDialogFragment newInstance() {
        return new SortDialogFragment();
    }

    private static final int VIEW_ID = R.layout.dialog_sort;
    private static final String KEY_MESSAGE = "KEY_MESSAGE";

    /**
     * Holds 0 to 3, matching the cases in onClick and getSortBase. onCreateView loads both
     * fields from ExplorerState unless they were restored from saved state.
     */
    @State int sortMode = ExplorerState.SORT_MODE_NAME;
    @State boolean isSortAsc = true;

    private FrameLayout layoutName;
    private FrameLayout layoutDate;
    private FrameLayout layoutSize;
    private FrameLayout layoutTag;
    private ImageView arrowName;
    private ImageView arrowDate;
    private ImageView arrowSize;
    private ImageView checkTag;
    private TextView btnOk;
    private TextView btnCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field below comes from this inflated layout, so onClick and initSortOrder
        // rely on this having run first.
        View view = inflater.inflate(R.layout.dialog_sort, container, false);

        layoutName = view.findViewById(R.id.layout_order_name);
        layoutDate = view.findViewById(R.id.layout_order_date);
        layoutSize = view.findViewById(R.id.layout_order_size);
        layoutTag = view.findViewById(R.id.layout_order_tag);
        arrowName = view.findViewById(R.id.arrow_name);
        arrowDate = view.findViewById(R.id.arrow_date);
        arrowSize = view.findViewById(R.id.arrow_size);
        checkTag = view.findViewById(R.id.check_tag);
        btnOk = view.findViewById(R.id.btn_ok);
        btnCancel = view.findViewById(R.id.btn_cancel);

        layoutName.setOnClickListener(this);
        layoutDate.setOnClickListener(this);
        layoutSize.setOnClickListener(this);

        // The tag row gets the click listener only when isGenic is true; otherwise it is removed
        // from the layout and onClick never sees its id.
        if (DebugUtils.isGenic()) {
            layoutTag.setOnClickListener(this);
        } else {
            layoutTag.setVisibility(View.GONE);
        }

        // Only a fresh dialog reads the shared state; on recreation the two fields keep the values
        // they already hold. For example, a stored Sort.DESCENDING makes isSortAsc false.
        if (savedInstanceState == null) {
            ExplorerState explorerState = StateUtils.getExplorerState();
            this.sortMode = explorerState.sortMode;
            this.isSortAsc = explorerState.sortOrder == Sort.ASCENDING;
        }
        // Must follow the field setup above, since it draws the indicators from sortMode and
        // isSortAsc.
        initSortOrder();

        btnOk.setOnClickListener(v -> {
            // getSortBase turns sortMode into the field name saved with it, and the boolean is
            // turned back into a Realm Sort value.
            StateUtils.setSortMode(sortMode, getSortBase(), isSortAsc ? Sort.ASCENDING : Sort.DESCENDING);
            if (getDialogListener() != null) {
                // The listener receives the inflated root view, not the button that was tapped.
                getDialogListener().onDialogClicked((getRequestCode()), Dialog.BUTTON_POSITIVE, view,getArguments());
            }
            finish();
        });
        btnCancel.setOnClickListener(v -> {
            if (getDialogListener() != null) {
                getDialogListener().onDialogClicked((getRequestCode()), Dialog.BUTTON_NEGATIVE, view, getArguments());
            }
            finish();
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(VIEW_ID);
        dialog.setTitle(R.string.title_sort_order);

        dialog.setOnCancelListener(dialogInterface ->
                        { if (getDialogListener() != null) {
                            getDialogListener().onDialogCanceled(getRequestCode(), getArguments());
                        }
                        }
        );

        // Touches outside don't cancel, so only the buttons or the back key close the dialog; a
        // back-key cancel reaches onDialogCanceled through the listener above.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Shows only the current mode's indicator and sets the arrow angle without animation; tag mode
     * shows its check mark and leaves isSortAsc as it is. A sortMode outside the four cases
     * changes no visibility.
     */
    private void initSortOrder() {
        switch (sortMode) {
            case ExplorerState.SORT_MODE_NAME:
                arrowName.setVisibility(View.VISIBLE);
                arrowDate.setVisibility(View.INVISIBLE);
                arrowSize.setVisibility(View.INVISIBLE);
                checkTag.setVisibility(View.INVISIBLE);
                setArrow(arrowName, isSortAsc);
                break;
            case ExplorerState.SORT_MODE_DATE:
                arrowName.setVisibility(View.INVISIBLE);
                arrowDate.setVisibility(View.VISIBLE);
                arrowSize.setVisibility(View.INVISIBLE);
                checkTag.setVisibility(View.INVISIBLE);
                setArrow(arrowDate, isSortAsc);
                break;
            case ExplorerState.SORT_MODE_SIZE:
                arrowName.setVisibility(View.INVISIBLE);
                arrowDate.setVisibility(View.INVISIBLE);
                arrowSize.setVisibility(View.VISIBLE);
                checkTag.setVisibility(View.INVISIBLE);
                setArrow(arrowSize, isSortAsc);
                break;
            case ExplorerState.SORT_MODE_TAG:
                arrowName.setVisibility(View.INVISIBLE);
                arrowDate.setVisibility(View.INVISIBLE);
                arrowSize.setVisibility(View.INVISIBLE);
                checkTag.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the row that is already selected flips the direction with an animated turn, and
        // tapping another row selects it as ascending. For example, with name ascending, tapping
        // name gives name descending, and tapping date next gives date ascending.
        switch (v.getId()) {
            case R.id.layout_order_name:
                arrowName.setVisibility(View.VISIBLE);
                arrowDate.setVisibility(View.INVISIBLE);
                arrowSize.setVisibility(View.INVISIBLE);
                checkTag.setVisibility(View.INVISIBLE);
                // sortMode is compared before it is overwritten below, which is how a repeat tap
                // is told apart from a new choice.
                if (sortMode == ExplorerState.SORT_MODE_NAME) {
                    rotateArrow(arrowName, !isSortAsc);
                } else {
                    resetArrow(arrowName);
                }
                sortMode = ExplorerState.SORT_MODE_NAME;
                break;
            case R.id.layout_order_date:
                arrowName.setVisibility(View.INVISIBLE);
                arrowDate.setVisibility(View.VISIBLE);
                arrowSize.setVisibility(View.INVISIBLE);
                checkTag.setVisibility(View.INVISIBLE);
                if (sortMode == ExplorerState.SORT_MODE_DATE) {
                    rotateArrow(arrowDate, !isSortAsc);
                } else {
                    resetArrow(arrowDate);
                }
                sortMode = ExplorerState.SORT_MODE_DATE;
                break;
            case R.id.layout_order_size:
                arrowName.setVisibility(View.INVISIBLE);
                arrowDate.setVisibility(View.INVISIBLE);
                arrowSize.setVisibility(View.VISIBLE);
                checkTag.setVisibility(View.INVISIBLE);
                if (sortMode == ExplorerState.SORT_MODE_SIZE) {
                    rotateArrow(arrowSize, !isSortAsc);
                } else {
                    resetArrow(arrowSize);
                }
                sortMode = ExplorerState.SORT_MODE_SIZE;
                break;
            case R.id.layout_order_tag:
                arrowName.setVisibility(View.INVISIBLE);
                arrowDate.setVisibility(View.INVISIBLE);
                arrowSize.setVisibility(View.INVISIBLE);
                checkTag.setVisibility(View.VISIBLE);
                // Tag has no arrow, so the direction is forced to ascending and no animation runs.
                isSortAsc = true;
                sortMode = ExplorerState.SORT_MODE_TAG;
                break;
        }
    }

    private void resetArrow(View arrowView) {
        setArrow(arrowView, true);
    }

    /**
     * Sets the flag and the arrow angle together so they can't disagree: 0 degrees for ascending,
     * 180 for descending.
     */
    private void setArrow(View arrowView, boolean isAscending) {
        isSortAsc = isAscending;
        arrowView.setRotation(isAscending ? 0f : 180f);
    }

    /**
     * Animates the arrow to its new direction over 150 ms. The animator still running on this
     * arrow is kept in the view's tag and canceled first, so rapid taps don't stack animations.
     */
    private void rotateArrow(View arrowView, boolean isAscending) {
        isSortAsc = isAscending;
        ViewAnimator prevAniMator = (ViewAnimator) arrowView.getTag();
        if (prevAniMator != null)
            prevAniMator.cancel();
        // normalize the current rotation so the animation starts from the visible angle
        int rotation = (int) arrowView.getRotation();
        // Worked trace: from 0 the first flip turns 0 to 180 (descending) and the next turns 180
        // to 360 (ascending). The third reads 360, folds it to 0 and turns to 180 again instead of
        // turning back from 360.
        if (rotation > 180f)
            rotation -= 360f;
        ViewAnimator aniMator = ViewAnimator.animate(arrowView).rotation(rotation, isSortAsc ? 360f : 180f).duration(150).decelerate().interpolator(new LinearInterpolator());
        // Stored so that the next call can find this animator and cancel it.
        arrowView.setTag(aniMator);
        aniMator.start();
    }

    /**
     * Maps sortMode to the field name passed to StateUtils; tag mode reuses name, and an unknown
     * mode yields null.
     */
    private String getSortBase() {
        switch(sortMode) {
        case ExplorerState.SORT_MODE_NAME:
            return "name";
        case ExplorerState.SORT_MODE_DATE:
            return "mtime";
        case ExplorerState.SORT_MODE_SIZE:
            return "size";
        case ExplorerState.SORT_MODE_TAG:
            return "name";
        }
        return null;
    }
}
