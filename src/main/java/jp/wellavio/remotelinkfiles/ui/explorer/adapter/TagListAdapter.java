/*
 * Lists tags in a single row type, each showing the tag name and an icon tinted with the tag's
 * colour. Each ViewHolder keeps the TagRealm it was last bound to, and its handlers report that
 * object to OnSelectListener. A tap on the row calls onSelect, while a long press or a tap on the
 * operation icon calls onOperation. Every handler first checks that a listener exists and that
 * Utils.validateUniqueAction(TAG, 200L) returns true.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.explorer.data.TagRealm;
import jp.wellavio.remotelinkfiles.utils.Utils;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.ViewHolder>{

    public static final String TAG = "TagListAdapter";
    private Context cn;
    private List<TagRealm> mTagRealmList = new ArrayList<>();

    // Listener
    private final OnSelectListener mListener;

    /**
     * One callback for a plain selection and one for the operations on a tag; both receive the
     * TagRealm held by the row.
     */
    public interface OnSelectListener {
        void onSelect(@NonNull TagRealm tagRealm);
        void onOperation(@NonNull TagRealm tagRealm);
    }

    /**
     * Keeps the given list itself, so the rows reflect that list's contents when they are bound;
     * with a null listener no handler does anything.
     */
    public TagListAdapter(Context context, @NonNull List<TagRealm> tagRealmList, @Nullable OnSelectListener listener) {
        cn = context;
        mListener = listener;
        mTagRealmList = tagRealmList;
    }

    @Override
    public TagListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_tag2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagListAdapter.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // The holder keeps the bound TagRealm so the click handlers can report it without looking
        // up the position again.
        holder.tagRealm = mTagRealmList.get(position);
        holder.name.setText(holder.tagRealm.realmGet$tag());
        // SRC_ATOP draws the tag colour only over the icon's opaque pixels.
        holder.icon.setColorFilter(holder.tagRealm.realmGet$color(), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return mTagRealmList != null ? mTagRealmList.size(): 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final TextView size;
        public final ImageView operation;
        public TagRealm tagRealm;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            operation = itemView.findViewById(R.id.operation);
            itemView.setOnClickListener(v -> {
                if (mListener != null && Utils.validateUniqueAction(TAG, 200L)) {
                    mListener.onSelect(tagRealm);
                }
            });
            itemView.setOnLongClickListener(v -> {
                // With no listener the long press is left unconsumed; true is returned only when
                // onOperation actually ran.
                if (mListener == null) return false;
                if (Utils.validateUniqueAction(TAG, 200L)) {
                    mListener.onOperation(tagRealm);
                    return true;
                }
                return false;
            });
            // The operation icon leads to the same callback as a long press on the row.
            operation.setOnClickListener(v -> {
                if (mListener != null && Utils.validateUniqueAction(TAG, 200L)) {
                    mListener.onOperation(tagRealm);
                }
            });
        }
    }

}
