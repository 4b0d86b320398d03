/*
 * Shows the stored tags in a RecyclerView, with each row showing how many of the chosen files
 * carry that tag, and ends the list with one footer row. The constructor and updateStoredTags
 * append a blank TagRealm to the given list, so the last position always gets the footer view type
 * and is never bound. Each tag's selected field holds its count across the chosen files. Tapping a
 * row first reports the tag to the listener with the old count, then toggles the count between 0
 * and the total file count and rebinds the row. A long press or the edit icon asks the listener to
 * edit the tag.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation.tag;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.data.TagRealm;

public class StoredTagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static int VIEW_TYPE_TAG = 0;
    private final static int VIEW_TYPE_FOOTER = 1;
    /**
     * Total number of chosen files. A tapped row with no matches gets this count, which marks the
     * tag as set on every file.
     */
    private int selected;

    public List<TagRealm> storedTags = new ArrayList<>();
    OnItemActionListener mListener;

    public interface OnItemActionListener {
        void onItemSelect(View view, TagRealm tag, int position);
        void onItemEdit(View view, TagRealm tag, int position);
    }

    /**
     * Appends the footer placeholder to the caller's own list, so that list grows by one entry.
     */
    public StoredTagListAdapter(List<TagRealm> tags, int selectedCnt, OnItemActionListener listener) {
        storedTags = tags;
        mListener = listener;
        selected = selectedCnt;
        storedTags.add(new TagRealm());
    }

    public void updateStoredTags(List<TagRealm> tags) {
        storedTags = tags;
        storedTags.add(new TagRealm());
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(@androidx.annotation.NonNull RecyclerView recyclerView) {
        // Drops the listener so that taps on rows bound here stop reporting once the adapter
        // leaves its RecyclerView.
        this.mListener = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_TAG) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tag2, parent, false);
            return new ViewHolder(view, mListener);
        } else {
            // viewType == VIEW_TYPE_FOOTER
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer, parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders are left as they are; only tag rows get data.
        if(holder instanceof StoredTagListAdapter.ViewHolder) {
            onBindTagViewHolder((ViewHolder) holder, position);
        }
    }

    public void onBindTagViewHolder(@androidx.annotation.NonNull StoredTagListAdapter.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        itemView.setTag(position);

        holder.tag = storedTags.get(position);

        holder.name.setText(holder.tag.realmGet$tag());
        holder.icon.setColorFilter(holder.tag.realmGet$color(), PorterDuff.Mode.SRC_IN);
        // Tags listed in RealmUtils.defaultTags hide the edit icon. INVISIBLE keeps its space, and
        // a hidden icon also turns off long-press editing in ViewHolder.
        holder.edit.setVisibility(Arrays.asList(RealmUtils.defaultTags).contains(holder.tag.realmGet$tag()) ? View.INVISIBLE : View.VISIBLE);

        // With 3 files and a tag on 2 of them, selected is 2, so the row shows ic_tags at full
        // alpha. A tag on exactly 1 file shows ic_tag. A tag on none shows ic_tag dimmed to 0.2.
        if(holder.tag.selected>0){
            if(holder.tag.selected==1){
                holder.icon.setImageResource(R.drawable.ic_tag);
            }else {
                holder.icon.setImageResource(R.drawable.ic_tags);
            }
            holder.setAlpha(1);
        }else {
            holder.icon.setImageResource(R.drawable.ic_tag);
            holder.setAlpha(0.2f);
        }

        // The listener runs before the toggle, so it sees the old count. A count of 2 makes the
        // listener remove the tag, and the count then becomes 0. A count of 0 makes it add the
        // tag, and the count then becomes the total, e.g. 3. The position is the one captured at
        // bind time.
        itemView.setOnClickListener(v -> {
            if(mListener != null) {
                mListener.onItemSelect(v, holder.tag, position);
            }
            if(holder.tag.selected>0){
                holder.tag.selected = 0;
            }else {
                holder.tag.selected = selected;
            }
            this.notifyItemChanged(position);
        });
    }

    @Override
    public int getItemCount() {
        return storedTags != null ? storedTags.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the appended placeholder, so it gets the footer layout.
        return (getItemCount()-1 == position) ? VIEW_TYPE_FOOTER : VIEW_TYPE_TAG;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final ImageView edit;
        TagRealm tag;
        public ViewHolder(View v, OnItemActionListener listener) {
            super(v);
            icon = v.findViewById(R.id.icon);
            name = v.findViewById(R.id.name);
            size = v.findViewById(R.id.size);
            edit = v.findViewById(R.id.operation);
            icon.setImageResource(R.drawable.ic_tag);
            v.setOnLongClickListener(view -> {
                // A long press only acts while the edit icon is shown, so default tags can't be
                // edited this way. Returning false leaves the event unconsumed.
                if(listener!=null && edit.getVisibility() == View.VISIBLE) {
                    listener.onItemEdit(view, tag, getAdapterPosition());
                    return true;
                }
                return false;
            });
            edit.setOnClickListener(view -> {
                if(listener!=null) {
                    listener.onItemEdit(view, tag, getAdapterPosition());
                }
            });
        }

        public void setAlpha(float alpha){
            icon.setAlpha(alpha);
            name.setAlpha(alpha);
            size.setAlpha(alpha);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View v) { super(v); }
    }
}
