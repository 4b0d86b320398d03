/*
 * Shows speed-test results in a list whose position 0 is a header row, so stored item i appears at
 * position i + 1. addData appends a result and refreshes the list.
 */
package jp.wellavio.remotelinkfiles.test.speed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.wellavio.remotelinkfiles.R;

public class SpeedListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater layoutInflater;
    ArrayList<SpeedData> speedList;

    public SpeedListAdapter(Context context){
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        speedList = new ArrayList<SpeedData>();
    }
    public int getCount(){
        // The count includes the header, so an empty list still reports 1.
        return speedList.size() + 1;
    }
    public Object getItem(int position){
        // The header position, or any position past the data, gives null.
        if(position == 0 || speedList.size() <= position - 1){
            return null;
        }
        return speedList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is not reused. The header is
        // returned as inflated, without any data filled in.
        View view = layoutInflater.inflate(R.layout.list_item_speed, parent, false);

        if(position == 0){
            return view;
        }

        ((TextView) view.findViewById(R.id.speedListName)).setText(speedList.get(position - 1).name);
        ((TextView) view.findViewById(R.id.speedListSize)).setText(speedList.get(position - 1).size);
        ((TextView) view.findViewById(R.id.speedListUpload)).setText(speedList.get(position - 1).uploadSpeed);
        ((TextView) view.findViewById(R.id.speedListDownload)).setText(speedList.get(position - 1).downloadSpeed);

        return view;
    }

    public void addData(SpeedData item){
        speedList.add(item);
        // The list redraws so the new row appears at position size.
        notifyDataSetChanged();
    }
}
