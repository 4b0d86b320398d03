/*
 * Lists play list audio rows in a RecyclerView and marks the row that the music service reports as
 * current with a buffering, playing or paused icon. Binding starts two background jobs. On
 * singleExecutor, a file lacking media info gets a URL and its MediaMetadataCompat through
 * RapsObservable, the metadata is written to Realm on the Realm handler, and
 * notifyItemMetaDataLoaded then swaps in a fresh copy. On executor, the text fields are posted to
 * the UI thread. As in the tile adapter, the row's tag holds its bound position so stale jobs
 * stop. The service comes from the ServiceHolder, and a null holder or service gives plain jacket
 * icons.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.adapter;

import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.widget.FileIconView;
import jp.wellavio.remotelinkfiles.service.IMusicService;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.ServiceHolder;
import jp.wellavio.remotelinkfiles.utils.DisplayUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.TimeUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class PlayListAdapter extends BaseFileListAdapter<RecyclerView.ViewHolder> {
    public static final String TAG = "PlayListAdapter";
    /**
     * Receives row clicks; the base adapter's listener is left null.
     */
    private OnClickPlayList mListener;
    private ServiceHolder mServiceHolder;

    public PlayListAdapter(String path, List<PathRealm> files, OnClickPlayList listener, ServiceHolder serviceHolder) {
        super(path, files, null);
        this.mListener = listener;
        this.mServiceHolder = serviceHolder;
    }

    @Override
    public void updateFileList(List<PathRealm> files) {
        // The list is replaced at once, while the refresh is posted to the UI thread.
        fileList = files;
        Utils.runOnUiThread(this::notifyDataSetChanged);
        checkRequest();
    }

    public void notifyCurrentPlayingItem() {
        IMusicService ms = getService();
        if (ms == null) {
            return;
        }
        // Only the first row whose path matches the current file is refreshed. A null current path
        // throws on equals and is caught and logged like a RemoteException.
        try {
            String currentFile = ms.getCurrentFilePath();
            for (int i = 0; i < fileList.size(); i++) {
                if (currentFile.equals(fileList.get(i).getPath())) {
                    notifyItemChanged(i);
                    return;
                }
            }
        } catch (RemoteException | NullPointerException e) {
            Timber.w(e);
        }
    }

    public void scrollToCurrent(boolean smooth) {
        IMusicService ms = getService();
        if (ms == null) {
            return;
        }
        try {
            String currentFile = ms.getCurrentFilePath();
            // Same search as notifyCurrentPlayingItem. With no matching row nothing scrolls, and a
            // null recyclerView or current path ends in the caught NullPointerException.
            for (int i = 0; i < fileList.size(); i++) {
                if (currentFile.equals(fileList.get(i).getPath())) {
                    if (smooth) {
                        recyclerView.smoothScrollToPosition(i);
                    } else {
                        recyclerView.scrollToPosition(i);
                    }
                    return;
                }
            }
        } catch (RemoteException | NullPointerException e) {
            Timber.w(e);
        }
    }

    /**
     * The index is taken after the 500 ms delay, because the list may have been replaced or
     * reordered meanwhile. indexOf gives -1 when the file is absent, and then nothing happens. The
     * row is replaced by a fresh Realm copy only when that copy has media.
     */
    public void notifyItemMetaDataLoaded(PathRealm file) {
        if (file == null) return;
        Utils.postToUiThreadDelayed(() -> {
            int idx = fileList.indexOf(file);
            if (idx >= 0 && fileList.size() > idx) {
                PathRealm updated = RealmUtils.getPathCopied(file.getPath());
                if (updated != null && updated.realmGet$media() != null) {
                    fileList.set(idx, updated);
                    notifyItemChanged(idx);
                }
            }
        }, 500);
    }

    public interface OnClickPlayList {
        void onClick(int pos, PathRealm file);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public PathRealm file;
        public final FileIconView icon;
        public final TextView name;
        public final TextView artist;
        public final TextView album;
        public final TextView duration;

        public ItemViewHolder(View view, PlayListAdapter.OnClickPlayList listener) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            artist = view.findViewById(R.id.artist);
            album = view.findViewById(R.id.album);
            duration = view.findViewById(R.id.duration);
            // The position is read at click time, so it reflects moves since binding.
            view.setOnClickListener(view1 -> {
                if (listener != null) {
                    listener.onClick(getAdapterPosition(), file);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    @Override
    public int getItemHolderCount() {
        return getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same playlist row layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_playlist, parent, false);
        return new PlayListAdapter.ItemViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= getItemCount() || holder == null || fileList == null) {
            return;
        }
        // onCreateViewHolder only builds ItemViewHolder, so for this adapter's own holders only
        // the last branch is taken.
        if (holder instanceof SectionViewHolder) {
            holder.itemView.setTag(position);
            ((SectionViewHolder) holder).section.setText(fileList.get(position).realmGet$name());
        } else if (!(holder instanceof FooterViewHolder)) {
            onBindItemViewHolder((ItemViewHolder) holder, position);
        }
    }

    private IMusicService getService() {
        return mServiceHolder != null ? mServiceHolder.getService() : null;
    }

    public void onBindItemViewHolder(ItemViewHolder holder, int position) {
        View itemView = holder.itemView;
        if (fileList == null || fileList.get(position) == null) return;
        boolean sameFile = fileList.get(position).equals(holder.file);
        holder.file = fileList.get(position);
        IMusicService ms = getService();
        if (ms != null) {
            try {
                String file = ms.getCurrentFilePath();
                // Rows that are not current show their jacket bitmap sized to the row height, or
                // null without media. The current row shows buffering, playing or paused state
                // instead.
                if (StringUtils.nullOrBlank(file) || !file.equals(holder.file.getPath())) {
                    holder.icon.setJacketIcon(
                            holder.file.realmGet$media() == null ? null : holder.file.realmGet$media().getJacketBitmap(itemView.getHeight()));
                } else {
                    if (ms.isBuffering()) {
                        holder.icon.setMusicProgress();
                    } else if (ms.isPlaying()) {
                        holder.icon.setMusicPlaying();
                    } else {
                        holder.icon.setMusicPause();
                    }
                }
            } catch (RemoteException e) {
                holder.icon.setJacketIcon(
                        holder.file.realmGet$media() != null ? holder.file.realmGet$media().getJacketBitmap(itemView.getHeight()) : null);
                Timber.w(e);
            }
        } else {
            holder.icon.setJacketIcon(
                    holder.file.realmGet$media() != null ? holder.file.realmGet$media().getJacketBitmap(itemView.getHeight()) : null);
        }

        // The icon above is refreshed on every bind, but the text reloads only when the position
        // or file changed, so notifyCurrentPlayingItem only refreshes the icon.
        if (itemView.getTag() != null && ((int) itemView.getTag()) == position && sameFile) {
            return;
        }
        itemView.setTag(position);
        // Text stays hidden until a background job fills it.
        holder.name.setVisibility(View.GONE);
        holder.artist.setVisibility(View.GONE);
        holder.album.setVisibility(View.GONE);
        holder.duration.setVisibility(View.GONE);

        singleExecutor.execute(() -> {
            if ((int) itemView.getTag() != position) return;
            if (holder.file.realmGet$media() == null) {
                try {
                    // RapsObservable.sync blocks this singleExecutor thread until the URL arrives,
                    // and again for the metadata below.
                    String url = RapsObservable.sync(RapsObservable.getUrl(request, StateUtils.getSession(), holder.file.getPath(), 30));
                    if ((int) itemView.getTag() != position) return;
                    PathRealm file = holder.file;
                    MediaMetadataCompat mm = RapsObservable.sync(Utils.getMediaMetaDataObservable(url, file.getPath()), AndroidSchedulers.mainThread());
                    if (mm != null) {
                        // The write runs on the Realm handler, then the UI thread is asked to
                        // reload the row.
                        RealmUtils.getRealmHandler().post(() -> {
                            RealmUtils.insertOrUpdateMediaInfo(mm, file.getPath());
                            Utils.runOnUiThread(() -> notifyItemMetaDataLoaded(file));
                        });
                    }
                } catch (Exception e) {
                    Timber.w(e);
                }
            }
        });
        // Runs alongside the metadata fetch. A file still without media shows just its name here,
        // and the later rebind from notifyItemMetaDataLoaded fills the other fields.
        executor.execute(() -> {
            if ((int) itemView.getTag() != position) return;

            if (holder.file != null && holder.file.realmGet$media() != null) {
                Utils.runOnUiThread(() -> {
                    if ((int) itemView.getTag() != position) return;
                    // The file name is shown instead of the title when the title is blank or fails
                    // StringUtils.checkStringCode; artist and album are blanked in the same cases.
                    if (StringUtils.nullOrBlank(holder.file.realmGet$media().realmGet$title())
                            || !StringUtils.checkStringCode(holder.file.realmGet$media().realmGet$title())) {
                        DisplayUtils.setAdjustTextSize(holder.file.realmGet$name(), holder.name);
                    } else {
                        DisplayUtils.setAdjustTextSize(holder.file.realmGet$media().realmGet$title(), holder.name);
                    }
                    if (StringUtils.nullOrBlank(holder.file.realmGet$media().realmGet$artist())
                            || !StringUtils.checkStringCode(holder.file.realmGet$media().realmGet$artist())) {
                        holder.artist.setText("");
                    } else {
                        DisplayUtils.setAdjustSubTextSize(holder.file.realmGet$media().realmGet$artist(), holder.artist);
                    }
                    if (StringUtils.nullOrBlank(holder.file.realmGet$media().realmGet$album())
                            || !StringUtils.checkStringCode(holder.file.realmGet$media().realmGet$album())) {
                        holder.album.setText("");
                    } else {
                        DisplayUtils.setAdjustSubTextSize(holder.file.realmGet$media().realmGet$album(), holder.album);
                    }
                    // A missing duration shows as empty text.
                    if (holder.file.realmGet$media().realmGet$duration() != null) {
                        holder.duration.setText(TimeUtils.tohhmmss(holder.file.realmGet$media().realmGet$duration()));
                    } else {
                        holder.duration.setText("");
                    }
                    holder.name.setVisibility(View.VISIBLE);
                    holder.artist.setVisibility(View.VISIBLE);
                    holder.album.setVisibility(View.VISIBLE);
                    holder.duration.setVisibility(View.VISIBLE);
                });
            } else {
                Utils.runOnUiThread(() -> {
                    if ((int) itemView.getTag() != position) return;
                    DisplayUtils.setAdjustTextSize(holder.file.realmGet$name(), holder.name);
                    holder.name.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one view type.
        return 0;
    }
}
