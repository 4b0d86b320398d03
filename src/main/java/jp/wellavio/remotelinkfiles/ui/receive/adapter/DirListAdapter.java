/*
 * Backs a RecyclerView with path names in which a trailing "/" marks a folder, and shows each
 * row's name without that slash. When showFile is on, folder rows get a folder icon at full
 * opacity, while file rows get an icon from their path and are dimmed. A row click passes the
 * shown name to the OnSelectNextDir callback, but only if a check in Utils passes, and only for
 * folders when showFile is on. updateDirList refills the backing list in place and redraws every
 * row.
 */
package jp.wellavio.remotelinkfiles.ui.receive.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.FileIconView;
import jp.wellavio.remotelinkfiles.utils.Utils;

public class DirListAdapter extends RecyclerView.Adapter<DirListAdapter.ViewHolder> {
    public static final String TAG = "DirListAdapter";

    /**
     * The list passed to the constructor is kept as is, not copied, so updateDirList also changes
     * the caller's list.
     */
    private final List<String> dirList;
    private final OnSelectNextDir mListener;
    private final boolean showFile;

    public interface OnSelectNextDir {
        void onSelect(String dirName);
    }

    public DirListAdapter(List<String> dirList, OnSelectNextDir listener) {
        this(dirList, listener, false);
    }

    public DirListAdapter(List<String> dirList, OnSelectNextDir listener, boolean showFile) {
        if (dirList != null) {
            this.dirList = dirList;
        } else {
            this.dirList = new ArrayList<>();
        }
        mListener = listener;
        this.showFile = showFile;
    }

    public void updateDirList(List<String> dirList) {
        if (dirList != null) {
            // The argument is copied before the clear because it may be the very list held here,
            // and clearing that first would leave nothing to add back.
            List<String> newList = new ArrayList<>(dirList);
            this.dirList.clear();
            this.dirList.addAll(newList);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_dir, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String dirName = dirList.get(position);
        // The raw entry is written first because the file branch reads it back from the TextView
        // as the icon path. The slash-stripped text only replaces it afterwards.
        holder.name.setText(dirList.get(position));
        if (showFile) {
            if (dirName.endsWith("/")) {
                holder.icon.setFolderIcon();
                // Drops the one trailing slash, so "docs/" is shown as "docs".
                dirName = dirName.substring(0, dirName.length() - 1);
                // Holders are recycled, so alpha must be reset here. Otherwise a folder row
                // reusing a dimmed file row would stay dimmed and could not be clicked.
                holder.itemView.setAlpha(1.0f);
            } else {
                holder.icon.setFileIconFromPath(holder, holder.name.getText().toString(), position);
                holder.itemView.setAlpha(0.3f);
            }
            holder.name.setText(dirName);
        } else {
            // Without showFile, the icon is left as inflated and only the trailing slash is
            // stripped.
            if (dirName.endsWith("/")) {
                dirName = dirName.substring(0, dirName.length() - 1);
            }
            holder.name.setText(dirName);
        }
    }

    @Override
    public int getItemCount() {
        return dirList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final FileIconView icon;
        public final TextView name;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            view.setOnClickListener(v -> {
                // Alpha is the only folder marker the click sees. With showFile on, file rows at
                // 0.3 are ignored, so changing either alpha value changes which rows can be
                // clicked.
                if (mListener != null && (!showFile || v.getAlpha() == 1.0f)) {
                    if (Utils.validateUniqueAction(TAG, 200L)) {
                        // The text is already stripped, so the callback receives "docs" rather
                        // than "docs/".
                        mListener.onSelect(name.getText().toString());
                    }
                }
            });
        }

    }
}
