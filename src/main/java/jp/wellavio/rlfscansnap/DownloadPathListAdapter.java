/*
 * Draws picker rows from DownloadListAdpData. A row is shown as a parent-folder row when noSdflg
 * is 2, as a grey disabled placeholder when file is null, and otherwise as the file name with a
 * folder or document icon.
 */
package jp.wellavio.rlfscansnap;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DownloadPathListAdapter extends ArrayAdapter<DownloadListAdpData> {

    private LayoutInflater inflater;

    public DownloadPathListAdapter(Context context, List<DownloadListAdpData> objects) {
        super(context, 0, objects);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every branch resets text, icon, colours and enabled state; leaving
        // one out would let a recycled row keep the previous row's look.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_update, parent, false);

        TextView txtView = (TextView) convertView
                .findViewById(R.id.list_upload_text);
        ImageView iconView = (ImageView) convertView
                .findViewById(R.id.list_upload_image);

        DownloadListAdpData items = getItem(position);

        // row for moving to the parent folder
        if(items.noSdflg == 2){
            txtView.setText("上のフォルダへ移動");
            iconView.setImageResource(R.drawable.folder_back);

            convertView.setBackgroundColor(Color.TRANSPARENT);
            txtView.setTextColor(Color.BLACK);

            convertView.setEnabled(true);

        }
        // disabled placeholder row: no SD card or no folders
        else if (items.file == null) {
            // Flag 0 means no mounted storage; any other flag with a null file, which refresh sets
            // to 1, means there are no subfolders.
            if (items.noSdflg == 0) {
                txtView.setText("SDカードなし");
            }
            else {
                txtView.setText("なし");
            }

            iconView.setImageResource(R.drawable.blank);

            convertView.setBackgroundColor(Color.GRAY);
            txtView.setTextColor(Color.WHITE);

            // The row is disabled here, and DownloadPathActivity also returns early on taps when
            // fileList is empty.
            convertView.setEnabled(false);
        }
        else {
            // Directories get the folder icon, anything else the document icon.
            if (items.file.isDirectory()) {
                iconView.setImageResource(R.drawable.folder);
            } else {
                iconView.setImageResource(R.drawable.document);
            }

            txtView.setText(items.file.getName());

            convertView.setBackgroundColor(Color.TRANSPARENT);
            txtView.setTextColor(Color.BLACK);

            convertView.setEnabled(true);
        }

        return convertView;
    }

}
