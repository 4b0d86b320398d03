/*
 * Shows a flat list of path strings as rows with a folder or file icon, the last path segment and
 * its parent directory. Callers append share names or directory entries through addPathList, which
 * builds the path strings, appends them to the shared list and posts an insert notification to the
 * UI thread. A path ending in "/" is treated as a directory everywhere, from building it to
 * binding it. clearPathList empties the list and posts a full refresh. Attaching to a RecyclerView
 * creates a scheduled thread pool, and detaching shuts it down and drops the listener.
 */
package jp.wellavio.remotelinkfiles.test;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import jp.wellavio.rapscommunicatelib.response.data.getdir.FileData;
import jp.wellavio.rapscommunicatelib.response.data.getdir.FilelistData;
import jp.wellavio.rapscommunicatelib.response.data.getsharelist.SharelistData;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DiskCache;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.OnOperateFileListener;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class FileListTestAdapter extends RecyclerView.Adapter<FileListTestAdapter.ItemViewHolder> {
    public static final String TAG = "FileListTestAdapter";
    private static final int MAX_CORE_POOL_SIZE = 4;
    private List<String> pathList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ScheduledExecutorService executor;
    protected DiskCache cache = new DiskCache();
    protected int bindDelay = 0;
    protected OnOperateFileListener listener;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        final int cpu = Runtime.getRuntime().availableProcessors();
        Timber.d("cpu core : %d.", cpu);
        // The pool size is the CPU count capped at MAX_CORE_POOL_SIZE: 8 cores give 4 threads, and
        // 2 cores give 2.
        executor = Executors.newScheduledThreadPool((cpu > MAX_CORE_POOL_SIZE) ? MAX_CORE_POOL_SIZE : cpu);
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
        this.listener = null;
        executor.shutdown();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Each share becomes "/name/", so it binds as a folder. The new paths are returned so the
     * caller can queue them for listing. An empty share list still posts an insert of zero rows.
     */
    public List<String> addPathList(final List<SharelistData> shares) {
        List<String> pathList = new ArrayList<>();
            for (SharelistData sharelistData : shares) {
                pathList.add("/" + sharelistData.name + "/");
            }
        _addPathList(pathList);
        return pathList;
    }

    /**
     * The name is appended directly, so path must already end with "/". For example, "/docs/" with
     * file "a.txt" gives "/docs/a.txt", and with directory "img" gives "/docs/img/".
     */
    public List<String> addPathList(final String path, final FilelistData filelistData) {
        List<String> pathList = new ArrayList<>();
            for (FileData fileData : filelistData.file) {
                pathList.add(path + fileData.name + (fileData.isdir ? "/" : ""));
            }
        _addPathList(pathList);
        return pathList;
    }

    /**
     * The notification is always posted, even when the list was already empty, so the view is
     * refreshed either way.
     */
    public void clearPathList() {
        if (pathList != null && !pathList.isEmpty()) {
            pathList.clear();
        }
        Utils.runOnUiThread(() -> FileListTestAdapter.this.notifyDataSetChanged());
    }

    private void _addPathList(List<String> list) {
        if (list == null) {
            return;
        }
        // The old size is taken before addAll so the inserted range starts at the old end: 3 rows
        // plus 2 new ones notifies an insert at 3 of 2 items.
        final int beforeSize = getItemCount();
        pathList.addAll(list);
        Utils.runOnUiThread(() -> notifyItemRangeInserted(beforeSize, list.size()));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_test, parent, false);
        return new ItemViewHolder(view, this.listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The tag stores the path a row last showed, so a recycled row that already shows the same
        // path is not rebound.
        View itemView = holder.itemView;
        // スクロール等による再描画の場合は処理をしない
        if (itemView.getTag() != null && itemView.getTag().equals(pathList.get(position))) {
            return;
        }
        // 表示中のパスをタグとしてセット
        itemView.setTag(pathList.get(position));

        // For example, "/share/docs/" becomes "/share/docs", showing name "docs" and dir "/share".
        // A share row "/share/" shows name "share" and an empty dir, because lastIndexOf("/") is
        // 0.
        String path = pathList.get(position);
        boolean isDir = path.endsWith("/");
        if (isDir) {    // 末尾のスラッシュを除去
            path = path.substring(0, path.length() - 1);
        }
        holder.icon.setImageResource(isDir ? R.drawable.ic_folder : R.drawable.ic_file);

        // ファイル名のセット
        holder.name.setText(path.substring(path.lastIndexOf("/") + 1));// ファイル名のみ

        // ディレクトリ名をセット
        holder.dir.setText(path.substring(0, path.lastIndexOf("/")));
    }

    @Override
    public int getItemCount() {
        return pathList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so the view type is always 0.
        return 0;
    }

    /**
     * Holds the icon, name and dir views, looked up once for each inflated row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;    // アイコン表示
        public final TextView name; // ファイル名
        public final TextView dir; // ディレクトリ名

        public ItemViewHolder(View view, OnOperateFileListener listener) {
            super(view);
            this.icon = view.findViewById(R.id.icon);
            this.name = view.findViewById(R.id.name);
            this.dir = view.findViewById(R.id.dir);
        }
    }
}
