/*
 * Lists LoginItemData entries by name in a RecyclerView, reusing the folder-row layout with a
 * fixed icon, and passes the clicked entry to the OnSelectLoginItem callback. Each holder stores
 * its bound item in its login field, and the click handler, created once in the constructor, reads
 * that field at click time. updateLoginList refills the held list in place and redraws every row.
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
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.Utils;

public class LoginListAdapter extends RecyclerView.Adapter<LoginListAdapter.LoginViewHolder> {
    public static final String TAG = "LoginListAdapter";

    /**
     * The list passed in is kept, not copied, so updateLoginList also changes the caller's list.
     */
    private final List<LoginItemData> loginList;
    private final OnSelectLoginItem mListener;

    public interface OnSelectLoginItem {
        void onSelect(LoginItemData loginItem);
    }

    public LoginListAdapter(List<LoginItemData> loginList, OnSelectLoginItem listener) {
        if (loginList != null) {
            this.loginList = loginList;
        } else {
            this.loginList = new ArrayList<>();
        }
        mListener = listener;
    }

    public void updateLoginList(List<LoginItemData> loginList) {
        if (loginList != null) {
            // The argument must be a different list from the one held here. The clear runs before
            // addAll, so passing the held list itself would leave it empty.
            this.loginList.clear();
            this.loginList.addAll(loginList);
            notifyDataSetChanged();
        }
    }

    @Override
    public LoginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_dir, parent, false);
        LoginViewHolder holder = new LoginViewHolder(view);
        // Every row shows the same icon, so it is set once per holder at creation rather than on
        // each bind.
        holder.icon.setLandiskIcon();
        return holder;
    }

    @Override
    public void onBindViewHolder(final LoginViewHolder holder, final int position) {
        // The click handler reads this field when the row is clicked, so it always sends the item
        // most recently bound to that holder. Before the first bind the field is null.
        holder.login = loginList.get(position);
        holder.name.setText(loginList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return loginList.size();
    }

    public class LoginViewHolder extends RecyclerView.ViewHolder {

        public final FileIconView icon;
        public final TextView name;
        public LoginItemData login;

        public LoginViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            view.setOnClickListener(v -> {
                // The click is dropped when there is no listener or when the Utils check returns
                // false.
                if (mListener != null && Utils.validateUniqueAction(TAG, 200L)) {
                    mListener.onSelect(login);
                }
            });
        }

    }
}
