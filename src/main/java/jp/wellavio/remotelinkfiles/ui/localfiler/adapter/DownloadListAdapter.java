/*
 * Holds a sorted copy of one folder's files for a RecyclerView and reports row taps and menu taps
 * through OnSelectListener. updateDirList() drops hidden names according to the preference, splits
 * folders from files and sorts each part by name. It tells the listener when a non-null list ends
 * up empty. Folder rows show the folder icon and modified date; file rows show an icon, the size
 * and the date. Each ViewHolder keeps the file it was last bound to, so its click handlers report
 * that file.
 */
package jp.wellavio.remotelinkfiles.ui.localfiler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.NaturalOrderComparator;
import jp.wellavio.remotelinkfiles.common.widget.FileIconView;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;

/**
 * Rows of one local folder: folders first, then files, each in natural name order. A row tap
 * selects the file, its menu button asks for the operations sheet.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.ViewHolder> {
    public static final String TAG = "DownloadListAdapter";

    public interface OnSelectListener {
        void onSelect(File file);

        void onOperation(File file);

        /**
         * The folder has nothing to show.
         */
        void onEmpty();
    }

    private final Context context;
    /**
     * Folders come first, then files. The list is refilled on each updateDirList() and never
     * handed out to callers.
     */
    private final List<File> fileList = new ArrayList<>();
    private final OnSelectListener mListener;

    public DownloadListAdapter(Context context, ArrayList<File> fileList, OnSelectListener listener) {
        this.context = context;
        // The listener is set before the first update, so an empty first list can already be
        // reported during construction.
        mListener = listener;
        updateDirList(fileList);
    }

    /**
     * The list is copied (callers keep changing their own). Names starting with "." are left out
     * unless hidden files are shown. null clears the rows.
     */
    @SuppressWarnings("unchecked")
    public void updateDirList(List<File> files) {
        List<File> dirs = new ArrayList<>();
        List<File> others = new ArrayList<>();
        if (files != null) {
            // Read once per update, so a change of the setting shows on the next update.
            boolean showHidden = PrefUtils.loadShowHiddenFiles();
            for (File file : files) {
                if (!showHidden && file.getName().startsWith(".")) {
                    continue;
                }
                (file.isDirectory() ? dirs : others).add(file);
            }
        }
        NaturalOrderComparator<String> names = new NaturalOrderComparator<>(false);
        // Only names are compared, so folders and files are sorted separately and then joined
        // rather than mixed.
        Comparator<File> byName = (a, b) -> names.compare(a.getName(), b.getName());
        dirs.sort(byName);
        others.sort(byName);
        fileList.clear();
        fileList.addAll(dirs);
        fileList.addAll(others);
        // Refreshes every row, since the whole contents can change at once.
        notifyDataSetChanged();
        // Only a real but empty result counts: null just clears the rows, while a folder whose
        // entries are all hidden also reports empty.
        if (files != null && fileList.isEmpty() && mListener != null) {
            mListener.onEmpty();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_download, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        File file = fileList.get(position);
        holder.file = file;
        holder.name.setText(file.getName());
        // A new formatter on each bind, in the default locale, with a medium date and a short
        // time.
        String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(file.lastModified()));
        if (file.isDirectory()) {
            holder.icon.setFolderIcon();
            holder.detail.setText(date);
        } else {
            holder.icon.setFileIconFromPath(holder, file.getName(), position);
            // Example detail for a file: the size text, two spaces, then the date. Folders show
            // only the date.
            holder.detail.setText(FileUtils.getFileSizeText(file.length()) + "  " + date);
        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FileIconView icon;
        public final TextView name;
        public final TextView detail;
        public final ImageView menu;
        /**
         * Set again on each bind. The click handlers read it at click time, so a recycled holder
         * reports the file it now shows.
         */
        File file;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            detail = view.findViewById(R.id.detail);
            menu = view.findViewById(R.id.menu);
            view.setOnClickListener(v -> {
                // Ignores clicks that come before the first bind or when there is no listener.
                if (mListener != null && file != null) {
                    mListener.onSelect(file);
                }
            });
            menu.setOnClickListener(v -> {
                if (mListener != null && file != null) {
                    mListener.onOperation(file);
                }
            });
        }
    }
}
