/*
 * Shows a directory as a RecyclerView grid made of section headers, a block of genic folder rows,
 * file tiles and a footer in the last position. Thumbnails load in two stages. A bind schedules a
 * delayed task on executor that first tries the file's thumbnail cache. On a miss, and only for
 * short delays, it hands off to networkExecutor, which requests the image through RapsObservable
 * and caches it. Each itemView's tag holds its bound position, and every async step compares it
 * with the captured position so results for recycled views are dropped. Each img tag holds the
 * pending request tag or Disposable so rebinding or recycling can cancel it.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.widget.FlipImageSwitch;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.OnOperateFileListener;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import me.kaede.tagview.TagView;

import timber.log.Timber;

public class FileTileAdapter extends BaseFileListAdapter<RecyclerView.ViewHolder> implements SectionIndexer {
    public static final String TAG = "FileTileAdapter";
    /**
     * Caps SIZE only in setColumnInfo; setItemScale can still grow SIZE past it, e.g. 1080 scaled
     * by 1.5 gives 1620.
     */
    private static final int MAX_IMG_SIZE = 1080;

    /**
     * Zero means not yet known; onCreateViewHolder then derives COLUMN and SIZE from the
     * RecyclerView width.
     */
    private int COLUMN = 0;
    private int SIZE = 0;

    public FileTileAdapter(String path, List<PathRealm> files, OnOperateFileListener listener) {
        super(path, files, listener);
    }

    public void setColumnInfo(int col, int size, boolean fullRefresh) {
        // A call with the current column count is ignored even if size differs. With col 3 and
        // size 1500, SIZE becomes 1080.
        if (recyclerView == null || COLUMN == col) return;
        COLUMN = col;
        SIZE = size > MAX_IMG_SIZE ? MAX_IMG_SIZE : size;
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(COLUMN);
        if (fullRefresh) {
            notifyAllItemChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public void setItemScale(float scaleRate) {
        // The result is truncated to int and scaling compounds across calls, e.g. 360 * 0.75 =
        // 270, then 270 * 0.75 = 202.
        SIZE = (int) ((float) SIZE * scaleRate);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (recyclerView != null) {
            if (COLUMN == 0) {
                // The integer division happens before Math.round, so a width of 1000 gives
                // 1000/300 = 3 columns, and a width under 300 gives 0, which Math.max raises to 1.
                COLUMN = Math.max(1, Math.round(recyclerView.getWidth() / 300));
            }
            if (SIZE == 0) {
                // Each tile spans the full width divided by the columns, e.g. 1000 / 3 = 333.
                SIZE = recyclerView.getWidth() / COLUMN;
            }
        }
        // Type 2 marks tagged files in getItemViewType and reuses the same tile layout.
        if (viewType == BaseFileListAdapter.VIEWTYPE_ITEM || viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tile, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            holder.itemView.setOnClickListener(vi -> {
                // The check is visible only in edit mode, so selection toggles only then.
                // StateUtils, the item flag and the check all change together, then the section
                // header and tagged files are updated. The listener is told of every click either
                // way.
                if (holder.check.getVisibility() == View.VISIBLE) {
                    if (holder.file.selected) {
                        StateUtils.unselectItem(holder.file.getPath());
                    } else {
                        StateUtils.selectItem(holder.file.getPath());
                    }
                    holder.file.selected = !holder.file.selected;
                    holder.check.setChecked(holder.file.selected, true);
                    notifySectionChanged(holder.file.sectionIndex);
                    selectTaggedFile(holder.file);
                }
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), holder.file);
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                // In edit mode the long press is not consumed; in copy or move mode it is consumed
                // with no effect.
                if (StateUtils.isEditMode()) {
                    return false;
                } else if (StateUtils.isCopyOrMoveMode()) {
                    return true;
                }
                StateUtils.selectItem(holder.file.getPath());
                holder.file.selected = !holder.file.selected;
                holder.check.setChecked(holder.file.selected, true);

                if (listener != null) {
                    listener.onItemLongClick(holder.getAdapterPosition(), holder.file);
                }
                selectTaggedFile(holder.file);
                return true;
            });
            return holder;
        } else if (viewType == BaseFileListAdapter.VIEWTYPE_GENIC_FOLDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_genic_tile, parent, false);
            // The holder reports a section index, and that section's header is refreshed.
            GenicFolderViewHolder holder = new GenicFolderViewHolder(view, listener, sectionIndex -> notifySectionChanged(sectionIndex));
            holder.genicFolder.init(mGenicFolderColumns, mGenicFolderRows);
            return holder;
        } else if (viewType == BaseFileListAdapter.VIEWTYPE_SECTION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_section, parent, false);
            return new SectionViewHolder(view, listener, (section, button) -> selectSection(section, button));
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer, parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no binding.
        if (holder instanceof ItemViewHolder) {
            onBindItemViewHolder((ItemViewHolder) holder, position);
        } else if (holder instanceof SectionViewHolder) {
            onBindSectionViewHolder((SectionViewHolder) holder, position);
        } else if (holder instanceof GenicFolderViewHolder) {
            onBindGenicFolderViewHolder((GenicFolderViewHolder) holder, position);
        }
    }

    private void onBindSectionViewHolder(SectionViewHolder holder, int position) {
        View itemView = holder.itemView;
        holder.section.setText(fileList.get(position).realmGet$name());
        holder.check.setVisibility(StateUtils.isEditMode() ? View.VISIBLE : View.GONE);
        // The second argument is true only when this view was last bound to this same position.
        holder.check.setChecked(isSectionSelected(fileList.get(position).realmGet$name()),
                itemView.getTag() != null && ((int) itemView.getTag()) == position);
        itemView.setTag(position);
    }

    private void onBindItemViewHolder(ItemViewHolder holder, int position) {
        // The delay is at least 200 ms. A bindDelay of 0 gives 200, which allows a network load;
        // 500 gives a cache-only attempt; 10000 skips loading entirely.
        int delayMs = bindDelay < 200 ? 200 : bindDelay;
        View itemView = holder.itemView;
        // On a holder's first bind holder.file is null, so sameFile is false.
        boolean sameFile = fileList.get(position).equals(holder.file);
        holder.file = fileList.get(position);

        holder.check.setVisibility(StateUtils.isEditMode() ? View.VISIBLE : View.INVISIBLE);
        holder.check.setChecked(holder.file.selected,
                itemView.getTag() != null && ((int) itemView.getTag()) == position);
        // Reloads unless this view shows the same file at the same position with its image already
        // in place and a positive bindDelay.
        if (itemView.getTag() == null || ((int) itemView.getTag()) != position
                || !sameFile
                || bindDelay <= 0 || holder.placeholder.getVisibility() == View.VISIBLE) {
            itemView.setTag(position);
            if (!sameFile) {
                // The placeholder covers the previous file's image only when the file actually
                // changed.
                holder.placeholder.setVisibility(View.VISIBLE);
            }
            // Cancels the previous load. A Disposable comes from the network stage; any other tag
            // is a request handle stored by the filter below.
            if (holder.img.getTag() instanceof Disposable) {
                ((Disposable) holder.img.getTag()).dispose();
            } else if (holder.img.getTag() != null && request != null) {
                request.cancel(holder.img.getTag());
            }
            // A delay of 10000 means scrolling is too fast to load thumbnails
            if (delayMs == 10000) {
                return;
            }
            // A view rebound to another position during the delay abandons the load at the first
            // tag check.
            executor.schedule(() -> {
                if ((int) itemView.getTag() != position) return;
                // When the tile size setting is 0 a half-size thumbnail is asked for, e.g. SIZE
                // 360 gives 180.
                final Bitmap thumb = holder.file.getThumbCache(StateUtils.getTileSize() == 0 ? SIZE >> 1 : SIZE);
                if (thumb != null) {
                    if ((int) itemView.getTag() != position) {
                        return;
                    }
                    Utils.postToUiThread(() -> {
                        if ((int) itemView.getTag() != position) {
                            return;
                        }
                        holder.img.setImageBitmap(thumb);
                        holder.placeholder.setVisibility(View.GONE);
                    });
                    holder.img.setTag(null);
                    return;
                }

                // Only binds with the minimum 200 ms delay go on to the network; longer delays
                // keep the placeholder until a later rebind.
                if (delayMs > 200) return;

                networkExecutor.execute(() -> {
                    if ((int) itemView.getTag() != position) return;
                    // Another task may have filled the cache since this one was queued.
                    if (holder.file.getThumbCache() != null) {
                        return;
                    }

                    PathRealm pt = holder.file;
                    // The latch keeps this networkExecutor task running until the stream succeeds,
                    // fails or is disposed.
                    CountDownLatch latch = new CountDownLatch(1);
                    Timber.d("getmminfo position:" + position);

                    // The stream emits request handles as well as the Bitmap. The filter keeps
                    // only bitmaps and stores each handle on img so it can be cancelled later, or
                    // cancels it at once if the view has moved on.
                    Disposable d =
                            RapsObservable.getMmInfoWithTag(request, StateUtils.getSession(), pt.getPath())
                                    .subscribeOn(Schedulers.computation())
                                    .observeOn(Schedulers.computation())
                                    .filter(o -> {
                                        if (o instanceof Bitmap) {
                                            return true;
                                        }
                                        if ((int) itemView.getTag() != position) {
                                            if (request != null) {
                                                request.cancel(o);
                                            }
                                            return false;
                                        }
                                        holder.img.setTag(o);
                                        return false;
                                    })
                                    .map(o -> (Bitmap) o)
                                    .observeOn(Schedulers.computation())
                                    .doOnDispose(() -> latch.countDown())
                                    .subscribe(bitmap -> {
                                        latch.countDown();
                                        // The full bitmap is cached and a copy resized to SIZE is
                                        // shown.
                                        pt.putThumbCache(bitmap);
                                        final Bitmap newBmp = FileUtils.resizeBitmap(bitmap, SIZE);
                                        if ((int) itemView.getTag() != position) {
                                            return;
                                        }
                                        holder.img.setTag(null);
                                        Utils.runOnUiThread(() -> {
                                            if ((int) itemView.getTag() != position) {
                                                return;
                                            }
                                            holder.img.setImageBitmap(newBmp);
                                            holder.placeholder.setVisibility(View.GONE);
                                        });
                                    }, e -> {
                                        latch.countDown();
                                        // An IOException whose message starts with "Canceled"
                                        // counts as a cancellation and leaves the image alone; any
                                        // other error shows the broken icon.
                                        if ((e instanceof IOException) && e.getMessage() != null && e.getMessage().startsWith("Canceled")) {
                                            Timber.d("mminfo canceled.");
                                        } else {
                                            Timber.w(e);
                                            Utils.runOnUiThread(() -> {
                                                if ((int) itemView.getTag() != position) {
                                                    return;
                                                }
                                                holder.img.setImageResource(R.drawable.ic_broken);
                                                holder.placeholder.setVisibility(View.GONE);
                                            });
                                        }
                                    });
                    holder.img.setTag(d);

                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        Timber.w(e);
                    }
                });
            }, delayMs, TimeUnit.MILLISECONDS);
        } else {
            // This branch only logs when the tags view was last sized for another tile size.
            if (holder.tags.getTag() == null || (int) holder.tags.getTag() != StateUtils.getTileSize()) {
                Timber.d("updateTags prev size:" + holder.tags.getTag());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, whatever fileList holds there.
        if (position == getItemCount() - 1) {
            return BaseFileListAdapter.VIEWTYPE_FOOTER;
        } else if (fileList.get(position).isSection) {
            return BaseFileListAdapter.VIEWTYPE_SECTION;
        } else if (position < genicFolderList.size() + 1) {
            return BaseFileListAdapter.VIEWTYPE_GENIC_FOLDER;
        } else if (fileList.get(position).realmGet$tags() != null && fileList.get(position).realmGet$tags().size() > 0) {
            return 2;
        } else {
            return BaseFileListAdapter.VIEWTYPE_ITEM;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A recycled tile cancels its pending thumbnail request or subscription so the result is
        // not applied to the reused view.
        if (holder instanceof ItemViewHolder) {
            if (((ItemViewHolder) holder).img.getTag() instanceof Disposable) {
                ((Disposable) ((ItemViewHolder) holder).img.getTag()).dispose();
            } else if (((ItemViewHolder) holder).img.getTag() != null && request != null) {
                request.cancel(((ItemViewHolder) holder).img.getTag());
            }
        }
    }

    @Override
    public Object[] getSections() {
        return sectionList.toArray();
    }

    @Override
    public int getPositionForSection(int i) {
        // Every section maps to position 0.
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Each entry carries its own section index.
        return fileList.get(i).sectionIndex;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public PathRealm file;
        public final FlipImageSwitch check;
        public final TagView tags;
        public final ImageView img;
        public final View placeholder;

        public ItemViewHolder(View view) {
            super(view);
            check = view.findViewById(R.id.check);
            tags = view.findViewById(R.id.tags);
            img = view.findViewById(R.id.pic);
            placeholder = view.findViewById(R.id.placeholder);
        }
    }
}
