/*
 * Lets the user add tags to or remove tags from a set of chosen files, create new tags and edit
 * existing ones, all inside a dialog. The path list comes from the arguments into
 * TagDialogViewModel. A job on the Realm handler thread drops directories, counts for each tag how
 * many files carry it, and hands the list to StoredTagListAdapter on the UI thread. Each tap posts
 * an add or remove job to the Realm handler and tracks it in the view model's queue counter.
 * Closing waits, polling every 500 ms, until the queue is empty, then reports the edit flag to the
 * dialog listener and finishes. Results from TagEditDialogFragment come back through
 * onDialogClicked and refresh the list.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation.tag;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.Consts;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.OnBackActionListener;
import jp.wellavio.remotelinkfiles.common.widget.BaseDialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.data.TagRealm;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class TagDialogFragment extends BaseDialogFragment implements DialogListener, StoredTagListAdapter.OnItemActionListener, View.OnClickListener{

    private static final int VIEW_ID = R.layout.dialog_tag_fragment;

    public static final String TAG = "TagDialogFragment";
    private static final String TAG_WAITING = TAG + "TAG_WAITING";

    private final static int REQCODE_ADD_TAG = 432;
    private final static int REQCODE_EDIT_TAG = 433;

    public final static String KEY_EDIT_FLAG = "KEY_EDIT_FLAG";
    private static final String KEY_SELECTED_ITEMS = "KEY_SELECTED_ITEMS";

    private ImageButton btnBack;
    private FloatingActionButton fab;
    private RecyclerView tagList;
    private ProgressBar progress;
    private ImageButton btnHelp;

    /**
     * The host activity, cast in onAttach and used by the help button.
     */
    TagFragmentListener listener;
    AppCompatDialog innerDlg;
    private final OnBackActionListener onBackActionListener = new OnBackActionListener();

    private TagDialogViewModel viewModel;
    List<TagRealm> storedTags = new ArrayList<>();

    public interface TagFragmentListener{
        void callTagDialogHelp(String anchor);
    }

    public static TagDialogFragment newInstance(ArrayList<String> paths){
        TagDialogFragment fragment = new TagDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SELECTED_ITEMS, paths);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@androidx.annotation.NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (TagFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(TagDialogViewModel.class);
    }

    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(VIEW_ID, container, false);
        // Runs only on first creation; after recreation the view model already holds the list,
        // with directories removed.
        if (savedInstanceState == null && getArguments() != null) {
            viewModel.setItemPathList((ArrayList<String>)getArguments().getSerializable(KEY_SELECTED_ITEMS));
        }

        btnBack = view.findViewById(R.id.btn_back);
        tagList = view.findViewById(R.id.stored_tag_list);
        fab = view.findViewById(R.id.fab);
        progress = view.findViewById(R.id.progress);
        btnHelp = view.findViewById(R.id.btn_help);

        btnBack.setOnClickListener(this);
        fab.setOnClickListener(this);
        btnHelp.setOnClickListener(this);

        // Realm work runs on the Realm handler thread, and every view change is posted back to the
        // UI thread.
        RealmUtils.getRealmHandler().post(() -> {
            RealmUtils.initTag();
            storedTags = RealmUtils.getTagListCopiedSortedByUpdated();
            // Removes directory paths from the view model's own list, so later add and remove jobs
            // see files only.
            Iterator<String> it = viewModel.getItemPathList().iterator();
            while (it.hasNext()) {
                String path = it.next();
                if (RealmUtils.getPath(path).realmGet$isDir()) {
                    it.remove();
                }
            }
            // If only directories were chosen, the dialog cancels itself and closes without
            // showing the list.
            if (viewModel.getItemPathList().isEmpty()) {
                Utils.runOnUiThread(() -> {
                    if (getDialogListener() != null) {
                        getDialogListener().onDialogCanceled(getRequestCode(), getArguments());
                    }
                    finish();
                });
            }else {
                // With files a, b and c and a tag on a and c, selected ends at 2. The adapter gets
                // 3 as the count to set when a row is tapped.
                for (TagRealm tag : storedTags) {
                    tag.selected = 0;
                    for (String path : viewModel.getItemPathList()) {
                        tag.selected = (tag.selected + (RealmUtils.fileHasTag(tag.realmGet$tag(), path) ? 1 : 0));
                    }
                }

                Utils.runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    tagList.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false));
                    tagList.setAdapter(new StoredTagListAdapter(storedTags, viewModel.getItemPathList().size(), this));
                });
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 36, back is handled through the OnBackInvokedDispatcher, registered here and
        // removed in onStop. Older versions use the key listener set in onCreateDialog.
        if (Build.VERSION.SDK_INT >= 36) {
            onBackActionListener.setOnBackListener(requireDialog().getOnBackInvokedDispatcher(), () -> {
                /* back から呼ばれたので、変更を保存させる */
                complete(true);
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= 36) {
            onBackActionListener.removeOnBackListener(requireDialog().getOnBackInvokedDispatcher());
        }
    }

    @androidx.annotation.NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        innerDlg = (AppCompatDialog) super.onCreateDialog(savedInstanceState);
        innerDlg.setContentView(VIEW_ID);
        innerDlg.setTitle(R.string.title_edit_tag);
        if (Build.VERSION.SDK_INT < 36) {
            innerDlg.setOnKeyListener((dialog, keyCode, event) -> {
                // Acts on key release only, so one back press calls complete once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    /* back から呼ばれたので、変更を保存させる */
                    complete(true);
                    return true;
                }
                return false;
            });
        }
        return innerDlg;
    }

    @Override
    public void onCancel(@androidx.annotation.NonNull DialogInterface dialog) {
        Timber.d("OnCancel");
        super.onCancel(dialog);
        // Cancelling goes through complete(false), which skips the wait for pending jobs but still
        // reports the edit flag as a positive click.
        complete(false);
    }

    /**
     * Returns true when it closes the dialog and false when it defers. With positive set and jobs
     * still queued, it shows a non-cancelable wait spinner and calls itself again after 500 ms,
     * repeating until the queue reaches 0.
     */
    private boolean complete(boolean positive) {
        if (positive && viewModel.getQueue() > 0) {
            DialogFragment.Builder builder = new DialogFragment.Builder(TagDialogFragment.this)
                    .requestCode(-1)
                    .tag(TAG_WAITING)
                    .message(R.string.pls_wait)
                    .progress(true).progressStyle(ProgressDialog.STYLE_SPINNER)
                    .cancelable(false).positive("").negative("");
            builder.showWithAllowStateLoss();
            Utils.postToUiThreadDelayed(() -> {
                complete(true);
            }, 500L);
            return false;
        }

        // Writes the edit flag into the fragment's own arguments bundle, which is then handed to
        // the listener. This needs arguments to be set, as newInstance does.
        Bundle args = getArguments();
        args.putBoolean(KEY_EDIT_FLAG, viewModel.getEditFlag());
        if (getDialogListener() != null) {
            getDialogListener().onDialogClicked(getRequestCode(), DialogInterface.BUTTON_POSITIVE, null, args);
        }
        finish();
        return true;
    }

    private void setTagInfo(String tag_target){
        // The job gets a copy of the path list, so it works on the list as it was at the moment of
        // the tap.
        List<String> pathList = new ArrayList<>();
        pathList.addAll(viewModel.getItemPathList());
        // The counter goes up before posting and comes down on the UI thread after the Realm work,
        // so complete treats the job as pending the whole time.
        viewModel.incrementQueue();
        RealmUtils.getRealmHandler().post(()->{
            RealmUtils.addTagForPathList(tag_target, pathList);
            Utils.runOnUiThread(viewModel::decrementQueue);
        });
        // The flag is set as soon as the job is queued, not when it finishes.
        viewModel.setEditFlag(true);
    }

    private void clearTagInfo(String tag_name) {
        List<String> pathList = new ArrayList<>();
        pathList.addAll(viewModel.getItemPathList());
        viewModel.incrementQueue();
        RealmUtils.getRealmHandler().post(() -> {
            RealmUtils.removeTag(tag_name, pathList);
            Utils.runOnUiThread(viewModel::decrementQueue);
        });
        viewModel.setEditFlag(true);
    }

    @Override
    public void onItemSelect(View item, TagRealm tag, int position) {
        // This runs before the adapter toggles the count, so selected is still the old value. If
        // any file carries the tag, the tag is removed from all files; if none does, it is added
        // to all.
        if(tag.selected>0){
            clearTagInfo(tag.realmGet$tag());
        }else{
            setTagInfo(tag.realmGet$tag());
        }
    }

    @Override
    public void onItemEdit(View item, TagRealm tag, int position) {
        // Returns early when Utils.validateUniqueAction refuses the call for TAG.
        if(!Utils.validateUniqueAction(TAG, 100L)) return;
        TagEditDialogFragment destination = TagEditDialogFragment.newInstance(tag.realmGet$tag(), tag.realmGet$color());
        destination.setTargetFragment(this, REQCODE_EDIT_TAG);
        destination.show(getFragmentManager(), TAG);
    }

    @Override
    public void onClick(View view) {
        int _id = view.getId();
        if (_id == R.id.btn_back) {
            complete(true);
        } else if (_id == R.id.btn_help) {
            listener.callTagDialogHelp(Consts.HELP_ANCHOR_TAG);
        } else if (_id == R.id.fab) {
            TagEditDialogFragment destination = TagEditDialogFragment.newInstance();
            destination.setTargetFragment(this, REQCODE_ADD_TAG);
            destination.show(getFragmentManager(), TAG);
        }
    }

    @Override
    public void onDialogClicked(int requestCode, int which, View view, Bundle args) {
        // Results come from TagEditDialogFragment through its target fragment and request code.
        if (
                (requestCode == REQCODE_ADD_TAG || requestCode == REQCODE_EDIT_TAG)
                        && which == DialogInterface.BUTTON_POSITIVE
        ) {
            //保存する
            if (args != null) {
                String tag_new_name = args.getString("KEY_TAG_NEW_NAME", "");
                String tag_name = args.getString("KEY_TAG_NAME", "");
                int tag_color = args.getInt("KEY_TAG_COLOR", -1);
                // A missing name or color (the -1 default) drops the result.
                if (tag_new_name.isEmpty() || tag_color == -1) return;
                // A new name that already exists falls through to the error dialog below. These
                // Realm calls run on the calling thread, not on the Realm handler.
                if (requestCode == REQCODE_ADD_TAG && !RealmUtils.hasTag(tag_new_name)) {
                    if (RealmUtils.createTag(tag_new_name, tag_color)) {
                        RealmUtils.addTagForPathList(tag_new_name, viewModel.getItemPathList());
                        updateStoredTagsList();
                        viewModel.setEditFlag(true);
                    }
                } else if (requestCode == REQCODE_EDIT_TAG) {
                    // The update takes the new name, the old name and the color. The list is
                    // refreshed only when the update reports success.
                    if (RealmUtils.updateTag(tag_new_name, tag_name, tag_color)) {
                        updateStoredTagsList();
                        viewModel.setEditFlag(true);
                    }
                } else {
                    Utils.errorDlg(getContext(), "", getString(R.string.err_already_exist, tag_new_name), TAG);
                }
            }
        } else if (requestCode == REQCODE_EDIT_TAG && which == DialogInterface.BUTTON_NEUTRAL) {
            // A neutral answer from the edit dialog also refreshes the list and marks an edit.
            updateStoredTagsList();
            viewModel.setEditFlag(true);
        }
    }

    @Override
    public void onDialogCanceled(int requestCode, Bundle args) {
    }

    /**
     * Re-reads the tags and recounts each one against the current path list, as the startup job
     * does, but on the calling thread. The adapter appends its own footer placeholder.
     */
    private void updateStoredTagsList() {
        storedTags = RealmUtils.getTagListCopiedSortedByUpdated();
        for (TagRealm tag : storedTags) {
            tag.selected = 0;
            for (String path : viewModel.getItemPathList()) {
                tag.selected = (tag.selected + (RealmUtils.fileHasTag(tag.realmGet$tag(), path) ? 1 : 0));
            }
        }
        if (tagList != null && tagList.getAdapter() instanceof StoredTagListAdapter) {
            ((StoredTagListAdapter) tagList.getAdapter())
                    .updateStoredTags(storedTags);
        }
    }

    @Override
    protected void finish() {
        // Closes the inner dialog and any wait spinner before the base finish runs.
        if(innerDlg != null && innerDlg.isShowing()){
            innerDlg.dismiss();
        }
        DialogFragment.dismissDialog(getFragmentManager(), TAG_WAITING, true);
        super.finish();
    }
}
