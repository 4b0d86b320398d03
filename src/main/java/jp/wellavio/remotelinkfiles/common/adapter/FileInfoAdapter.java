/*
 * Shows a fixed list of file details, one row per FileInfo item, taken either from a local File or
 * from a PathRealm record. Exactly one source is set by the constructor used; getItemCount picks
 * the row count from it, and onBindViewHolder maps each row position to the FileInfo constant with
 * the same ordinal.
 */
package jp.wellavio.remotelinkfiles.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Date;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.FileInfo;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.TimeUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

public class FileInfoAdapter extends RecyclerView.Adapter<FileInfoAdapter.ItemViewHolder> {

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;
        RelativeLayout layout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
        }
    }

    private PathRealm target;
    private File file;

    public FileInfoAdapter(PathRealm pathInfo) {
        this.target = pathInfo;
    }

    public FileInfoAdapter(File file) {
        this.file = file;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fileinfo, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Row positions 0 to 2 map to FILE_PATH, FILE_DATE_UPDATE and FILE_SIZE, so the three rows
        // depend on those constants keeping their order.
        FileInfo info = FileInfo.getFileInfoByOrdinal(position);
        holder.title.setText(info.getTitle());
        String s;
        // A local file is checked first; its date comes from lastModified, which java.io.File
        // reports as 0 for a missing file, giving the epoch time.
        if (file != null) {
                switch (info) {
                    case FILE_PATH :
                        s = file.getPath();
                        break;
                    case FILE_DATE_UPDATE :
                        s = TimeUtils.convert2String(new Date(file.lastModified()), " yyyy年M月d日 H:mm");
                        break;
                    case FILE_SIZE :
                        s = FileUtils.getFileSizeTextDetail(file.length());
                        break;
                    default :
                        s = "";
                }
        } else {
            // For a PathRealm the text for each item is produced by the record itself.
            s = target.getFileInfo(info);
        }
        holder.content.setText(s);
        // Lists of three rows or fewer use the light color on every row; longer lists alternate,
        // light on odd positions and dark on even ones.
        if (getItemCount() <= 3 || (position % 2) != 0) {
            holder.layout.setBackgroundColor(Utils.getColor(RLFApplication.getInstance(), R.color.file_info_background_light));
        } else {
            holder.layout.setBackgroundColor(Utils.getColor(RLFApplication.getInstance(), R.color.file_info_background_dark));
        }
    }

    @Override
    public int getItemCount() {
        // A File takes precedence; with neither source set the list is empty.
        if (file != null) {
            return 3;
        } else if (target == null) {
            return 0;
        } else {
            return 3;
        }
    }
}
