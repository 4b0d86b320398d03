/*
 * Feeds a list view with one row per discovered scanner, or with a single placeholder row when
 * none are found. setPFUDeviceList first reads saved devices from the save_scanner table and
 * copies their passwords onto discovered devices with the same name. It then builds ScannerItem
 * rows, moving the device named in the last_device table to the top and marking it selected.
 * getView draws each row through a ViewHolder kept in the view's tag. isEnabled blocks every row
 * while any row is connecting or while the placeholder is shown; connection flags are only read
 * here, from the ScannerItem objects.
 */
package jp.wellavio.rlfscansnap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belnonex.pfu.mobile.device.PFUDevice;
import com.belnonex.pfu.mobile.device.PFUSSDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * 表示項目アダプター
 */
public class ScannerAdapter extends ArrayAdapter<ScannerItem> {
    /**
     * Database queried for the save_scanner and last_device tables; this adapter holds it but
     * never opens or closes it.
     */
    private SQLiteDatabase db;
    private Context context;
    private int resourceID;

    /**
     * Compared with equals against getProductID, so the trailing spaces are part of the match; any
     * ID other than the first two constants gets the ix100 image.
     */
    private static final String SCANNER_MODEL_IX500 = "scansnap ix500  ";
    private static final String SCANNER_MODEL_IX1500 = "scansnap ix1500 ";
    private static final String SCANNER_MODEL_IX100 = "scansnap ix100  ";

    private LayoutInflater mInflater;
    /**
     * Set by setEmptyList and cleared by setPFUDeviceList; while true, isEnabled returns false for
     * every row.
     */
    private boolean isEmpty = false;

    /**
     * Discovered devices in the order passed in; null until set, and set back to null when
     * setEmptyList runs on an existing row list.
     */
    private ArrayList<PFUDevice> m_list = null;
    /**
     * Rows actually shown; their order can differ from m_list because the last-used scanner is
     * moved to index 0, so a row position is not an index into m_list.
     */
    private ArrayList<ScannerItem> m_ScannerList = null;

