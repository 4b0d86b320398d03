/*
 * Bottom-sheet menu of actions for one login account: edit, delete, notification, share, RemoteUI
 * and logout. newInstance puts a title and visibility flags into the arguments; onCreateDialog
 * copies them once into a ViewModel; setupDialog inflates the sheet, hides each entry whose flag
 * is false and listens on the rest. A click passes the view, the request code and the whole
 * arguments Bundle to the DialogListener found at attach time, then dismisses the sheet. Extra
 * values added with addArgumentParam reach the listener the same way, as params.
 */
package jp.wellavio.remotelinkfiles.ui.top.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.Serializable;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DialogListener;

public class LoginListMenuBottomDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private static final String TAG = LoginListMenuBottomDialogFragment.class.getSimpleName();
    /**
     * Argument keys; each boolean decides whether one optional entry is shown.
     */
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_CAN_SHARE = "KEY_CAN_SHARE";
    private static final String KEY_HAS_SESSION = "KEY_HAS_SESSION";
    private static final String KEY_HAS_REMOTE_UI = "KEY_HAS_REMOTE_UI";
    private static final String KEY_CAN_NOTIFY = "KEY_CAN_NOTIFY";


    private TextView tvTitle;

    private LinearLayout layoutEdit;


    private LinearLayout layoutDelete;

    private LinearLayout layoutRemoteUi;

    private LinearLayout layoutShare;

    private LinearLayout layoutLogout;

    private LinearLayout layoutNotify;


    /**
     * Set in onAttach. It is null after detach, or when no DialogListener host exists, and then a
     * click only dismisses the sheet.
     */
    private DialogListener mListener;

    /**
     * The ViewModel belongs to this fragment and keeps the title, flags and request code across
     * recreation.
     */
    private LoginListMenuBottomDialogViewModel viewModel;


    public static LoginListMenuBottomDialogFragment newInstance(String title, boolean canShare, boolean hasSession, boolean hasRemoteUi, boolean canNotify) {
        LoginListMenuBottomDialogFragment fragment = new LoginListMenuBottomDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_HAS_SESSION, hasSession);
        args.putBoolean(KEY_HAS_REMOTE_UI, hasRemoteUi);
        args.putBoolean(KEY_CAN_SHARE, canShare);
        args.putBoolean(KEY_CAN_NOTIFY, canNotify);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateDialog needs it.
        viewModel = new ViewModelProvider(this).get(LoginListMenuBottomDialogViewModel.class);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The target fragment comes first; without one, the activity is used if it implements
        // DialogListener.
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
        // Dropping the listener keeps clicks from calling into a host that is no longer attached.
        mListener = null;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Filled only on first creation, since after recreation the ViewModel already holds the
        // values. A missing flag defaults to true, so an entry shows unless it is turned off.
        if (savedInstanceState == null) {
            // This is the code given with setTargetFragment, and onClick reports it back.
            viewModel.setReqCode(getTargetRequestCode());
            if (getArguments() != null) {
                    viewModel.setTitle(getArguments().getString(KEY_TITLE,""));
                    viewModel.setCanShare(getArguments().getBoolean(KEY_CAN_SHARE,true));
                    viewModel.setHasSession(getArguments().getBoolean(KEY_HAS_SESSION,true));
                    viewModel.setHasRemoteUi(getArguments().getBoolean(KEY_HAS_REMOTE_UI,true));
                    viewModel.setHasNotify(getArguments().getBoolean(KEY_CAN_NOTIFY,true));
                }
        }
        return dialog;
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // setupDialog runs after onCreateDialog, so the ViewModel values read below are already
        // set.
        ViewGroup viewGroup = (ViewGroup) View.inflate(getContext(), R.layout.dialog_bottom_login_list_menu, null);
        dialog.setContentView(viewGroup);
        tvTitle = viewGroup.findViewById(R.id.sheet_title);
        layoutEdit = viewGroup.findViewById(R.id.sheet_layout_edit);
        layoutDelete = viewGroup.findViewById(R.id.sheet_layout_delete);
        layoutNotify = viewGroup.findViewById(R.id.sheet_layout_notification);
        layoutShare = viewGroup.findViewById(R.id.sheet_layout_share);
        layoutRemoteUi = viewGroup.findViewById(R.id.sheet_layout_remoteui);
        layoutLogout = viewGroup.findViewById(R.id.sheet_layout_logout);

        tvTitle.setText(viewModel.getTitle());

        // Edit and delete have no flag and are always shown.
        layoutEdit.setOnClickListener(this);
        layoutDelete.setOnClickListener(this);
        layoutNotify.setOnClickListener(this);

        // Each optional entry either gets the shared click listener or is hidden with GONE, so a
        // hidden entry cannot be chosen.
        if (viewModel.getCanShare()) {
            layoutShare.setOnClickListener(this);
        } else {
            layoutShare.setVisibility(View.GONE);
        }

        if (viewModel.getHasRemoteUi()) {
            layoutRemoteUi.setOnClickListener(this);
        } else {
            layoutRemoteUi.setVisibility(View.GONE);
        }

        if(viewModel.getHasSession()){
            layoutLogout.setOnClickListener(this);
        } else {
            layoutLogout.setVisibility(View.GONE);
        }

        if(viewModel.getHasNotify()){
            layoutNotify.setOnClickListener(this);
        } else {
            layoutNotify.setVisibility(View.GONE);
        }


        // レイアウトの変化を監視し、自動的にコンテンツのサイズを変更する
        viewGroup.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Content height after this layout pass, e.g. top 0 and bottom 480 give 480, which
            // becomes the peek height so the whole sheet shows.
            int height = bottom - top;

            // The parent is the bottom sheet container, present only once the content is attached;
            // the peek height is set only when it differs.
            if (viewGroup.getParent() != null) {
                BottomSheetBehavior mBottomSheetBehavior = BottomSheetBehavior.from((View) viewGroup.getParent());
                if (mBottomSheetBehavior.getPeekHeight() != height) {
                    mBottomSheetBehavior.setPeekHeight(height);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The result is always BUTTON_POSITIVE; the listener tells entries apart by the view's
            // id and gets the full arguments, including values from addArgumentParam.
            mListener.onDialogClicked(viewModel.getReqCode(), DialogInterface.BUTTON_POSITIVE, v, getArguments());
        }
        dismiss();
    }

    /**
     * アーギュメントパラメータ追加
     *
     * @param key   キー
     * @param param パラメータ
     */
    public void addArgumentParam(String key, Object param) {
        // Changes the existing arguments, so it needs newInstance to have run first and, as the
        // caller does, must be called before the sheet is shown.
        Bundle bundle = getArguments();
        // An Integer is also Serializable, so it is stored twice under one key; putInt runs last
        // and replaces it, so getInt reads it back.
        if (param instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) param);
        }
        if (param instanceof Integer) {
            bundle.putInt(key, (Integer) param);
        }
        setArguments(bundle);
    }
}
