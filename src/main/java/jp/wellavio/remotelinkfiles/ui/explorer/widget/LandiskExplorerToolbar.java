/*
 * Explorer toolbar with a title and three buttons that switches between two modes. Normal mode
 * shows the select button and an overflow popup menu in gray, and edit mode shows a check-all
 * toggle in white. Button clicks and popup choices go to one OnMenuItemClickListener, which is
 * cleared on detach and must be set again after reattaching. The mode, check state and select
 * enablement are held in fields. They are saved into a Bundle together with the super state, and
 * on restore they are replayed through their setters so the views match again.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.utils.Utils;

public class LandiskExplorerToolbar extends RelativeLayout implements View.OnClickListener {

    public static final String TAG = "LandiskExplorerToolbar";

    // Interface
    public interface OnMenuItemClickListener {
        void onClickSelect();
        void onClickCheck(boolean checkAll);
        void onPopupItemClick(MenuItem item);
    }

    OnMenuItemClickListener mListener;

    TextView tvTitle;
    ImageButton btnMore;
    Button btnCheck, btnSelect;

    private boolean isEditMode = false;
    /**
     * true means the check button currently offers check-all; the value is sent to onClickCheck,
     * and the host must call setCheckState to flip it.
     */
    private boolean isCheckAll = true;
    private boolean isSelectEnabled = false;

    // Constructor
    public LandiskExplorerToolbar(Context context) {
        this(context, null);
    }
    public LandiskExplorerToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public LandiskExplorerToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Object service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater inflater = (LayoutInflater) service;
        View view = inflater.inflate(R.layout.widget_landisk_explorer_toolbar, this);

        tvTitle = view.findViewById(R.id.toolbar_title);

        btnSelect = view.findViewById(R.id.toolbar_menu_select);
        btnCheck = view.findViewById(R.id.toolbar_menu_check);
        btnMore = view.findViewById(R.id.toolbar_menu_more);

        // 各ボタンにリスナーを設定
        btnSelect.setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        btnMore.setOnClickListener(this);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("isEditMode", isEditMode);
        bundle.putBoolean("isCheckAll", isCheckAll);
        bundle.putBoolean("isSelectEnabled", isSelectEnabled);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // setEditMode runs first because entering edit mode resets isCheckAll to true, and
            // setCheckState then reapplies the saved value. Example: a saved edit mode with
            // isCheckAll false ends with the check-off text showing.
            setEditMode(bundle.getBoolean("isEditMode", false));
            setCheckState(bundle.getBoolean("isCheckAll", true));
            setSelectEnabled(bundle.getBoolean("isSelectEnabled", false));
            super.onRestoreInstanceState(bundle.getParcelable("superState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    // Window
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detach, clicks and popup choices go nowhere until setOnMenuItemClickListener is
        // called again.
        removeOnMenuItemClickListener();

        super.onDetachedFromWindow();
    }

    // Listener
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_menu_select:
                if(mListener != null) mListener.onClickSelect();
                break;
            case R.id.toolbar_menu_check:
                // Sends the current state without changing it; the button text changes only when
                // the host calls setCheckState.
                if(mListener != null) mListener.onClickCheck(isCheckAll);
                break;
            case R.id.toolbar_menu_more:
                // A new popup is built on each tap and anchored to the tapped button.
                PopupMenu popup = new PopupMenu(getContext(), v);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_explorer_popup, popup.getMenu());
                popup.show();

                // Returns false when no listener is set, which leaves the item unhandled.
                popup.setOnMenuItemClickListener(item -> {
                    if(mListener != null) {
                        mListener.onPopupItemClick(item);
                        return true;
                    }
                    return false;
                });
                break;
            default:
                break;
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    public void removeOnMenuItemClickListener() {
        mListener = null;
    }

    // Call Method
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setTitle(CharSequence text) {
        tvTitle.setText(text);
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;

        if(isEditMode) {
            setTitleTextColor(Color.WHITE);
            setMenuColor(Color.WHITE);

            // Every entry into edit mode starts in the check-all state, even when
            // setEditMode(true) is called while already in edit mode.
            isCheckAll = true;
            btnSelect.setVisibility(GONE);
            btnCheck.setVisibility(VISIBLE);
            btnMore.setVisibility(GONE);

            setCheckState(true);
        }else{
            // Leaving edit mode keeps isCheckAll and the check button's text as they were, and the
            // next entry resets them.
            setTitleTextColor(Utils.getColor(getContext(), R.color.gray));
            setMenuColor(Utils.getColor(getContext(), R.color.gray));

            btnSelect.setVisibility(VISIBLE);
            btnCheck.setVisibility(GONE);
            btnMore.setVisibility(VISIBLE);
        }
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setCheckState(boolean isCheckAll) {
        this.isCheckAll = isCheckAll;


        // Update
        if(isEditMode) {
            // Outside edit mode the value is stored, but the hidden button's text is left alone;
            // setEditMode(true) later sets the text through setCheckState(true).
            if (isCheckAll) {
                // Change Text
                btnCheck.setText(R.string.action_check_all);
            } else {
                // Change Text
                btnCheck.setText(R.string.action_check_off);
            }
        }
    }

    public void setSelectEnabled(boolean selectEnabled) {
        isSelectEnabled = selectEnabled;

        // A disabled select button is dimmed to 20% opacity and ignores taps.
        btnSelect.setAlpha(isSelectEnabled ? 1.0f : 0.2f);
        btnSelect.setEnabled(isSelectEnabled);
    }

    private void setTitleTextColor(int color) {
        tvTitle.setTextColor(color);
    }

    private void setMenuColor(int color) {
        // Color Filter
        btnSelect.setTextColor(color);
        btnCheck.setTextColor(color);
        // The overflow button is an image, so it is tinted instead; SRC_IN replaces the icon's
        // color and keeps its shape.
        btnMore.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