    public ScannerAdapter(Context context, int resourceID,SQLiteDatabase db) {
        super(context, resourceID);
        this.context = context;
        this.resourceID = resourceID;
        this.db = db;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // 接続済(パスワード済)スキャナーをDBから読み込む
    public ArrayList<PFUSSDevice> loadDeviceList(){
        // Returns an empty list when the table has no rows; on a read or class error, the devices
        // restored before it are still returned.
        ArrayList<PFUSSDevice> connectList = new ArrayList<PFUSSDevice>();
        Cursor cursor = null;

        try{
            cursor = db.query("save_scanner",
                    new String[] { "_id", "scannerName", "scannerByteData" },
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                PdLog.i("save_scanner data count="+cursor.getCount());
                cursor.moveToFirst();
                do {
                    @SuppressWarnings("unused")
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    @SuppressWarnings("unused")
                    String name = cursor.getString(cursor.getColumnIndex("scannerName"));
                    // Each blob holds one Java-serialized PFUSSDevice, which readObject restores
                    // and the next lines cast.
                    byte [] arrayBytes = cursor.getBlob(cursor.getColumnIndex("scannerByteData"));

                    // Blobデータ内容をPFUSSDeviceに変換
                    ByteArrayInputStream bais=new ByteArrayInputStream(arrayBytes);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    PFUSSDevice ssdevice = (PFUSSDevice) ois.readObject();
                    ois.close();
                    connectList.add(ssdevice);
                    PdLog.i("Load ScannerDevice:" + ssdevice.getDeviceName());
                } while (cursor.moveToNext());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }

        return connectList;
    }

    // 最後に選択していたスキャナーをDBから読み込む
    public String getLastDeviceName(){
        // Walks every row and keeps the last name read, so with several rows the last row returned
        // wins; null when the table is empty. Query errors are not caught and reach the caller,
        // with the cursor still closed in finally.
        String name = null;
        Cursor cursor = null;

        try{
            cursor = db.query("last_device",
                    new String[] { "_id", "scannerName" },
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                PdLog.i("last_device data count="+cursor.getCount());
                cursor.moveToFirst();
                do {
                    name = cursor.getString(cursor.getColumnIndex("scannerName"));
                    PdLog.i("Last ScannerDevice:" + name);
                } while (cursor.moveToNext());
            }
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }

        return name;
    }

    // スキャナー項目数を取得
    public int getScannerCount() {
        // Counts discovered devices, not rows: after setEmptyList this is 0 while getCount is 1.
        if (m_list != null){
            return m_list.size();
        } else {
            return 0;
        }
    }
    // 項目なしアイテム登録
    public void setEmptyList(){
        // The first call only creates the row list and leaves m_list unchanged; later calls also
        // drop m_list. In both cases the list ends with exactly one placeholder row.
        isEmpty = true;
        if (m_ScannerList == null){
            m_ScannerList = new ArrayList<ScannerItem>();
        } else {
            m_list = null;
            m_ScannerList.clear();
        }
        if (m_ScannerList.size() == 0) {
            m_ScannerList.add(new ScannerItem());    // 登録アイテムクリア
            m_ScannerList.get(0).setPFUSSDevice(null);
            // Image ID 0 is the marker getView uses to draw this row grey with its controls
            // hidden.
            m_ScannerList.get(0).setImageID(0);
            m_ScannerList.get(0).setName(context.getString(R.string.empty_scanner));
            m_ScannerList.get(0).setIPAddress(" ");
            m_ScannerList.get(0).setSelect(false);
        }
    }
    // 各項目を設定
    public void setPFUDeviceList(ArrayList<PFUDevice> list){
        // Every element of list must be a PFUSSDevice, since each is cast; the saved devices are
        // reloaded from the database on each call.
        ArrayList<PFUSSDevice> connectDeviceList =  loadDeviceList();

        // 接続済みデバイスを探す
        for (int i = 0; i < connectDeviceList.size(); i++){
            PFUSSDevice device = connectDeviceList.get(i);

            // 全てのデバイスに有効パスワードで置き換え
            for (int j = 0; j < list.size(); j++) {
                PFUSSDevice ldDevice = (PFUSSDevice) list.get(j);
                // Names must match exactly; only the first discovered device with that name gets
                // the saved password, set on the caller's own object.
                if (ldDevice.getDeviceName().equals(device.getDeviceName())){
                    PdLog.i("Found Same device="+device.getDeviceName());
                    ldDevice.setPassword(device.getPassword());
                    break;
                } else {
                    if (j+1 == list.size()){
                        break;
                    }
                }
            }
        }

        // Keeps the caller's list itself, so later changes to it show through getPFUDeviceList and
        // getScannerCount.
        m_list = list;
        isEmpty = false;
        if (m_ScannerList == null){
            m_ScannerList = new ArrayList<ScannerItem>();
        } else {
            m_ScannerList.clear();
        }
        if (m_list.size() > 0) {
            for(int i = 0; i < m_list.size(); i++){
                PFUSSDevice ssdevice = (PFUSSDevice) m_list.get(i);
                PdLog.i("DeviceName=" + ssdevice.getDeviceName() + " ProductID=" + ssdevice.getProductID());
                ScannerItem scItem = new ScannerItem();	    // 登録アイテムクリア
                scItem.setPFUSSDevice(ssdevice);
                if (ssdevice.getProductID().equals(SCANNER_MODEL_IX500)) {
                    scItem.setImageID(R.drawable.ix500_s);
                } else if (ssdevice.getProductID().equals(SCANNER_MODEL_IX1500)) {
                    scItem.setImageID(R.drawable.ix1500_s);
                } else {
                    scItem.setImageID(R.drawable.ix100_s); // IX100
                }
                scItem.setName(ssdevice.getDeviceName());
                scItem.setIPAddress(ssdevice.getIPAddress());
                // Reads last_device once per device, inside the loop.
                String lastGetName = getLastDeviceName();
                // 前回に選択成功したスキャナーは選択済みとする
                if (ssdevice.getDeviceName().equals(lastGetName)){
                    scItem.setSelect(true);
                    // Insertion at 0 puts the last-used scanner first; other rows use add(i),
                    // which appends because the list size equals i at that point. Example: A, B, C
                    // with B last used gives [A], then [B, A], then [B, A, C].
                    m_ScannerList.add(0, scItem);
                } else {
                    scItem.setSelect(false);
                    m_ScannerList.add(i, scItem);
                }
            }
        } else {
            // An empty discovery still shows the placeholder; m_list becomes null here because the
            // row list already exists.
            setEmptyList();
        }
    }
    // 表示項目を取得(スキャナー)
    public ArrayList<PFUDevice> getPFUDeviceList(){
        return m_list;
    }

    // クリア
    @Override
    public void clear() {
        // Empties both the base adapter's own storage and the row list; m_list and isEmpty are
        // left as they are.
        super.clear();
        if (m_ScannerList != null)
            m_ScannerList.clear();
    }
    @Override
    public int getCount() {
        if (m_ScannerList != null){
            return m_ScannerList.size();
        } else {
            return 0;
        }
    }
    @Override
    public ScannerItem getItem(int position) {
        if (m_ScannerList != null) {
            // A position outside the row list throws IndexOutOfBoundsException.
            return m_ScannerList.get(position);
        } else {
            return null;
        }
    }
    @Override
    public long getItemId(int position) {
        return (long)position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        PdLog.i("getView("+position+")");

        // A recycled view already carries its ViewHolder in its tag, so the lookups by ID run only
        // once per created row.
        if (convertView == null) {
            // 新しくビューを生成する
            view = mInflater.inflate(this.resourceID, null);

            // 1行の各要素の値をViewHolderに保持しておく
            viewHolder = new ViewHolder();
            viewHolder.imgScanner = view.findViewById(R.id.scanner_image);
            viewHolder.txtScannerName = view.findViewById(R.id.scanner_name);
            viewHolder.txtScannerIP = view.findViewById(R.id.scanner_ip);
            viewHolder.rbSelectItem = view.findViewById(R.id.radioButton);
            viewHolder.chkTextView = view.findViewById(R.id.checkedTextView);
            viewHolder.progressBar = view.findViewById(R.id.progressBar);
            view.setTag(viewHolder);
        } else {
            // ビューを再利用する
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // このpositionにあるデータを取り出す
        ScannerItem item = (ScannerItem) m_ScannerList.get(position);

        // 取り出したデータを各Viewに設定する
        viewHolder.imgScanner.setImageResource(item.getImageID());
        viewHolder.txtScannerName.setText(item.getName());
        viewHolder.txtScannerIP.setText(item.getIPAddress());
        viewHolder.rbSelectItem.setChecked(item.isSelect());
        viewHolder.chkTextView.setChecked(item.isConnect());
        // Placeholder rows, marked by image ID 0, get a grey background and hide all their
        // controls.
        if (item.getImageID() == 0){
            view.setBackgroundColor(Color.GRAY);
            viewHolder.rbSelectItem.setVisibility(View.GONE);
            viewHolder.chkTextView.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
        } else {
            // The radio button is hidden in every case, so the selected state set above never
            // shows on screen.
            viewHolder.rbSelectItem.setVisibility(View.GONE);
            // While connecting, the progress bar takes the check mark's place; otherwise the check
            // mark is visible only for a connected row.
            if (item.isConnecting()){
                view.setBackgroundColor(Color.LTGRAY);
                viewHolder.chkTextView.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.progressBar.setVisibility(View.GONE);
                if (item.isConnect()){
                    viewHolder.chkTextView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.chkTextView.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }
    // 項目が選択可能か否かを取得
    @Override
    public boolean isEnabled(int position) {
        // Gives the same answer for every position: false when the placeholder is shown or any row
        // is connecting, so no row can be picked during a connection.
        boolean bFlag = true;
        if (isEmpty){
            // スキャナーが見つからない場合は無視
            bFlag = false;
        } else {
            // スキャナーが見つかっている場合は、全スキャナーが未接続か否かを確認
            for (int i=0; i<m_ScannerList.size(); i++){
                ScannerItem item = (ScannerItem) m_ScannerList.get(i);
                if (item.isConnecting()){
                    bFlag = false;
                    break;
                }
            }
        }
        return bFlag;
    }


}
