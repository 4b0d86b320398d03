/*
 * Shows a dialog with details about one file, either a local file or a remote entry stored in
 * Realm. newInstance packs the layout id, path and local flag into the fragment arguments.
 * onCreateView copies them into a ViewModel once and then reads only from the ViewModel. It fills
 * the title and a vertical RecyclerView through FileInfoAdapter. The OK button and dialog
 * cancellation forward to the listener supplied by BaseDialogFragment.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.adapter.FileInfoAdapter;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;

import me.kaede.tagview.TagView;

public class FileInfoDialogFragment extends BaseDialogFragment {
    public static final String TAG = FileInfoDialogFragment.class.getSimpleName();

    private static final String KEY_LAYOUT_ID = "KEY_LAYOUT_ID";
    private static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    private static final String KEY_IS_LOCAL = "KEY_IS_LOCAL";

    private FileInfoDialogViewModel viewModel;

    /**
     * The layout id travels in the arguments so that onCreateView and onCreateDialog inflate the
     * same layout. Both fall back to dialog_input when the key is absent.
     */
    public static FileInfoDialogFragment newInstance(String filePath, boolean isLocal) {
        FileInfoDialogFragment fragment = new FileInfoDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_LAYOUT_ID, R.layout.dialog_file_info);
        b.putString(KEY_FILE_PATH, filePath);
        b.putBoolean(KEY_IS_LOCAL, isLocal);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment, so path, flag and layout id survive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(FileInfoDialogViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are copied only on first creation. After recreation, savedInstanceState is
        // non-null and the retained ViewModel already holds the values.
        if (savedInstanceState == null && getArguments() != null) {
            viewModel.setViewId(getArguments().getInt(KEY_LAYOUT_ID, R.layout.dialog_input));
            viewModel.setPath(getArguments().getString(KEY_FILE_PATH, null));
            viewModel.setLocal(getArguments().getBoolean(KEY_IS_LOCAL, false));
        }

        View view = inflater.inflate(viewModel.getViewId(), container, false);
        TextView title = view.findViewById(R.id.title);
        TagView tagView = view.findViewById(R.id.tags);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);

        TextView btnOk = view.findViewById(R.id.btn_ok);
        // The listener receives the inflated root view and the original arguments, so it can read
        // back any state from the dialog. The dialog is closed whether or not a listener is set.
        btnOk.setOnClickListener((v) -> {
            if (getDialogListener() != null) {
                getDialogListener().onDialogClicked(getRequestCode(), Dialog.BUTTON_POSITIVE,
                        view, getArguments());
            }
            finish();
        });

        // A local path is wrapped in a File and its name becomes the title. A remote path is
        // looked up as a copied PathRealm record, and the tag view is hidden for it.
        if (viewModel.isLocal()) {
            File file = new File(viewModel.getPath());
            title.setText(file.getName());
            recyclerView.setLayoutManager(new LinearLayoutManager(
                    getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new FileInfoAdapter(file));
        } else {
            PathRealm pathRealm = RealmUtils.getPathCopied(viewModel.getPath());

            title.setText(pathRealm.realmGet$name());
            recyclerView.setLayoutManager(new LinearLayoutManager(
                    getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new FileInfoAdapter(pathRealm));
            tagView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(getArguments().getInt(KEY_LAYOUT_ID, R.layout.dialog_input));
        dialog.setTitle("");
        // Only cancellation (back press or tapping outside) is reported here. Closing through OK
        // goes through the button handler instead.
        dialog.setOnCancelListener(dialogInterface -> {
            if (getDialogListener() != null) {
                getDialogListener().onDialogCanceled(getRequestCode(), getArguments());
            }
        });
        return dialog;
    }
}
