/*
 * Shows one list made of a folder section header, then the share folders, then the tags. The
 * constructor puts an empty SharelistData at index 0 of the given list. Adapter positions below
 * shareList.size() therefore index shareList directly. Positions from shareList.size() onward
 * index tagRealmList after that size is subtracted. getItemViewType picks the row kind from the
 * position, onBindViewHolder fills the row, and row taps go to the OnOperateFileListener until the
 * adapter is detached.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wellavio.rapscommunicatelib.response.data.getsharelist.SharelistData;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.explorer.data.TagRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.OnOperateFileListener;
import jp.wellavio.remotelinkfiles.utils.Utils;

public class ShareListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Also used as the key passed to Utils.validateUniqueAction when a tag row is tapped.
     */
    public static final String TAG = "ShareListAdapter";
    /**
     * This is the caller's own list, with the header placeholder at index 0; row 0 is drawn from a
     * string resource, never from that placeholder.
     */
    private final List<SharelistData> shareList;
    private static final int VIEW_TYPE_HEADER1 = 0;
    private static final int VIEW_TYPE_SHARE_FOLDER = 1;
    private static final int VIEW_TYPE_HEADER2 = 2;
    private static final int VIEW_TYPE_TAG = 3;
    private List<TagRealm> tagRealmList = new ArrayList<>();

    @Nullable
    private OnOperateFileListener mListener;

    /**
     * Inserts into the passed list itself, so the caller's list grows by one, and building two
     * adapters on the same list inserts two placeholders.
     */
    public ShareListAdapter(List<SharelistData> shareList, @Nullable OnOperateFileListener listener) {
        shareList.add(0, new SharelistData());
        this.shareList = shareList;
        mListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Once the listener is cleared, taps after detachment reach the null checks in the holders
        // and do nothing.
        mListener = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }
    /**
     * Keeps the given list rather than a copy, then redraws every row because the tag rows come
     * after all share rows.
     */
    public void setTagList(List<TagRealm> tagRealmList){
        this.tagRealmList = tagRealmList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HEADER1) {
            View view = inflater.inflate(R.layout.list_section, parent, false);
            return new SectionViewHolder(view);
        } else if (viewType == VIEW_TYPE_SHARE_FOLDER) {
            View view = inflater.inflate(R.layout.list_item_file, parent, false);
            return new ShareListHolder(view);
        }
        // Any other view type, which from getItemViewType can only be VIEW_TYPE_TAG, gets a tag
        // row.
        View view = inflater.inflate(R.layout.list_item_tag2, parent, false);
        return new TagListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            holder.itemView.setTag(position);
            sectionHolder.section.setText(R.string.section_folder);
        } else if (holder instanceof ShareListHolder) {
            ShareListHolder shareListHolder = (ShareListHolder) holder;
            // Skips binding when the position is past the share list, leaving the row's previous
            // text.
            if (shareList.size() <= position) return;
            shareListHolder.share = shareList.get(position);
            shareListHolder.name.setText(shareListHolder.share.name);
        } else if (holder instanceof TagListHolder) {
            // Turns the adapter position into a tag index: with the header plus three shares (size
            // 4), adapter position 5 becomes tag index 1.
            position = position - shareList.size();
            if (tagRealmList.size() <= position) return;
            TagListHolder tagHolder = (TagListHolder) holder;
            // The view tag holds the tag index here, while the section row stores the adapter
            // position.
            tagHolder.itemView.setTag(position);
            tagHolder.tagRealm = tagRealmList.get(position);
            tagHolder.name.setText(tagHolder.tagRealm.realmGet$tag());
            // SRC_IN keeps the icon's shape and fills it with the tag's stored colour.
            tagHolder.icon.setColorFilter(tagHolder.tagRealm.realmGet$color(), PorterDuff.Mode.SRC_IN);
        }

    }

    @Override
    public int getItemCount() {
        // The header placeholder counts in shareList.size(), so three shares and two tags give 4 +
        // 2 = 6 rows.
        return  shareList.size() + tagRealmList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return VIEW_TYPE_HEADER1;
        return position < shareList.size() ? VIEW_TYPE_SHARE_FOLDER : VIEW_TYPE_TAG;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView section;

        public SectionViewHolder(View itemView) {
            super(itemView);
            section = itemView.findViewById(R.id.section);
        }
    }

    public class ShareListHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView size;
        public final TextView date;
        public final FrameLayout operation;

        public SharelistData share;

        public ShareListHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            size = itemView.findViewById(R.id.size);
            operation = itemView.findViewById(R.id.operation_layout);
            date.setVisibility(View.GONE);
            size.setVisibility(View.GONE);
            operation.setVisibility(View.GONE);
            itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    // The listener gets the adapter position, which counts the header, so the
                    // first share folder reports 1; the name and read-only flag come from the
                    // share bound last.
                    mListener.onShareFolderSelect(getAdapterPosition(), share.name, share.readonly);
                }
            });
        }
    }

    public class TagListHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView size;
        public final ImageView operation;
        public final ImageView icon;

        public TagRealm tagRealm;

        public TagListHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            operation = itemView.findViewById(R.id.operation);
            itemView.setOnClickListener(v -> {
                // Fires only when Utils.validateUniqueAction(TAG, 200L) returns true, and it
                // passes the adapter position rather than the index into tagRealmList.
                if (mListener != null && Utils.validateUniqueAction(TAG, 200L)) {
                    mListener.onTagSelect(getAdapterPosition(), tagRealm);
                }
            });
        }

    }
}
