/*
 * Supplies a fixed two-row RecyclerView list offering registration by QR code or by manual entry,
 * and reports the tapped row's position to a TapListener. Every row is inflated from the same
 * simple item layout, and its label is picked by position in onBindViewHolder. Each ViewHolder
 * registers itself as its row's click handler, so a tap flows from the row view through the holder
 * to the adapter's listener.
 */
package jp.wellavio.remotelinkfiles.ui.register.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;

import timber.log.Timber;

public class RegisterSelectAdapter extends RecyclerView.Adapter<RegisterSelectAdapter.ViewHolder> {

    private TapListener listener;

    /**
     * Row positions match these constants: row 0 carries the QR label and row 1 the manual label,
     * so a listener can switch on them.
     */
    public static final int REG_ON_QR = 0;
    public static final int REG_ON_MANUAL = 1;

    /**
     * タップリスナのインターフェース
     */
    public interface TapListener {
        void onTap(int position);
    }

    public RegisterSelectAdapter(TapListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_simple, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Labels are read through the application context, not the parent view's context.
        Context context = RLFApplication.getInstance().getApplicationContext();
        // No default branch is needed because getItemCount fixes the rows at positions 0 and 1.
        switch (position) {
            case 0: // QRでの登録
                holder.textView.setText(context.getString(R.string.btn_reg_select_qr));
                break;
            case 1: // 手動での登録
                holder.textView.setText(context.getString(R.string.btn_reg_select_manual));
        }
    }

    @Override
    public int getItemCount() {
        return 2; // 2項目
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        public TextView textView;

        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Timber.d("tap");
            // With a null listener the tap is only logged.
            if (listener != null) {
                // Layout position is the row as currently laid out, which for this fixed list
                // equals 0 or 1.
                int position = getLayoutPosition();
                listener.onTap(position);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        }
    }
}
