/*
 * Binds a list of PathRealm entries into four kinds of rows: a footer at the last position,
 * section headers, tile rows at the top for genicFolderList, and file item rows. Item rows set
 * their text at once. Icons, dates, sizes, tags and thumbnails are then loaded on executors after
 * a delay derived from bindDelay. Each asynchronous step checks that the row view's tag still
 * equals the bound position, and drops its result if the row has since been rebound. Selection
 * state is written to StateUtils and mirrored into PathRealm.selected and the row views. A pending
 * thumbnail request or subscription is kept in the icon's tag so that rebinding or recycling the
 * row can cancel it.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.widget.FileIconView;
import jp.wellavio.remotelinkfiles.common.widget.FlipImageSwitch;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.data.TagRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.OnOperateFileListener;
import jp.wellavio.remotelinkfiles.utils.DisplayUtils;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.TimeUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import timber.log.Timber;

public class FileListAdapter extends BaseFileListAdapter<RecyclerView.ViewHolder>
    implements SectionIndexer {

    public static final String TAG = "FileListAdapter";
    /**
     * Passed to setFileIconFromPath on every item bind; only the constructor and updateFileList
     * change it.
     */
    private boolean isMusicMode;

    public FileListAdapter(String uri, List<PathRealm> files,
                           OnOperateFileListener listener,
                           boolean isMusicMode) {
        super(uri, files, listener);
        this.isMusicMode = isMusicMode;
    }

    public void updateFileList(List<PathRealm> files, boolean isMusicMode) {
        // Assigned before the base class takes the new list, so that binds which follow the update
        // already see the new mode.
        this.isMusicMode = isMusicMode;
        super.updateFileList(files);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == BaseFileListAdapter.VIEWTYPE_ITEM) {
            final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_file_with_tag, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            // In copy or move mode the operation button does nothing. In edit mode it toggles the
            // path in StateUtils. Outside edit mode it always calls selectItem, yet it still flips
            // the selected flag below. The flag is then mirrored to both check views and to the
            // row's selected state.
            holder.operation.setOnClickListener(view1 -> {
                if (StateUtils.isCopyOrMoveMode()) return;
                if (StateUtils.isEditMode()) {
                    if (holder.file.selected) {
                        StateUtils.unselectItem(holder.file.getPath());
                    } else {
                        StateUtils.selectItem(holder.file.getPath());
                    }
                } else {
                    StateUtils.selectItem(holder.file.getPath());
                }
                holder.file.selected = !holder.file.selected;
                holder.check.setChecked(holder.file.selected);
                holder.genicCheck.setChecked(holder.file.selected);
                holder.itemView.setSelected(holder.file.selected);
                if (listener != null) listener.onItemOperation(holder.getAdapterPosition(), holder.file);
                selectTaggedFile(holder.file);
            });
            // Only edit mode toggles selection here; notifySectionChanged refreshes that file's
            // section header so the header's check can follow. onItemClick fires in every mode.
            holder.itemView.setOnClickListener(view12 -> {
                if (StateUtils.isEditMode()) {
                    if (holder.file.selected) {
                        StateUtils.unselectItem(holder.file.getPath());
                    } else {
                        StateUtils.selectItem(holder.file.getPath());
                    }
                    holder.file.selected = !holder.file.selected;
                    holder.check.setChecked(holder.file.selected);
                    holder.genicCheck.setChecked(holder.file.selected);
                    holder.itemView.setSelected(holder.file.selected);
                    notifySectionChanged(holder.file.sectionIndex);
                    selectTaggedFile(holder.file);
                }
                if (listener != null) listener.onItemClick(holder.getAdapterPosition(), holder.file);
            });
            // Returns false in edit mode, so the long click is not consumed. In copy or move mode
            // it returns true with no action. Otherwise it selects the item and reports
            // onItemLongClick.
            holder.itemView.setOnLongClickListener(view13 -> {
                if (StateUtils.isEditMode() || StateUtils.isCopyOrMoveMode()) {
                    return !StateUtils.isEditMode();
                } else {
                    StateUtils.selectItem(holder.file.getPath());
                    holder.file.selected = !holder.file.selected;
                    holder.check.setChecked(holder.file.selected);
                    holder.genicCheck.setChecked(holder.file.selected);
                    holder.itemView.setSelected(holder.file.selected);
                    if (listener != null) listener.onItemLongClick(holder.getAdapterPosition(), holder.file);
                    selectTaggedFile(holder.file);
                    return true;
                }
            });
            return holder;
        } else if (viewType == BaseFileListAdapter.VIEWTYPE_GENIC_FOLDER) {
            final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_genic_tile, parent, false);
            // The tile row reports a position back, and this callback refreshes the section at
            // that position.
            GenicFolderViewHolder holder = new GenicFolderViewHolder(view, listener, position -> {
                notifySectionChanged(position);
            });
            holder.genicFolder.init(mGenicFolderColumns, mGenicFolderRows);
            return holder;
        } else if (viewType == BaseFileListAdapter.VIEWTYPE_SECTION) {
            final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_section, parent, false);
            // Checking a section header selects or unselects the whole section through
            // selectSection.
            SectionViewHolder holder = new SectionViewHolder(view, listener, (section, isChecked) -> {
                selectSection(section, isChecked);
            });
            return holder;
        } else {
            // Any other view type, which getItemViewType returns only for the last position, gets
            // the footer layout.
            final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_footer, parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder (@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no binding.
        if (holder instanceof ItemViewHolder) {
            onBindItemViewHolder((ItemViewHolder) holder, position);
        } else if (holder instanceof SectionViewHolder) {
            onBindSectionViewHolder((SectionViewHolder) holder, position);
        } else if (holder instanceof GenicFolderViewHolder) {
            onBindGenicFolderViewHolder((GenicFolderViewHolder) holder, position);
        }
    }

    private void onBindSectionViewHolder (@NonNull SectionViewHolder holder, int position) {
        final View itemView = holder.itemView;
        holder.section.setText(fileList.get(position).realmGet$name());
        // The section check is shown only in edit mode. The second argument of setChecked is true
        // only when this view was last bound to the same position, i.e. a rebind in place; the tag
        // is updated afterwards for the next bind.
        holder.check.setVisibility(StateUtils.isEditMode() ? View.VISIBLE : View.GONE);
        holder.check.setChecked(isSectionSelected(fileList.get(position).realmGet$name()),
            itemView.getTag() != null ? ((int) itemView.getTag()) == position : false);
        itemView.setTag(position);
    }

    private void onBindItemViewHolder(@NonNull ItemViewHolder holder, int position) {
        int delay = bindDelay;
        // Floors the delay at 200 ms. For example, a bindDelay of 50 becomes 200, so the details
        // task runs after 50 ms (delay >> 2) and the image task after 200 ms.
        if (delay < 200) delay = 200;
        final View itemView = holder.itemView;
        boolean sameFile = fileList.get(position).equals(holder.file);
        // True when the view now shows a different file, or the same non-directory file of
        // extension kind 1 or 4 whose icon is not yet a thumbnail, so the thumbnail load must be
        // retried.
        boolean refreshIcon =
            !sameFile ||
                (!holder.file.realmGet$isDir() &&
                    (FileUtils.isSpecifiedExt(holder.file.realmGet$name(), 1) ||
                        FileUtils.isSpecifiedExt(holder.file.realmGet$name(), 4)) &&
                    !holder.icon.isThumbnail());
        holder.file = fileList.get(position);
        // Selection and edit-mode visibility are refreshed on every bind, before the early return,
        // so a mode switch still shows on rows that skip the rest.
        itemView.setSelected(holder.file.selected);
        holder.operation.setVisibility(StateUtils.isEditMode() ? View.INVISIBLE : View.VISIBLE);
        holder.check.setVisibility(StateUtils.isEditMode() ? View.VISIBLE : View.INVISIBLE);
        holder.check.setChecked(holder.file.selected);
        // The view's tag holds the last bound position. The same position with nothing to refresh
        // means the text and icon already shown are current.
        if (itemView.getTag() != null && ((int) itemView.getTag()) == position && !refreshIcon) {
            return;
        }
        itemView.setTag(position);
        // False only for the same file when the icon needs refreshing; in that case the current
        // name and details stay visible while the thumbnail reloads. Otherwise details are hidden
        // (GONE for directories, INVISIBLE for files) until the scheduled task fills them in.
        if (!sameFile || !refreshIcon) {
            holder.name.setText(holder.file.realmGet$name());
            holder.date.setVisibility(holder.file.realmGet$isDir() ? View.GONE : View.INVISIBLE);
            holder.size.setVisibility(holder.file.realmGet$isDir() ? View.GONE : View.INVISIBLE);
            holder.icon.setVisibility(View.INVISIBLE);
            holder.tags.setVisibility(View.GONE);
        }
        DisplayUtils.setAdjustTextSize(holder.file.realmGet$name(), holder.name);
        // Cancels the work left by the previous bind: either the subscription stored at the end of
        // the image fetch, or a request tag that the fetch's filter stored for request.cancel.
        if (holder.icon.getTag() instanceof Disposable) {
            Disposable disposable = (Disposable) holder.icon.getTag();
            disposable.dispose();
        } else if (holder.icon.getTag() != null && request != null) {
            request.cancel(holder.icon.getTag());
        }
        // a bind delay of 10000 skips loading icons and details
        if (delay == 10000) return;
        // The details task runs after a quarter of the delay. It hops to the UI thread and gives
        // up if the row has been rebound to another position.
        executor.schedule(() -> {
            Utils.postToUiThread(() -> {
                if (((int) itemView.getTag()) != position) return;
                if (holder.file.realmGet$isDir()) {
                    holder.icon.setFolderIcon();
                } else if (!holder.icon.isThumbnail()) {
                    holder.icon.setFileIconFromPath(holder, holder.file.realmGet$name(), position,
                        isMusicMode);
                }
                holder.icon.setVisibility(View.VISIBLE);
                if (!holder.file.realmGet$isDir()) {
                    // A missing mtime shows as an empty date.
                    holder.date.setText(holder.file.realmGet$mtime() == null ? "" :
                        TimeUtils.convert2String(holder.file.realmGet$mtime()));
                    holder.date.setVisibility(View.VISIBLE);
                    holder.size.setText(FileUtils.getFileSizeText(holder.file.realmGet$size()));
                    holder.size.setVisibility(View.VISIBLE);
                }
                // The tag view is rebuilt from scratch on each bind; createTag may return null,
                // and such tags are skipped. Files without tags leave the tag view as it is here.
                if (!holder.file.realmGet$tags().isEmpty()) {
                    holder.tags.removeAllTags();
                    holder.tags.setVisibility(View.VISIBLE);
                    List<Tag> tags = new ArrayList<>();
                    for (TagRealm tagRealm : holder.file.realmGet$tags()) {
                        Tag tag = createTag(tagRealm, tagTextSize);
                        if (tag != null) tags.add(tag);
                    }
                    holder.tags.addTags(tags);
                }
            });
        }, delay >> 2, TimeUnit.MILLISECONDS);

        if (!holder.file.realmGet$isDir() && FileUtils.isSpecifiedExt(holder.file.realmGet$name(),
            1)) {
            // image file
            final int imageDelay = delay;
            // Image thumbnails first try a cache sized to the icon height, after the full delay.
            executor.schedule(() -> {
                if (((int) itemView.getTag()) != position) return;
                Bitmap bitmap = holder.file.getThumbCache(holder.icon.getHeight());
                if (bitmap != null) {
                    if (((int) itemView.getTag()) != position) return;
                    Utils.postToUiThread(() -> {
                        if (((int) itemView.getTag()) != position) return;
                        holder.icon.setThumbnail(bitmap, false);
                    });
                    // Clears the tag so that a later rebind or recycle finds nothing to cancel.
                    holder.icon.setTag(null);
                } else {
                    // Since delay is floored at 200, a network fetch happens only when bindDelay
                    // is at most 200; larger delays show cached thumbnails only.
                    if(imageDelay > 200) return;
                    networkExecutor.execute(() -> {
                        if (((int) itemView.getTag()) != position) return;
                        // Checks the unsized cache again, because another bind may have stored a
                        // thumbnail since this fetch was queued.
                        if (holder.file.getThumbCache() == null) {
                            final PathRealm tmpFile = holder.file;
                            // The latch keeps this networkExecutor thread waiting until the
                            // subscription ends through success, error or dispose, so each thread
                            // carries at most one fetch at a time.
                            final CountDownLatch latch = new CountDownLatch(1);
                            Timber.d("getmminfo position:" + position);
                            Disposable disposable =
                                RapsObservable.getMmInfoWithTag(request, StateUtils.getSession(), tmpFile.getPath())
                                    .subscribeOn(Schedulers.computation())
                                    .observeOn(Schedulers.computation())
                                    .filter(o -> {
                                    // The stream emits bitmaps and other objects. A non-bitmap
                                    // object is treated as a request tag: it is stored on the icon
                                    // for later cancellation, or cancelled at once if the row was
                                    // rebound. Only bitmaps go on.
                                    if (o instanceof Bitmap) {
                                        return true;
                                    } else if (((int) itemView.getTag()) != position) {
                                        if (request != null) request.cancel(o);
                                        return false;
                                    } else {
                                        holder.icon.setTag(o);
                                        return false;
                                    }
                                }).map(o -> (Bitmap) o)
                                .observeOn(Schedulers.computation())
                                .doOnDispose(() -> latch.countDown())
                                .subscribe(b -> {
                                    latch.countDown();
                                    // if file page is changed, cancel setting thumbnail.
                                    tmpFile.putThumbCache(b);
                                    if (((int) itemView.getTag()) != position) return;
                                    holder.icon.setTag(null);
                                    Utils.runOnUiThread(() -> {
                                        if (((int) itemView.getTag()) != position) return;
                                        holder.icon.setThumbnail(b, false);
                                    });
                                }, throwable -> {
                                    latch.countDown();
                                    // An IOException whose message starts with "Canceled" counts
                                    // as a cancellation and is only logged. Any other error shows
                                    // the broken icon if the row is still at this position.
                                    if (throwable instanceof IOException &&
                                                throwable.getMessage() != null &&
                                        throwable.getMessage().startsWith("Canceled")) {
                                        Timber.d("mminfo canceled.");
                                    } else {
                                        Timber.w(throwable);
                                        Utils.runOnUiThread(() -> {
                                            if (((int) itemView.getTag()) != position) return;
                                            holder.icon.setBrokenIcon();
                                        });
                                    }
                                });
                            // Stored so that the next bind or onViewRecycled can dispose it.
                            holder.icon.setTag(disposable);
                            try {
                                latch.await();
                            } catch (InterruptedException e) {
                                Timber.w(e);
                            }
                        }
                    });
                }
            }, delay, TimeUnit.MILLISECONDS);
        } else if (!holder.file.realmGet$isDir() && FileUtils.isSpecifiedExt(holder.file.realmGet$name(),
            4)) {
            // audio-video file
            // try to get thumbnail from cache
            if (holder.file.realmGet$media() != null && holder.file.realmGet$media().hasThumb()) {
                // Audio or video entries whose media info already has a thumbnail load the jacket
                // bitmap at the icon height, after the full delay.
                executor.schedule(() -> {
                    if (((int) itemView.getTag()) != position) return;
                    Timber.d("getThumbnail from cache");
                    Bitmap bitmap = holder.file.realmGet$media().getJacketBitmap(holder.icon.getHeight());
                    if (bitmap != null) {
                        Utils.runOnUiThread(() -> {
                            if (((int) itemView.getTag()) != position) return;
                            holder.icon.setThumbnail(bitmap, false);
                        });
                    }
                }, delay, TimeUnit.MILLISECONDS);
            } else { // try to get thumbnail from fmmr
                // As with images, an uncached thumbnail is fetched only when the delay stayed at
                // the 200 ms floor.
                if (delay > 200) return;
                singleExecutor.execute(() -> {
                    if (((int) itemView.getTag()) != position) return;
                    if (holder.file.realmGet$media() == null || !holder.file.realmGet$media().hasThumb()) {
                        try {
                            // Resolves the file URL synchronously and then fetches the thumbnail
                            // through getThumbObservable, checking the position between steps so
                            // that rebound rows stop early.
                            String url = RapsObservable.sync(RapsObservable.getUrl(request,
                                StateUtils.getSession(), holder.file.getPath()));
                            Timber.d("getThumbnail start 4 : " + Thread.currentThread().getName());
                            if (((int) itemView.getTag()) != position) return;
                            Timber.d("getThumbnail from fmmr");
                            final String tmpPath = holder.file.getPath();
                            Bitmap bitmap = RapsObservable.sync(getThumbObservable(url), 30);
                            // Realm work is posted to the Realm handler. It stores the media info,
                            // then attaches a copy to the list entry only if the position is still
                            // in range, the entry there has the same path, and it has no thumbnail
                            // yet. This lets later binds take the cache branch.
                            RealmUtils.getRealmHandler().post(() -> {
                                RealmUtils.insertOrUpdateMediaInfo(bitmap, tmpPath);
                                if (position >= fileList.size()) return;
                                final PathRealm tmpFile = fileList.get(position);
                                if (tmpFile.getPath().equals(tmpPath) &&
                                    (tmpFile.realmGet$media() == null ||
                                        !tmpFile.realmGet$media().hasThumb())) {
                                    tmpFile.realmSet$media(RealmUtils.getMediaInfoCopied(tmpPath));
                                }
                            });
                            Timber.d("getThumbnail start 5 : " + Thread.currentThread().getName());
                            if (((int) itemView.getTag()) != position) return;
                            // A null bitmap leaves the icon unchanged. Any exception in this block
                            // is only logged.
                            if (bitmap != null) {
                                Utils.runOnUiThread(() -> {
                                    if (((int) itemView.getTag()) != position) return;
                                    holder.icon.setThumbnail(bitmap, false);
                                });
                            }
                        } catch (Exception e) {
                            Timber.w(e);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Recycling cancels pending thumbnail work in the same way as a rebind, so that late
        // results are not fetched for a view that is being reused.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            if (itemViewHolder.icon.getTag() instanceof Disposable) {
                Disposable disposable = (Disposable) itemViewHolder.icon.getTag();
                disposable.dispose();
            } else if (itemViewHolder.icon.getTag() != null && request != null) {
                request.cancel(itemViewHolder.icon.getTag());
            }
        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so the last entry of fileList is never bound as a file.
        // Next come section headers, then tile rows at positions 0 through genicFolderList.size().
        // For example, with 2 entries in genicFolderList, positions 0 to 2 are tiles unless they
        // are sections.
        if (position == getItemCount() - 1) {
            return BaseFileListAdapter.VIEWTYPE_FOOTER;
        }
        if (fileList.get(position).isSection) {
            return BaseFileListAdapter.VIEWTYPE_SECTION;
        }
        if (position < genicFolderList.size() + 1) {
            return BaseFileListAdapter.VIEWTYPE_GENIC_FOLDER;
        }
        return BaseFileListAdapter.VIEWTYPE_ITEM;
    }

    @Override
    public Object[] getSections() {
        return sectionList.toArray();
    }

    @Override
    public int getPositionForSection(int i) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Reads the section index that each entry carries, so i must be a valid index into
        // fileList.
        return fileList.get(i).sectionIndex;
    }

    /**
     * file is reassigned on every bind, and the click handlers read it at click time, so they
     * always act on the entry currently bound to the row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public final FileIconView icon;
        public final TextView name;
        public final TextView date;
        public final TextView size;
        public final ImageView operation;
        public final CheckBox check;
        public final FlipImageSwitch genicCheck;
        public PathRealm file;
        public final TagView tags;
        public ItemViewHolder(final View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            date = view.findViewById(R.id.date);
            size = view.findViewById(R.id.size);
            operation = view.findViewById(R.id.operation);
            check = view.findViewById(R.id.check);
            genicCheck = view.findViewById(R.id.check_genic);
            tags = view.findViewById(R.id.tags);
        }
    }
}
