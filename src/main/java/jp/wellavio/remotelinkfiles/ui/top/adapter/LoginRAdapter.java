/*
 * Backs a RecyclerView of saved logins: a flat list of LoginItemData in which Header rows open a
 * device section or a share section and are followed by their Default or Share/GenicShare entries,
 * with one footer row past the end. The constructor fills an empty list by migrating logins from
 * the old database. If fewer than two rows remain, it falls back to a lone device header and the
 * empty screen. addData and remove edit the list in place, notify the RecyclerView and save the
 * whole list through PrefUtils. Taps on rows and on menu icons go to the LoginAdapterListener,
 * which is the owning fragment.
 */
package jp.wellavio.remotelinkfiles.ui.top.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.wellavio.remotelink3.utils.Rl3UtilPinCode;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.top.LoginOldUtils;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.ui.top.data.old.LoginInfoDto;
import jp.wellavio.remotelinkfiles.ui.top.fragment.LoginFragment;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class LoginRAdapter extends RecyclerView.Adapter<LoginRAdapter.ViewHolder>{

    /**
     * View types returned by getItemViewType; onCreateViewHolder and ViewHolder use them to pick a
     * layout and decide which child views to look up.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_EMPTY = 1;
    public static final int TYPE_DEV_LIST = 2;
    public static final int TYPE_SHARE_LIST = 3;
    public static final int TYPE_FOOTER = 4;

    /**
     * Ordered rows without the footer; each entry belongs to the nearest Header above it. The
     * adapter mutates this list in place and saves it as a whole after each change.
     */
    private ArrayList<LoginItemData> list;

    /**
     * Application context of the fragment's activity, used for string resources and preferences.
     */
    private Context context;
    /**
     * Set to the fragment passed to the constructor, so LoginFragment must implement
     * LoginAdapterListener.
     */
    private LoginAdapterListener listener;

    /**
     * The given list is used as is unless it is empty. In that case migrationVer2 builds and saves
     * a new list from the old database, and the field then points to that new list. A result with
     * fewer than two rows switches the fragment to its empty screen.
     */
    public LoginRAdapter(LoginFragment fragment, ArrayList<LoginItemData> list) {
        this.context        = fragment.getActivity().getApplicationContext();
        this.listener       = fragment;
        this.list           = list;

        if(this.list.isEmpty()) {
            migrationVer2();
        }

        if(this.list.size()<2) {
            empty();
        }
    }

    /**
     * Drops every entry whose time limit has passed and saves only if something was removed. It
     * checks a clone, going from the last index down, so removals from the live list do not
     * disturb the loop.
     */
    private void chkGenicShareTimeLimit() {
        boolean isUpdate =false;
        ArrayList<LoginItemData> list = (ArrayList<LoginItemData>)this.list.clone();
        for(int i=list.size()-1;i>=0;i--) {
            LoginItemData data = list.get(i);
            if(LoginItemData.isOverTimeLimit(data)) {
                remove(i);
                isUpdate = true;
            }
        }
        if(isUpdate){
            PrefUtils.saveLoginList(context,this.list);
        }
    }

    /**
     * Header rows carry only a section title and have DeviceType Header.
     */
    private LoginItemData getHeaderData(String name) {
        return new LoginItemData(context,name, LoginItemData.DeviceType.Header);
    }

    /**
     * Adds the device-section header only when the list is empty, so a single existing row is
     * kept. It then tells the fragment to show its empty screen and redraws everything.
     */
    public void empty(){
        if(list.isEmpty()) {
            list.add(getHeaderData(
                    context.getString(R.string.top_section_landisk)));
        }
        listener.setEmptyScreen(true);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // Position list.size() is the footer, because getItemCount counts one row past the list.
        if(position == getItemCount() - 1) {
            // Footer
            return TYPE_FOOTER;
        }

        if(list.get(position).getType() == LoginItemData.DeviceType.Share) {
            // SHARE リスト
            return TYPE_SHARE_LIST;
        }

        if(list.get(position).getType() == LoginItemData.DeviceType.GenicShare) {
            // GenicShare リスト
            return TYPE_SHARE_LIST;
        }

        if(list.get(position).getType() == LoginItemData.DeviceType.Default) {
            return TYPE_DEV_LIST;
        }

        // Header rows, and any type not matched above, use the section layout.
        return TYPE_HEADER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        View view = null;

        // Footer and header have their own layouts; every other type shares the login item row.
        switch (type) {
            case TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_footer, parent,false);
                break;
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_section_login, parent,false);
                break;
            default:
                // TYPE_DEV_LIST, TYPE_EMPTY, TYPE_SHARE_LIST
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_login, parent,false);
        }

        return new ViewHolder(view, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The footer row has no data to bind.
        if(list.size() == position){
            return;
        }


        LoginItemData data = list.get(position);

        switch (data.getType()) {
            case Header:
                holder.tvSection.setText(data.getName());
                break;
            case Default:
                holder.tvDevName.setText(data.getName());
                // Devices whose PIN code Rl3UtilPinCode reports as limited get a different icon.
                if(! Rl3UtilPinCode.isLimitDevicePinCode(data.getPincode())) {
                    holder.ivDevImage.setImageResource(R.drawable.ic_nas);
                } else {
                    holder.ivDevImage.setImageResource(R.drawable.nas_device_limit);
                }
                setMenuBtn(holder.ivDevMenu, data, holder);
                break;
            case Share:
            case GenicShare:
                holder.tvDevName.setText(data.getName());
                holder.ivDevImage.setImageResource(R.drawable.nas_time_limit);
                setMenuBtn(holder.ivDevMenu, data, holder);

                // Expiry text is set only when the share has an end time. When getTimeLimitString
                // returns null, the fixed expired label is shown instead.
                if(data.getShareModel()!=null &&
                        data.getShareModel().endtime !=null) {
                    if(holder.tvTimeLimit !=null) {
                        String s =
                                LoginItemData.getTimeLimitString(data.getShareModel().endtime);
                        if(s!=null) {
                            holder.tvTimeLimit.setText(s);
                        } else {
                            holder.tvTimeLimit.setText("期限切れ");
                        }
                    }
                }
                break;
            default:
                break;
        }


    }

    /**
     * The position is read when the icon is tapped, not when it is bound. A row shifted by later
     * inserts or removals therefore reports where it is now.
     */
    private void setMenuBtn(ImageView iv, LoginItemData data, ViewHolder holder) {
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(view -> listener.tapLoginMenu(data,iv,holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, so an empty list still shows one row.
        return list.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Implemented by the fragment. tapLoginList handles a tap on an entry row, tapLoginMenu
     * handles its menu icon with the icon as anchor, and setEmptyScreen switches between the empty
     * and filled screens.
     */
    public interface LoginAdapterListener {
        void tapLoginList(LoginItemData data, int position);
        void tapLoginMenu(LoginItemData data, View anchor, int position);
        void setEmptyScreen(boolean isEmpty);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        public ImageView ivDevImage;
        public TextView tvDevName;
        public TextView tvSection;
        public ImageView ivDevMenu;
        public TextView tvTimeLimit;

        /**
         * Looks up only the views the chosen layout has. The footer gets no fields, and only entry
         * layouts register the click listener, so onClick fires only on entry rows.
         */
        public ViewHolder(View v, int viewType) {
            super(v);

            switch (viewType) {
                case TYPE_HEADER:
                    tvSection = v.findViewById(R.id.section);
                    break;
                case TYPE_DEV_LIST:
                case TYPE_EMPTY:
                case TYPE_SHARE_LIST:
                    ivDevImage = v.findViewById(R.id.iv_device);
                    tvDevName = v.findViewById(R.id.devname);
                    tvSection = null;
                    ivDevMenu = v.findViewById(R.id.iv_dev_menu);

                    v.setOnClickListener((View.OnClickListener) this);

                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (LoginRAdapter.this.listener != null) {
                int position = getLayoutPosition();
                LoginItemData data = list.get(position);

                // The type check still limits the callback to Default, Share and GenicShare
                // entries.
                switch (data.getType()) {
                    case Default:
                    case Share:
                    case GenicShare:
                        listener.tapLoginList(data, position);
                        break;
                }
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

        }
    }

    /**
     * Removes the entry at position and, when it was the only entry of its section, also the
     * header above it. The row before position is always read, so position must be at least 1.
     * Example: in [H1, A, H2, B], remove(3) sees H2 at 2 and nothing after B, so it removes B and
     * then H2, leaving [H1, A].
     */
    public void remove(int position) {
        boolean isHeaderalone = false;
        if(list.get(position-1).getType()==LoginItemData.DeviceType.Header) {
            // The entry is alone in its section when it is the last row or the next row is another
            // header.
            if(position +1 >= list.size()) {
                isHeaderalone = true;
            } else if (position +1 < list.size()) {
                if(list.get(position+1).getType()==LoginItemData.DeviceType.Header) {
                    isHeaderalone = true;
                }
            }
        }

        try{
            // 選択項目を削除
            list.remove(position);

            notifyItemRemoved(position);

            if (isHeaderalone) {
                // The header is still at position - 1, because the first removal only shifted the
                // rows after it.
                list.remove(position - 1);

                notifyItemRemoved(position - 1);
            }

            // An emptied list gets the device header back; a lone header is kept, and both cases
            // show the empty screen.
            if (list.size() < 2) {
                empty();
            }

            PrefUtils.saveLoginList(context,list);
        } catch (IndexOutOfBoundsException e) {
            Timber.w(e);
            // 落ちるよりはいいだろ
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts a new entry into its section, or replaces the existing entry with the same id at its
     * index. In both cases the list is saved and the fragment leaves the empty screen. A new entry
     * with auto-login on first clears that flag on every other entry.
     */
    public void addData(LoginItemData data) {

        if(data.isAutoLogin()) {
            disableAutoLogin(data);
        }
        Timber.d("addData autoLogin "+data.isAutoLogin());


        // 既存データの場合更新作業のみ行う
        if(updateLoginItemData(data)){
        } else {
            int pos=0;
            // Default entries go to the end of the device section, and Share and GenicShare
            // entries go to the end of the list after the share header. Any other type is inserted
            // at 0.
            switch (data.getType()) {
                case Default:
                    pos = getSaveDataPosition(false);
                    break;
                case Share:
                case GenicShare:
                    pos = getSaveDataPosition(true);
                    break;
            }

            Timber.d("pos :" + pos + " list size :" + list.size());

            if (pos == list.size()) {
                list.add(data);
            } else {
                list.add(pos, data);
            }

            if(list.size()!=2) {
                notifyItemInserted(pos);
            }
        }
        PrefUtils.saveLoginList(context,list);
        listener.setEmptyScreen(false);
    }


    /**
     * Returns the insert index for a new entry, adding and notifying a section header when one is
     * needed. For a device entry it counts rows up to the share header, so the entry lands just
     * before it: in [H, A, S, B] the loop stops at S with pos 2. For a share entry the loop runs
     * to the end, so pos is the list size.
     */
    private int getSaveDataPosition(boolean isShare) {
        int pos = 0;
        boolean isFoundShareHeader = false;
        for(LoginItemData data: list) {
            if (isShareHeader(data)){
                isFoundShareHeader = true;
                if (! isShare) {
                    // The share header is the first row, so a device header is put in front of it
                    // and the new entry goes at 1.
                    if(pos ==0) {
                        list.add(0,getHeaderData(context.getString(R.string.top_section_landisk)));
                        notifyItemInserted(0);
                        pos++;
                    }
                    // Breaking right after the insert keeps the for-each from continuing over a
                    // list it has just changed.
                    break;
                }
            }
            pos++;
        } // end for {}


        // A single header row is replaced by the share header; the loop has already left pos at 1,
        // just after it.
        if(list.size() < 2 && isShare) {
            list.remove(0);
            list.add(0,getHeaderData(getShareHeaderName()));
            notifyDataSetChanged();

        } else if( ! isFoundShareHeader && isShare) {
            // The share header is appended and its insert is notified. For example, [H, A] becomes
            // [H, A, S] and pos is 3.
            list.add(getHeaderData(getShareHeaderName()));
            notifyItemInserted(pos);
            pos++;
        }

        return pos;
    }

    /**
     * Matches by name against the share section label, so any row with that name counts, whatever
     * its type.
     */
    private boolean isShareHeader(LoginItemData data) {
        return data.getName().contentEquals(getShareHeaderName());
    }

    /**
     * Replaces the first row with the same id by data at that index and marks data as not
     * connected. It neither notifies the RecyclerView nor saves; addData saves afterwards.
     */
    public boolean updateLoginItemData(LoginItemData data) {
        boolean isFound=false;

        for(int i=0;i<list.size();i++) {
            LoginItemData dData = list.get(i);
            if(dData.getId().contentEquals(data.getId())) {
                list.remove(i);
                data.setConnected(false);
                Timber.d(data.getName()+ " connected false ");
                Timber.d("autoLogin " +data.isAutoLogin());
                list.add(i,data);
                isFound = true;
                break;
            }
        }

        return isFound;
    }

    /**
     * Clears auto-login on every other entry that has it, comparing by id. Each one is reinserted
     * through updateLoginItemData, which also marks it as not connected.
     */
    public void disableAutoLogin(LoginItemData data) {
        for(int i=0;i<list.size();i++) {
            LoginItemData itemData = list.get(i);
            if(itemData.isAutoLogin()) {
                if (! data.getId().contentEquals(itemData.getId())) {
                    itemData.setAutoLogin(false);
                    updateLoginItemData(itemData);
                }
            }
        }
    }


    /**
     * Builds the list from the old database's device and share logins: a device header with its
     * entries, then the share header with its entries, each section only when it has rows. With
     * any old rows it also carries over the download folder and calls
     * PrefUtils.setOldScanSnapEnabled. With none, it leaves a lone device header and shows the
     * empty screen. The result is saved and the old database deleted.
     */
    private void migrationVer2() {
        ArrayList<LoginInfoDto> landisklist = LoginOldUtils.getLoginList(context);
        ArrayList<LoginInfoDto> sharelist = LoginOldUtils.getLoginShareList(context);
        list = new ArrayList<>();

        if(landisklist.size() !=0 || sharelist.size()!=0) {
            // ダウンロードフォルダの設定を取り出す
            setOldDownloadFolder();

            PrefUtils.setOldScanSnapEnabled();
        }

        if(landisklist.size()==0 && sharelist.size()==0 ) {
            empty();
            PrefUtils.saveLoginList(context, list);
        }

        // 変換処理
        if(landisklist.size()!=0) {
            list.add(getHeaderData(context.getString(R.string.top_section_landisk)));
            sleep();
            for(LoginInfoDto d: landisklist) {
                list.add(transferSqlData2PrefData(d));
                sleep();
            }
        }

        // 変換処理
        if(sharelist.size()!=0) {
            list.add(getHeaderData(getShareHeaderName()));
            sleep();
            for(LoginInfoDto d: sharelist) {
                list.add(transferSqlData2PrefData(d));
                sleep();
            }
        }

        PrefUtils.saveLoginList(context,list);

        // 削除
        LoginOldUtils.deleteDB(context);
    }

    /**
     * Pauses 10 ms; an interruption is only logged.
     */
    private void sleep(){
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Timber.w(e);
        }
    }

    private LoginItemData transferSqlData2PrefData(LoginInfoDto dto) {
        LoginItemData data = new LoginItemData(context,
                dto.getHostName(), dto.getLoginName(),
                dto.getUserName(), dto.getPassword());

        // Any non-zero stored flag means auto-login is on.
        data.setAutoLogin(dto.getAutoLogin()==0 ? false : true);

        return data;
    }

    /**
     * Saves the old download path if one is stored. Otherwise it saves the old default Download
     * folder under the external storage root, <root>/iodata/Remotelinkfiles/Download/. The
     * download device setting is saved as 2 in both cases.
     */
    private void setOldDownloadFolder() {
        String oldPath = PrefUtils.loadOldDownloadPath(context);
        // 旧ダウンロード先(デフォルト)
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        final String oldRlDirPath = "/iodata/Remotelinkfiles/"; // 旧RemoteLinkfiles ディレクトリ
        final String oldDownloadDirName = "Download";
        final String slash = "/";
        String downPath = rootPath + oldRlDirPath + oldDownloadDirName + slash;

        PrefUtils.saveDownloadDevice(context, 2);

        if(oldPath !=null) {
            PrefUtils.saveDownloadPath(context, oldPath);
        } else {
            PrefUtils.saveDownloadPath(context, downPath);
        }
    }

    /**
     * Share section title, read through Utils.getString so this static method needs no context.
     */
    private static String getShareHeaderName() {
        return Utils.getString(R.string.top_section_share);
    }
}
