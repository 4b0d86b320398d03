/*
 * Shows video files from a list of PathRealm entries as thumbnail rows, mixed with section
 * headers, genic folder tiles and a footer in the last position. It also implements SectionIndexer
 * over the section index stored on each entry. getItemViewType picks the row kind from the
 * position and each entry's isSection flag, and onBindViewHolder sends each kind to its own bind
 * method. Item rows load thumbnails in the background, either from cached media info after a delay
 * or by fetching a URL and a frame and saving the result through RealmUtils. Each async step
 * compares the view's tag with the bound position, so a recycled row does not get another file's
 * image.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.widget.FlipImageSwitch;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.data.TagRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.OnOperateFileListener;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import timber.log.Timber;

public class VideoListAdapter extends BaseFileListAdapter<RecyclerView.ViewHolder> implements SectionIndexer {

    public static final String TAG = "VideoListAdapter";

    public VideoListAdapter(String containerName, @NonNull List<PathRealm> fileList, @Nullable OnOperateFileListener listener) {
        super(containerName, fileList, listener);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == BaseFileListAdapter.VIEWTYPE_ITEM) { // file item
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_video, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            // In edit mode (check mark visible) a tap toggles the selection in StateUtils and on
            // the file, flips the check mark, refreshes the section header and passes the file to
            // selectTaggedFile; onItemClick is called whether or not edit mode is on.
            itemViewHolder.itemView.setOnClickListener(v -> {
                if (itemViewHolder.check.getVisibility() == View.VISIBLE) {
                    if (itemViewHolder.file.selected) {
                        StateUtils.unselectItem(itemViewHolder.file.getPath());
                    } else {
                        StateUtils.selectItem(itemViewHolder.file.getPath());
                    }
                    itemViewHolder.file.selected = !itemViewHolder.file.selected;
                    itemViewHolder.check.setChecked(itemViewHolder.file.selected, true);
                    notifySectionChanged(itemViewHolder.file.sectionIndex);
                    selectTaggedFile(itemViewHolder.file);
                }
                if (listener != null) {
                    listener.onItemClick(itemViewHolder.getAdapterPosition(), itemViewHolder.file);
                }
            });
            itemViewHolder.itemView.setOnLongClickListener(v -> {
                // In edit mode the long press is left unconsumed; in copy or move mode it is
                // consumed with no action.
                if (StateUtils.isEditMode()) {
                    return false;
                } else if (StateUtils.isCopyOrMoveMode()) {
                    return true;
                } else {
                    // Outside both modes the file is added to StateUtils and its flag toggled
                    // before the listener is told, then tagged-file selection is updated.
                    StateUtils.selectItem(itemViewHolder.file.getPath());
                    itemViewHolder.file.selected = !itemViewHolder.file.selected;
                    itemViewHolder.check.setChecked(itemViewHolder.file.selected, true);
                    if (listener != null) {
                        listener.onItemLongClick(itemViewHolder.getAdapterPosition(), itemViewHolder.file);
                    }
                    selectTaggedFile(itemViewHolder.file);
                }
                return true;
            });
            return itemViewHolder;
        } else if (viewType == BaseFileListAdapter.VIEWTYPE_GENIC_FOLDER) { // genic folder
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_genic_tile, parent, false);
            // Tiles get notifySectionChanged as a callback, and their grid is sized from the
            // columns and rows only once, when the holder is created.
            GenicFolderViewHolder genicFolderViewHolder =  new GenicFolderViewHolder(view, listener, this::notifySectionChanged);
            genicFolderViewHolder.genicFolder.init(mGenicFolderColumns, mGenicFolderRows);
            return genicFolderViewHolder;
        } else if (viewType == BaseFileListAdapter.VIEWTYPE_SECTION) { // section header
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_section, parent, false);
            // Section headers get selectSection as their callback.
            return new SectionViewHolder(view, listener, this::selectSection);
        } // footer
        // Every remaining view type, which from getItemViewType can only be VIEWTYPE_FOOTER, gets
        // the footer layout; onBindViewHolder has no branch for it.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View footer = inflater.inflate(R.layout.list_footer, parent, false);
        return new FooterViewHolder(footer);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            onBindItemViewHolder((ItemViewHolder) holder, position);
        } else if (holder instanceof SectionViewHolder) {
            onBindSectionViewHolder((SectionViewHolder) holder, position);
        } else if (holder instanceof GenicFolderViewHolder) {
            onBindGenicFolderViewHolder((GenicFolderViewHolder) holder, position);
        }
    }

    private void onBindSectionViewHolder(@NonNull SectionViewHolder holder, int position) {
        View view = holder.itemView;
        holder.section.setText(fileList.get(position).realmGet$name());
        holder.check.setVisibility(StateUtils.isEditMode() ? View.VISIBLE : View.GONE);
        // The second setChecked argument is true only when this view was last bound to the same
        // position, because the tag is updated only on the next line.
        holder.check.setChecked(isSectionSelected(fileList.get(position).realmGet$name()), view.getTag() != null && (int) view.getTag() == position);
        view.setTag(position);
    }

    private void onBindItemViewHolder(@NonNull ItemViewHolder holder, int position) {
        // A bindDelay below 200 is raised to 200 ms: 50 gives 200, while 500 stays 500.
        int delay = bindDelay < 200 ? 200 :bindDelay;
        View view = holder.itemView;
        // isNew is true when the row now shows a different PathRealm from the one the holder last
        // held, as after recycling.
        boolean isNew = !fileList.get(position).equals(holder.file);
        holder.file = fileList.get(position);
        holder.check.setVisibility(StateUtils.isEditMode() ? View.VISIBLE : View.INVISIBLE);
        holder.check.setChecked(holder.file.selected, view.getTag() != null && (int) view.getTag() == position);

        // Stops when the same file is rebound at the same position with bindDelay above 0 while
        // the placeholder is still VISIBLE (value 0), so no second load or tag refresh is
        // scheduled.
        if (view.getTag() != null && (int) view.getTag() == position && !isNew && bindDelay > 0 && holder.placeholder.getVisibility() < 1) {
            return;
        }
        view.setTag(position);
        // The placeholder is shown only for a new file; an unchanged file keeps its current image.
        if (isNew) {
            holder.placeholder.setVisibility(View.VISIBLE);
        }
        holder.tags.setVisibility(View.GONE);
        // A delay of exactly 10_000 ends here, with the tags hidden, so neither the thumbnail nor
        // the tags load.
        if (delay == 10_000) return;
        if (holder.file.realmGet$media() != null && holder.file.realmGet$media().hasThumb()) {
            executor.schedule(() -> {
                // Gives up if the view was bound to another position while the task waited.
                if ((int) view.getTag() != position) return;
                Timber.d("getThumbnail from cache. (" + holder.file.realmGet$name() + ")");
                // The stored jacket bitmap is read on the executor thread, and only the view
                // update is posted to the UI thread.
                Bitmap thumb = holder.file.realmGet$media().getJacketBitmap();
                if (thumb != null) Utils.runOnUiThread(() ->{
                    if ((int) view.getTag() == position) {
                        holder.thumb.setImageBitmap(thumb);
                        holder.placeholder.setVisibility(View.INVISIBLE);
                    }
                });
            }, delay, TimeUnit.MILLISECONDS);
        } else {
            // The fetch path runs only when the delay is 200, that is when bindDelay is at most
            // 200; a larger delay returns here, which also skips the tag step below.
            if (delay > 200) return;
            singleExecutor.execute( () -> {
                if ((int) view.getTag() != position) return;
                // Checks the media again because an earlier fetch may have filled this entry while
                // the task waited.
                if (holder.file.realmGet$media() == null || !holder.file.realmGet$media().hasThumb()) {
                    try {
                        // Each blocking network step is followed by another position check, so a
                        // row scrolled away stops before its frame is fetched or shown.
                        String url = RapsObservable.sync(RapsObservable.getUrl(request, StateUtils.getSession(), holder.file.getPath()));
                        if ((int) view.getTag() != position) return;
                        Timber.d("getThumbnail from exoplayer. (" + holder.file.realmGet$name() + ")");
                        String path = holder.file.getPath();
                        Bitmap bitmap = RapsObservable.sync(getThumbObservable(url), 30);
                        // The database work goes to the Realm handler: the bitmap is stored under
                        // the path, and the in-memory entry gets the copied media only if that
                        // position still holds the same path without a thumbnail, so later binds
                        // take the cached branch.
                        RealmUtils.getRealmHandler().post(() -> {
                            RealmUtils.insertOrUpdateMediaInfo(bitmap, path);
                            if (position < fileList.size()) {
                                PathRealm pathRealm = fileList.get(position);
                                if (pathRealm.getPath().equals(path) &&
                                        (pathRealm.realmGet$media() == null || !pathRealm.realmGet$media().hasThumb())) {
                                    pathRealm.realmSet$media(RealmUtils.getMediaInfoCopied(path));
                                }
                            }
                        });
                        Timber.d("getThumbnail start 5 : " + Thread.currentThread().getName());
                        if ((int) view.getTag() != position) return;
                        if (bitmap != null) Utils.runOnUiThread(() ->{
                            if ((int) view.getTag() == position) {
                                holder.thumb.setImageBitmap(bitmap);
                                holder.placeholder.setVisibility(View.INVISIBLE);
                            }
                        });
                    } catch (Exception ex) {
                        // A failed URL or frame fetch is logged, and the placeholder stays
                        // visible.
                        Timber.w(ex);
                    }
                }
            });
        }
        // Tag chips are built on the UI thread after the same delay; tags that createTag turns
        // into null are left out, and a file with no tags keeps the chips hidden.
        executor.schedule(() -> Utils.runOnUiThread(() -> {
            if (!holder.file.realmGet$tags().isEmpty()) {
                holder.tags.removeAllTags();
                holder.tags.setVisibility(View.VISIBLE);
                List<Tag> tagList = new ArrayList<>();
                for (TagRealm tagRealm: holder.file.realmGet$tags()) {
                    Tag tag = createTag(tagRealm, tagTextSize);
                    if (tag != null) tagList.add(tag);
                }
                holder.tags.addTags(tagList);
            }
        }), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Holds the views of one video row and the PathRealm last bound to it, which the click
     * handlers and async tasks read.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final ImageView placeholder;
        public final FlipImageSwitch check;
        public final TagView tags;
        public PathRealm file;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.video_thumb);
            placeholder = itemView.findViewById(R.id.video_placeholder);
            check = itemView.findViewById(R.id.check);
            tags = itemView.findViewById(R.id.tags);
        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, whatever entry fileList holds at that index.
        if (position == getItemCount() - 1) {
            return BaseFileListAdapter.VIEWTYPE_FOOTER;
        }
        if (fileList.get(position).isSection) {
            return BaseFileListAdapter.VIEWTYPE_SECTION;
        }
        // Non-section rows below genicFolderList.size() + 1 are tiles: with 2 tiles, positions 1
        // and 2 are tiles (position 0 too unless it is a section), and later rows are video items.
        return position < genicFolderList.size() + 1 ? BaseFileListAdapter.VIEWTYPE_GENIC_FOLDER : BaseFileListAdapter.VIEWTYPE_ITEM;
    }

    @Override
    public Object[] getSections() {
        return sectionList.toArray();
    }

    @Override
    public int getPositionForSection(int sectionNo) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Each entry carries its own section index, so this is a direct lookup by position.
        return fileList.get(position).sectionIndex;
    }
}
