/*
 * Turns one ExifDataRealm record into label and value rows for a RecyclerView. The constructor
 * walks a fixed list of Japanese labels in order and derives each value from the record, either
 * through an ExifUtils formatter or as a raw field. It keeps only rows whose value is not blank.
 * Each row is a HashMap with the label under key 0 and the value under key 1, and is bound into
 * one list_item_exif view. A null record leaves the list null, and the adapter then reports zero
 * items.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.explorer.data.ExifDataRealm;
import jp.wellavio.remotelinkfiles.utils.ExifUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;

public class ExifParamListAdapter extends RecyclerView.Adapter<ExifParamListAdapter.ViewHolder> {

    /**
     * 表示項目
     */
    private static final String[] items = new String[] {
            "撮影日時",
            "カメラ",
            "レンズ",
            "解像度",
            "撮影モード",
            "F値",
            "シャッタースピード",
            "ISO",
            "レンズ焦点距離",
            "露出補正値",
            "ホワイトバランス",
            "フラッシュ"
    };

    /**
     * Stays null when the adapter is built from a null record; getItemCount guards against that.
     */
    private ArrayList<HashMap<Integer, String>> list;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

        public TextView item;
        public TextView value;

        /**
         * Looks up the label and value TextViews inside one inflated list_item_exif row.
         */
        public ViewHolder(View v) {
            super(v);
            item = v.findViewById(R.id.exif_item);
            value = v.findViewById(R.id.exif_value);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        }
    }

    public ExifParamListAdapter(ExifDataRealm exifData) {
        if (exifData == null) {
            return;
        }

            list = new ArrayList<HashMap<Integer, String>>();
            for(String exif_item : items) {
                HashMap<Integer, String> exif = new HashMap<Integer, String>();
                String param = null;
                switch(exif_item){
                    case "撮影日時":
                        param = ExifUtils.getDateText(exifData.getDatetimeoriginal());
                        break;
                    case "カメラ":
                        // Either part is enough to show the row. For example, make "Canon" with a
                        // blank model yields "Canon".
                        if(!StringUtils.nullOrBlank(exifData.getMake()) || !StringUtils.nullOrBlank(exifData.getModel())) {
                            param = joinNonBlank(exifData.getMake(), exifData.getModel());
                        }
                        break;
                    case "レンズ":
                        if(!StringUtils.nullOrBlank(exifData.getLensMake()) || !StringUtils.nullOrBlank(exifData.getLensModel())) {
                            param = joinNonBlank(exifData.getLensMake(), exifData.getLensModel());
                        }
                        break;
                    case "解像度":
                        // Both sizes are required. Width "4000" and height "3000" give "4000 x
                        // 3000"; if either is blank, param stays null and the row is dropped.
                        if(!StringUtils.nullOrBlank(exifData.getExifimagewidth()) && !StringUtils.nullOrBlank(exifData.getExifimageheight())) {
                            param = exifData.getExifimagewidth()+" x "+exifData.getExifimageheight();
                        }
                        break;
                    case "撮影モード":
                        param = ExifUtils.getExosureProgramText(exifData.getExposureProgram());
                        break;
                    case "F値":
                        // Aperture and ISO are shown as stored, without formatting.
                        param = exifData.getAperturevalue();
                        break;
                    case "シャッタースピード":
                        param = ExifUtils.getShutterSpeedText(exifData.getExposureTime());
                        break;
                    case "ISO":
                        param = exifData.getIso();
                        break;
                    case "レンズ焦点距離":
                        param = ExifUtils.getFocalLengthText(exifData.getFocallength());
                        break;
                    case "露出補正値":
                        param = ExifUtils.getExposureBiasValueText(exifData.getExposurebiasvalue());
                        break;
                    case "ホワイトバランス":
                        param = ExifUtils.getWhiteBalanceText(exifData.getWhitebalance());
                        break;
                    case "フラッシュ":
                        param = ExifUtils.getFlashStateText(exifData.getFlash());
                        break;
                }

                // Null or blank values skip the row, so a non-null record can still produce an
                // empty list and the activity's empty screen.
                if(!StringUtils.nullOrBlank(param) ) {
                    exif.put(0, exif_item);
                    exif.put(1, param);
                    list.add(exif);
                }
            }
    }

    /**
     * Joins two strings with one space and skips a blank side. For example, ("Canon", "EOS R5")
     * gives "Canon EOS R5", and ("", "EOS R5") gives "EOS R5". If both are blank it returns the
     * second, but callers check that at least one is non-blank first.
     */
    private static String joinNonBlank(String first, String second) {
        if (StringUtils.nullOrBlank(first)) {
            return second;
        }
        if (StringUtils.nullOrBlank(second)) {
            return first;
        }
        return first + " " + second;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_exif, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only called for positions below getItemCount, so the null list is never indexed here.
        HashMap<Integer, String> item = list.get(position);
        holder.item.setText(item.get(0));
        holder.value.setText(item.get(1));
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }

        return list.size();
    }
}
