/*
 * Shows a RecyclerView list of copied entries. Each incoming path string is resolved to a
 * PathRealm through RealmUtils.getPath, and each row shows the entry's name with either a folder
 * icon or a file icon. The constructor fills the list once, while updateCopiedList clears it,
 * resolves the new paths and redraws the whole list.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;

import timber.log.Timber;

public class CopiedListAdapter extends RecyclerView.Adapter<CopiedListAdapter.ViewHolder> {

    /**
     * Holds the resolved entries in the same order as the given paths, and backs both getItemCount
     * and onBindViewHolder.
     */
    private ArrayList<PathRealm> copiedList = new ArrayList<>();

    public CopiedListAdapter(ArrayList<String> copiedPathList) {
        _updateCopiedList(copiedPathList);
    }

    public void updateCopiedList(ArrayList<String> copiedPathList) {
        // Cleared first because _updateCopiedList only appends; without this the old entries would
        // stay ahead of the new ones.
        copiedList.clear();
        _updateCopiedList(copiedPathList);
        notifyDataSetChanged();
    }

    private void _updateCopiedList(ArrayList<String> copiedPathList) {
        if (copiedPathList != null) {
            for (String pathString : copiedPathList) {
                // Paths that resolve to null are dropped, so the row count can be smaller than the
                // number of paths given; a null list gives no rows.
                PathRealm pathRealm = RealmUtils.getPath(pathString);
                if (pathRealm != null) {
                    copiedList.add(pathRealm);
                }
            }
        }
        Timber.d("copied size:" + copiedList.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_item_copied, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PathRealm pathRealm = copiedList.get(position);
        holder.name.setText(pathRealm.realmGet$name());
        // Exactly one of the two icons is visible: the folder icon for directories, the file icon
        // otherwise.
        holder.folder.setVisibility(pathRealm.realmGet$isDir() ? View.VISIBLE : View.GONE);
        holder.file.setVisibility(pathRealm.realmGet$isDir() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return copiedList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView folder;
        public final ImageView file;
        public final TextView name;

        public ViewHolder(View view) {
            super(view);
            folder = view.findViewById(R.id.folder);
            file = view.findViewById(R.id.file);
            name = view.findViewById(R.id.name);
        }
    }
}
