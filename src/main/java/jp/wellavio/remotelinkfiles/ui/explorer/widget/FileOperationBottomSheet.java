/*
 * Presents the file action sheet: a compact bar of buttons plus a scrollable action list. Their
 * enabled state, dimming and labels follow how many items are selected, whether a copy or move is
 * pending, and how far the sheet is slid. The host drives it through setSelectedCount,
 * updateBottomSheetState and setSlideOffset, and each of these recomputes the views from the
 * shared fields selected, editMode and slideAlpha. Every click is forwarded to one
 * OnSelectOperationListener. Copy and move clicks first switch the sheet into a paste mode and,
 * when StateUtils prepares the operation, list the pending items in an added RecyclerView. The
 * fields are saved to and restored from a Bundle, and the listener is parked while the view is off
 * screen.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.explorer.adapter.CopiedListAdapter;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

/**
 * Inflates its layout into itself, so every looked-up view is a child of this layout, and it acts
 * as the click listener for each control it wires.
 */
public class FileOperationBottomSheet extends LinearLayoutCompat implements View.OnClickListener {
    public static final String TAG = "FileOperateBottomSheet";
    /**
     * Context used to build the pending-items RecyclerView; it is nulled on detach and reset from
     * getContext() on attach, so it is only valid while attached.
     */
    Context cn;
    RelativeLayout bottomSheetLayout;
    RelativeLayout sheetTitleLayout;
    // for copy
    LinearLayout nestedScrollLayout;
    LinearLayout copyTitleLayout;
    TextView tvCopyTitle;
    TextView tvCopyFolder;
    TextView sheetTitle;
    TextView sheetFileName;
    ImageButton btnSelect;
    ImageButton btnAbort;
    NestedScrollView scroll;
    LinearLayout renameLayout;
    TextView tvRename;
    LinearLayout launchLayout;
    LinearLayout tagLayout;
    LinearLayout downloadLayout;
    LinearLayout copyLayout;
    LinearLayout moveLayout;
    LinearLayout pasteLayout;
    LinearLayout shareAppLayout;
    LinearLayout instaLayout;
    LinearLayout shareUserLayout;
    LinearLayout deleteLayout;
    LinearLayout infoLayout;
    LinearLayout debugLayout;

    ImageView btnTag;
    ImageView btnDownload;
    ImageView btnDelete;
    ImageView btnMore;
    ImageView btnPaste;
    ImageView btnNewFolder;
    OnSelectOperationListener mListener;
    /**
     * Non-null only while a copy or move list is shown: onClick creates it after a successful
     * prepare, and updateAllButtons removes it once the mode is no longer copy or move.
     */
    RecyclerView copiedList;
    // For restoring
    private int selected = 0;
    /**
     * One of the EDIT_MODE constants: setSelectedCount picks none, single or multiple, and onClick
     * picks copy or move.
     */
    private int editMode = EDIT_MODE_SELECTED_NONE;
    /**
     * Last state passed to updateBottomSheetState, kept so it survives a save and restore.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_HIDDEN;
    /**
     * One minus the last clamped slide offset, so 1 at offset 0 and 0 at offset 1; it scales the
     * alpha of the bar buttons and the title.
     */
    private float slideAlpha = 1f;
    /**
     * When true, rename, copy, move, share-with-user and delete are disabled, and the delete
     * button is dimmed while items are selected; the constructor sets it false.
     */
    private boolean isGenicShareAccount = false;
    /**
     * Holds mListener while detached so onAttachedToWindow can hand it back.
     */
    private OnSelectOperationListener detachedListener;

    /**
     * COPY and MOVE are the paste modes: the action list is hidden, and paste and new folder
     * replace download, delete and more.
     */
    private static final int EDIT_MODE_SELECTED_NONE = 0;
    private static final int EDIT_MODE_SELECTED_SINGLE = 1;
    private static final int EDIT_MODE_SELECTED_MULTIPLE = 2;
    private static final int EDIT_MODE_COPY = 3;
    private static final int EDIT_MODE_MOVE = 4;

    public FileOperationBottomSheet(Context context) {
        this(context, null);
    }

    public FileOperationBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileOperationBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cn = context;
        // Inflating with this as root attaches the layout's children here and returns this, so
        // every lookup below searches this view.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_bottom_sheet, this);
        bottomSheetLayout = view.findViewById(R.id.bottom_sheet_layout);
        sheetTitleLayout = view.findViewById(R.id.sheet_title_layout);
        // For copy ====>
        nestedScrollLayout = view.findViewById(R.id.layout_nestedscroll);
        copyTitleLayout = view.findViewById(R.id.copy_title_layout);
        tvCopyTitle = view.findViewById(R.id.copy_title);
        tvCopyFolder = view.findViewById(R.id.copy_folder);
        // For copy ====<

