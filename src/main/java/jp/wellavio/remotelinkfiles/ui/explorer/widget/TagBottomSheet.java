/*
 * Bottom sheet that lists saved tags as clickable chips and reports taps to
 * OnSelectOperationListener. The constructor runs RealmUtils.initTag(), and the tags are loaded
 * once after the first layout. Picking a tag recolours the title bar with that tag's colour, and
 * updateBottomSheetState(STATE_HIDDEN) resets it to the gray placeholder. Outside code feeds in
 * the sheet state and slide offset; this view keeps the state only to save and restore it.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.data.TagRealm;
import jp.wellavio.remotelinkfiles.utils.Utils;

import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import timber.log.Timber;

/**
 * Explorerのタグ選択BottomSheet
 */
public class TagBottomSheet extends LinearLayoutCompat implements View.OnClickListener {
    public static final String TAG = "FileOperateBottomSheet";

    private static final int EDIT_MODE_NONE = 0;
    private static final int EDIT_MODE_SELECT = 1;
    private static final int EDIT_MODE_COPY = 2;
    private static final int EDIT_MODE_MOVE = 3;

    //region変数
    Context cn = null;

    /**
     * Cleared in onDetachedFromWindow, so both call sites check it for null.
     */
    OnSelectOperationListener mListener = null;

    /**
     * Holds a BottomSheetBehavior state constant. It starts as STATE_HIDDEN and falls back to that
     * value on restore when the key is missing.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_HIDDEN;

    RelativeLayout bottomSheetLayout;
    RelativeLayout sheetTitleLayout;
    TextView selectedTag;
    ImageButton btnAbort;
    ImageView btnEdit;
    NestedScrollView scroll;
    TagView tagView;
    //endregion

    public TagBottomSheet(Context context) {
        this(context, null);
    }

    public TagBottomSheet(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagBottomSheet(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        cn = context;

        View topView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        topView = inflater.inflate(R.layout.view_tag_bottom_sheet, this);
        bottomSheetLayout = topView.findViewById(R.id.bottom_sheet_layout);
        sheetTitleLayout = topView.findViewById(R.id.sheet_title_layout);
        selectedTag = topView.findViewById(R.id.selected_tag);
        btnAbort = topView.findViewById(R.id.sheet_btn_abort);
        btnEdit = topView.findViewById(R.id.sheet_btn_edit);
        scroll = topView.findViewById(R.id.scroll);
        tagView = topView.findViewById(R.id.tag_layout);

        bottomSheetLayout.setOnClickListener(this);
        btnAbort.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        // The listener hears onTagSelect before the title changes. The title then shows the tag
        // text on its Utils.getTagColor colour with white text and icons, the reverse of the
        // hidden-state look set in updateBottomSheetState.
        tagView.setOnTagClickListener((position, text) -> {
            if (mListener != null) {
                mListener.onTagSelect();
            }
            selectedTag.setText(text.text);
            sheetTitleLayout.setBackgroundColor(Utils.getTagColor(text.text));
            selectedTag.setTextColor(Color.WHITE);
            btnAbort.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            btnEdit.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        });

        RealmUtils.initTag();
        // Waits for the first global layout so the TagView is measured before chips are added. The
        // listener removes itself, so later layouts do not reload the list.
        tagView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initTags();
                tagView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("bottomSheetState", bottomSheetState);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.bottomSheetState = bundle.getInt("bottomSheetState", BottomSheetBehavior.STATE_HIDDEN);
            super.onRestoreInstanceState(((Bundle) state).getParcelable("superState"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    private void initTags() {
        List<Tag> tags = new ArrayList<>();
        // Chips follow the order in which RealmUtils returns the tags.
        List<TagRealm> tagList = RealmUtils.getTagListCopiedSortedByUpdated();
        Timber.d("_initTags count:" + tagList.size());
        for (TagRealm realmObj : tagList) {
            tags.add(createTag(realmObj.realmGet$tag()));
        }

        // removeAllTags runs first so that a reload replaces the chips instead of adding a second
        // set.
        tagView.removeAllTags();
        tagView.addTags(tags);
    }

    /**
     * Each chip is clickable but not deletable and uses the same Utils.getTagColor colour as the
     * title bar, so a picked chip and the title match.
     */
    private Tag createTag(String keyword) {
        Tag tag = new Tag(keyword);
        tag.isClickable = true;
        tag.isDeletable = false;
        tag.layoutColor = Utils.getTagColor(keyword);
        tag.radius = 6.0f;
        tag.tagTextColor = Color.WHITE;
        return tag;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        cn = null;
        removeOnActionListener();

        super.onDetachedFromWindow();
    }

    public void addOnTitleLayoutChangeListener(OnLayoutChangeListener listener) {
        sheetTitleLayout.addOnLayoutChangeListener(listener);
    }

    public void setOnSelectOperationListener(OnSelectOperationListener listener) {
        mListener = listener;
    }

    public void removeOnActionListener() {
        mListener = null;
    }

    public void setSlideOffset(float slideOffset) {
        // Negative offsets are ignored, so the edit button keeps its last look there. Otherwise
        // alpha follows the offset, and the button is tappable only above 0.9: 0.95 enables it,
        // while 0.8 shows it at 80% but disabled.
        if (slideOffset >= 0f) {
            btnEdit.setAlpha(slideOffset);
            btnEdit.setEnabled(slideOffset > 0.9f);
        }
    }

    @Override
    public void onClick(View view) {
        // The whole sheet and the abort and edit buttons share this handler. Taps that
        // Utils.validateUniqueAction rejects under TAG with a value of 100 are dropped, and the
        // listener tells the sources apart by the view it receives.
        if (!Utils.validateUniqueAction(TAG, 100)) {
            return;
        }

        if (mListener != null) {
            mListener.onSelectOperation(view);
        }
    }

    public void updateBottomSheetState(int newState) {
        bottomSheetState = newState;
        // Only STATE_HIDDEN changes the look: white title bar, gray placeholder text and gray
        // icons, so the sheet shows no tag as chosen the next time it opens.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            sheetTitleLayout.setBackgroundColor(Color.WHITE);
            selectedTag.setText("タグを選択してください");
            selectedTag.setTextColor(Color.GRAY);
            btnAbort.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            btnEdit.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public interface OnSelectOperationListener {
        void onSelectOperation(View view);

        void onTagSelect();
    }
}