        sheetTitle = view.findViewById(R.id.sheet_title);
        sheetFileName = view.findViewById(R.id.sheet_filename);
        btnSelect = view.findViewById(R.id.sheet_btn_select);
        btnAbort = view.findViewById(R.id.sheet_btn_abort);
        scroll = view.findViewById(R.id.scroll);
        renameLayout = view.findViewById(R.id.sheet_layout_rename);
        tvRename = view.findViewById(R.id.sheet_rename);
        launchLayout = view.findViewById(R.id.sheet_layout_launch);
        tagLayout = view.findViewById(R.id.sheet_layout_tag);
        downloadLayout = view.findViewById(R.id.sheet_layout_download);
        copyLayout = view.findViewById(R.id.sheet_layout_copy);
        moveLayout = view.findViewById(R.id.sheet_layout_move);
        pasteLayout = view.findViewById(R.id.sheet_layout_paste);
        shareAppLayout = view.findViewById(R.id.sheet_layout_share_app);
        instaLayout = view.findViewById(R.id.sheet_layout_instagram);
        shareUserLayout = view.findViewById(R.id.sheet_layout_share_user);
        deleteLayout = view.findViewById(R.id.sheet_layout_delete);
        infoLayout = view.findViewById(R.id.sheet_layout_info);
        debugLayout = view.findViewById(R.id.sheet_layout_debug);
        btnTag = view.findViewById(R.id.sheet_btn_tag);
        btnDownload = view.findViewById(R.id.sheet_btn_download);
        btnDelete = view.findViewById(R.id.sheet_btn_delete);
        btnMore = view.findViewById(R.id.sheet_btn_more);
        btnPaste = view.findViewById(R.id.sheet_btn_paste);
        btnNewFolder = view.findViewById(R.id.sheet_btn_new_folder);
        // Handling click events -->
        bottomSheetLayout.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        btnAbort.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnPaste.setOnClickListener(this);
        btnNewFolder.setOnClickListener(this);
        renameLayout.setOnClickListener(this);
        launchLayout.setOnClickListener(this);
        tagLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        moveLayout.setOnClickListener(this);
        pasteLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        shareUserLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        // <-- Handling click
        // Hidden options -->
        btnTag.setVisibility(GONE);
        tagLayout.setVisibility(GONE);
        instaLayout.setVisibility(GONE);
        if (!StateUtils.hasShareUserFunc()) {
            shareUserLayout.setVisibility(GONE);
        }
        isGenicShareAccount = false;
        // <-- Hidden options
        // Debug options
        if (PrefUtils.loadSuperDebugModeEnabled()) {
            debugLayout.setOnClickListener(this);
        } else {
            debugLayout.setVisibility(GONE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent state under "superState" beside the five fields; restore reads the same
        // keys, so renaming a key on one side alone makes restore fall back to the defaults.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState",super.onSaveInstanceState());
        bundle.putInt("selected", selected);
        bundle.putInt("editMode", editMode);
        bundle.putInt("bottomSheetState", bottomSheetState);
        bundle.putFloat("slideAlpha", slideAlpha);
        bundle.putBoolean("isGenicShareAccount", isGenicShareAccount);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Restored fields take effect on the next updateAllButtons or setSlideOffset call, since
        // nothing here redraws; non-Bundle state goes to the parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            selected = bundle.getInt("selected", 0);
            editMode = bundle.getInt("editMode", EDIT_MODE_SELECTED_NONE);
            bottomSheetState = bundle.getInt("bottomSheetState", BottomSheetBehavior.STATE_HIDDEN);
            slideAlpha = bundle.getFloat("slideAlpha", 1.0f);
            isGenicShareAccount = bundle.getBoolean("isGenicShareAccount", false);
            super.onRestoreInstanceState(bundle.getParcelable("superState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        cn = getContext();
        // A listener set while detached wins over the parked one; either way the parked copy is
        // dropped.
        if (mListener == null) {
            mListener = detachedListener;
        }
        detachedListener = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The context, the running bounce and the listener are all released so that nothing posted
        // or clicked later reaches a detached sheet's owner. The context and listener return on attach.
        cn = null;
        stopMore();
        // The listener must be parked before removeOnActionListener clears mListener, or it would
        // not come back on reattach.
        detachedListener = mListener;
        removeOnActionListener();
        super.onDetachedFromWindow();
    }

    public void addOnTitleLayoutChangeListener(View.OnLayoutChangeListener listener) {
        sheetTitleLayout.addOnLayoutChangeListener(listener);
    }

    public void setOnSelectOperationListener(OnSelectOperationListener listener) {
        mListener = listener;
    }

    public void removeOnActionListener() {
        mListener = null;
    }

    /**
     * Recomputes every control from editMode, slideAlpha and isGenicShareAccount; it runs after
     * each selection, mode or sheet-state change.
     */
    private void updateAllButtons() {

        // Base alpha for the bar buttons. With nothing selected and slideAlpha 1 it is 0.2, so
        // download is disabled (not above 0.9) yet still clickable (above 0.1). With one item
        // selected it is 1, which enables download. When slideAlpha is 0 it is 0, and download is
        // neither enabled nor clickable.
        float a = 1 * slideAlpha * (editMode == EDIT_MODE_SELECTED_NONE ? 0.2f : 1.0f);
        boolean isEditMode = editMode == EDIT_MODE_COPY || editMode == EDIT_MODE_MOVE;

        btnDownload.setAlpha(a);
        btnDownload.setEnabled((btnDownload.getAlpha() > 0.9f));
        btnDownload.setClickable((btnDownload.getAlpha() > 0.1f));

        // With isGenicShareAccount and a selection, delete gets a fifth of the base alpha, e.g. 1
        // becomes 0.2, which disables it.
        btnDelete.setAlpha(a * ((!isGenicShareAccount || editMode == EDIT_MODE_SELECTED_NONE) ? 1 : 0.2f));
        btnDelete.setEnabled(btnDelete.getAlpha() > 0.9f);
        btnDelete.setClickable(btnDelete.getAlpha() > 0.1f);

        // In paste mode abort always works; otherwise it follows the alpha setSlideOffset last
        // gave it (1 - slideAlpha), so it is enabled only once the offset passes 0.9.
        btnAbort.setEnabled(isEditMode?true:btnAbort.getAlpha() > 0.9f);
        btnAbort.setClickable(isEditMode?true:btnAbort.getAlpha() > 0.1f);

        // The title is set before the switch because, for a single selection, updateSheetTitle
        // enables launch and info by item type, and the switch leaves those two untouched.
        updateSheetTitle();
        scroll.setVisibility(isEditMode?GONE:VISIBLE);

        // For copy ==================>
        if (copiedList != null && !isEditMode) {
            copyTitleLayout.setVisibility(GONE);
            nestedScrollLayout.removeView(copiedList);
            copiedList = null;
        }
        // For copy <==================

        btnDownload.setVisibility(isEditMode?INVISIBLE:VISIBLE);
        btnDelete.setVisibility(isEditMode?INVISIBLE:VISIBLE);
        btnMore.setVisibility(isEditMode?INVISIBLE:VISIBLE);
        btnPaste.setVisibility(isEditMode?VISIBLE:INVISIBLE);
        btnNewFolder.setVisibility(isEditMode?VISIBLE:INVISIBLE);

        // Paste modes match no case, so the list rows keep their previous states while the list is
        // hidden.
        switch (editMode) {
            case EDIT_MODE_SELECTED_NONE:  // Nothing selected.
                setViewEnabled(renameLayout, false);
                setViewEnabled(launchLayout, false);
                setViewEnabled(copyLayout, false);
                setViewEnabled(moveLayout, false);
                setViewEnabled(shareAppLayout, false);
                setViewEnabled(shareUserLayout, false);
                setViewEnabled(instaLayout, false);
                setViewEnabled(tagLayout, false);
                setViewEnabled(downloadLayout, false);
                setViewEnabled(deleteLayout, false);
                setViewEnabled(infoLayout, false);
                setViewEnabled(debugLayout, false);
                break;
            case EDIT_MODE_SELECTED_SINGLE: // Single item selected.
                setViewEnabled(renameLayout, !isGenicShareAccount);
                setViewEnabled(copyLayout, !isGenicShareAccount);
                setViewEnabled(moveLayout, !isGenicShareAccount);
                setViewEnabled(shareAppLayout, true);
                setViewEnabled(shareUserLayout, !isGenicShareAccount);
                setViewEnabled(tagLayout, true);
                setViewEnabled(downloadLayout, true);
                setViewEnabled(deleteLayout, !isGenicShareAccount);
                setViewEnabled(debugLayout, true);
                break;
            case EDIT_MODE_SELECTED_MULTIPLE: // Multiple items selected.
                setViewEnabled(renameLayout, false);
                setViewEnabled(launchLayout, false);
                setViewEnabled(copyLayout, !isGenicShareAccount);
                setViewEnabled(moveLayout, !isGenicShareAccount);
                setViewEnabled(shareAppLayout, true);
                setViewEnabled(shareUserLayout, !isGenicShareAccount);
                setViewEnabled(instaLayout, false);
                setViewEnabled(tagLayout, true);
                setViewEnabled(downloadLayout, true);
                setViewEnabled(deleteLayout, !isGenicShareAccount);
                setViewEnabled(infoLayout, false);
                setViewEnabled(debugLayout, false);
                break;
        }
    }

    public void updateSheetTitle() {
        sheetTitle.setText(getContext().getString(R.string.sheet_title, selected));
        switch(editMode) {
            case EDIT_MODE_COPY:
                // Both paste counts come from StateUtils.getCopyList(), the same list the pending
                // RecyclerView shows.
                sheetFileName.setText(getContext().getString(R.string.copy_prepare_ok, StateUtils.getCopyList().size()));
                break;
            case EDIT_MODE_MOVE:
                sheetFileName.setText(getContext().getString(R.string.move_prepare_ok, StateUtils.getCopyList().size()));
                break;
            case EDIT_MODE_SELECTED_MULTIPLE:
            case EDIT_MODE_SELECTED_NONE:
                // With none or several selected, the file-name line repeats the count string used
                // by the title.
                sheetFileName.setText(getContext().getString(R.string.sheet_title, selected));
                break;
            case EDIT_MODE_SELECTED_SINGLE:
                // Show the name of the selected item
                if (StateUtils.getSelectItems() != null && !StateUtils.getSelectItems().isEmpty()) {
                    final String selectedPath = StateUtils.getSelectItems().get(0);
                    if (!StringUtils.nullOrBlank(selectedPath)) {
                        PathRealm realmPath = RealmUtils.getPath(selectedPath);
                        if (realmPath != null) {
                            // Folders get the folder rename label and cannot be launched or
                            // inspected; files enable both.
                            tvRename.setText(realmPath.realmGet$isDir() ? R.string.sheet_action_rename_folder : R.string.sheet_action_rename);
                            sheetFileName.setText(realmPath.realmGet$name());
                            setViewEnabled(launchLayout, !realmPath.realmGet$isDir());
                            setViewEnabled(infoLayout, !realmPath.realmGet$isDir());
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {

        // When Utils.validateUniqueAction rejects the click for this TAG with 100, nothing runs,
        // not even the listener.
        if (!Utils.validateUniqueAction(TAG, 100)) {
            return;
        }
        boolean isCopy = (view.getId()==R.id.sheet_layout_copy);
        if (isCopy || view.getId()==R.id.sheet_layout_move) {
            // The mode switches before preparing, so even when StateUtils.prepareCopyOrMove fails
            // the sheet enters paste mode, just without the pending list.
            editMode = isCopy ? EDIT_MODE_COPY : EDIT_MODE_MOVE;
            if (StateUtils.prepareCopyOrMove()) {
                Timber.d("move prepared.");
                // For move
                tvCopyTitle.setText(getContext().getString(isCopy?R.string.copy_src_folder:R.string.move_src_folder));
                tvCopyFolder.setText(StateUtils.getCopySrcDir());
                copyTitleLayout.setVisibility(VISIBLE);
                // Built with cn, which is non-null only while attached. It is inserted at index 1
                // of the scroll content, after the first child, and filled from
                // StateUtils.getCopyList().
                copiedList = new RecyclerView(cn);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                nestedScrollLayout.addView(copiedList, 1, lp);
                copiedList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                copiedList.setAdapter(new CopiedListAdapter(StateUtils.getCopyList()));
            }
            updateAllButtons();
        }
        // The listener runs after any mode change above, so for copy or move it sees the sheet
        // already in paste mode.
        if (mListener != null) {
            mListener.onSelectOperation(view);
        }
    }

    public interface OnSelectOperationListener {
        void onSelectOperation(View v);
    }

    /**
     * Example: count 3 gives MULTIPLE. Any call with count 0 or more also leaves a paste mode; a
     * negative count changes no mode but is still stored and redrawn.
     */
    public void setSelectedCount(int count, int total) {
        this.selected = count;
        if (count == 0) {
            editMode = EDIT_MODE_SELECTED_NONE;
        } else if (count == 1) {
            editMode = EDIT_MODE_SELECTED_SINGLE;
        } else if (count >= 2) {
            editMode = EDIT_MODE_SELECTED_MULTIPLE;
        }
        updateAllButtons();
    }

    /**
     * Expanded and collapsed schedule the button animation (collapsed bounces, expanded settles);
     * hidden stops it and clears the selection. Other states are only recorded before the redraw.
     */
    public void updateBottomSheetState(int state) {
        this.bottomSheetState = state;
        if (state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_COLLAPSED) {
            moveMore(state == BottomSheetBehavior.STATE_COLLAPSED);
        } else if (state == BottomSheetBehavior.STATE_HIDDEN) {
            stopMore();
            // setSelectedCount already redraws, and the call below redraws again with the same
            // values.
            setSelectedCount(0, 1);
        }
        updateAllButtons();
    }

    /**
     * Sets alpha only, not enabled flags, which catch up at the next updateAllButtons; negative
     * offsets clamp to 0. With one item selected, offset 0.5 rotates more by 90° and gives
     * download, delete, title, file name and abort all 0.5. Offset 1 gives 180°, title 0, and file
     * name and abort 1.
     */
    public void setSlideOffset(float offset) {
        if (offset < 0) {
            offset = 0;
        }
        btnMore.setRotation(180 * offset);
        float a = 1.0f - offset;
        this.slideAlpha = a;
        a = a * (editMode == EDIT_MODE_SELECTED_NONE ? 0.2f : 1.0f);
        btnTag.setAlpha(a);
        btnDownload.setAlpha(a);
        btnDelete.setAlpha(a * ((!isGenicShareAccount || editMode == EDIT_MODE_SELECTED_NONE) ? 1 : 0.2f));

        // In paste mode the title stays hidden, and the file name and abort stay fully visible
        // whatever the offset.
        final boolean isEditMode = (editMode==EDIT_MODE_COPY||editMode==EDIT_MODE_MOVE);

        sheetTitle.setAlpha(isEditMode ? 0.0f : slideAlpha);
        sheetFileName.setAlpha(isEditMode ? 1.0f : 1.0f - slideAlpha);
        btnAbort.setAlpha(isEditMode ? 1.0f : 1.0f - slideAlpha);
    }

    /**
     * Disabled views are dimmed to 0.2 so the state can be seen.
     */
    private void setViewEnabled(View view, boolean enable) {
        view.setEnabled(enable);
        view.setAlpha(enable ? 1.0f : 0.2f);
    }

    private void stopMore() {
        // Only the animator stored in the button's tag is cancelled: the looping bounce or the
        // return to rest. The one-shot lift in _moveMore is not stored there.
        if (btnMore.getTag() instanceof ViewAnimator) {
            ViewAnimator vi = ((ViewAnimator) btnMore.getTag());
            vi.cancel();
            btnMore.setTag(null);
        }
    }

    private void moveMore(final boolean noMove) {
        // Runs _moveMore 100 ms later, on a Handler bound to the calling thread's looper, through
        // Utils.postDelayedUnique keyed by TAG.
        Utils.postDelayedUnique(TAG, new Handler(), () -> {
            _moveMore(noMove);
        }, 100);
    }

    // Bounces the "more" button while the sheet is collapsed, otherwise returns it to its resting position
    private void _moveMore(boolean noMove) {
        stopMore();
        // Bounce amplitude is a third of the top padding, rounded down by integer division: 12 px
        // padding gives 4, so the button moves between -4 and +4.
        final int offset = btnMore.getPaddingTop()/3;
        // When expanded, any displacement is animated back to 0 and stored in the tag so stopMore
        // can cancel it; a button already at 0 returns at once below.
        if (btnMore.getTranslationY() != 0 && !noMove) {
            ViewAnimator vi = ViewAnimator.animate(btnMore)
                    .translationY(btnMore.getTranslationY(), 0)
                    .duration(250)
                    .accelerate();
            btnMore.setTag(vi);
            vi.start();
            return;
        }
        // When collapsed, the button first lifts to -offset over 250 ms, then loops from -offset
        // to +offset and back, 500 ms per leg. The loop starts after 250 ms so that it follows the
        // lift.
        if (btnMore.getTranslationY() != -offset && noMove) {
            ViewAnimator.animate(btnMore)
                    .translationY(btnMore.getTranslationY(), -offset)
                    .duration(250)
                    .accelerate()
                    .start();
        } else if (!noMove) {
            return;
        }
        ViewAnimator vi = ViewAnimator.animate(btnMore)
                .translationY(-offset, offset)
                .repeatCount(ValueAnimator.INFINITE)
                .repeatMode(ValueAnimator.REVERSE)
                .duration(500)
                .startDelay(250)
                .decelerate();
        btnMore.setTag(vi);
        vi.start();
    }
}
