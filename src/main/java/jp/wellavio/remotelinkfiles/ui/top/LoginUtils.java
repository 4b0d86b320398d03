/*
 * Edits the login list that PrefUtils keeps in shared preferences. Each update method loads the
 * whole list, changes the first entry whose id matches and saves the whole list back, even when
 * nothing matched. The two getters filter a fresh load by device type and connection state.
 */
package jp.wellavio.remotelinkfiles.ui.top;

import android.content.Context;

import java.util.ArrayList;

import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;

import timber.log.Timber;

public class LoginUtils {

    private Context context;

    public LoginUtils(Context context){
        this.context = context;
    }

    /**
     * SharePrefのPINコードを更新し、未接続にする
     */
    public void updatePincode(LoginItemData login, String pinCode) {
        ArrayList<LoginItemData> list = PrefUtils.loadLoginList(context);
        for (LoginItemData loginItem: list) {
            // Ids are compared by string content, and the break means only the first match is
            // changed.
            if (loginItem.getId().contentEquals(login.getId())) {
                loginItem.setPincode(pinCode);
                // A new PIN code marks the entry as not connected, so it drops out of
                // getConnectedList until updateAlreadyConnect is called for it.
                loginItem.setConnected(false);
                Timber.d(login.getName() + " connected false ");
                break;
            }
        }
        // Saved even when no id matched, in which case the list is written back unchanged.
        PrefUtils.saveLoginList(context, list);
    }

    public void updateMacAddr(LoginItemData login, String addr) {
        ArrayList<LoginItemData> list = PrefUtils.loadLoginList(context);
        for (LoginItemData loginItem: list) {
            if (loginItem.getId().contentEquals(login.getId())) {
                loginItem.setMacAddr(addr);
                break;
            }
        }
        PrefUtils.saveLoginList(context, list);
    }

    public void updateAlreadyConnect(String macaddr) {
        ArrayList<LoginItemData> list = PrefUtils.loadLoginList(context);
        for (LoginItemData loginItem: list) {
            // The argument is matched against getId(), the same key the other update methods use.
            if (loginItem.getId().contentEquals(macaddr)) {
                loginItem.setConnected(true);
                Timber.d(loginItem.getName() + " connected true ");
                break;
            }
        }
        PrefUtils.saveLoginList(context, list);
    }

    public void updateHasRemoteUI(String macaddr,boolean hasRemoteUI) {
        ArrayList<LoginItemData> list = PrefUtils.loadLoginList(context);
        for (LoginItemData loginItem: list) {
            if (loginItem.getId().contentEquals(macaddr)) {
                loginItem.setHasRemoteUI(hasRemoteUI);
                break;
            }
        }
        PrefUtils.saveLoginList(context, list);
    }

    public ArrayList<LoginItemData> getNotShareDataList(){
        ArrayList<LoginItemData> list = PrefUtils.loadLoginList(context);
        ArrayList<LoginItemData> ret = new ArrayList<>();
        for (LoginItemData loginItem : list){
            // Only DeviceType.Default entries count as not shared; entries of any other type are
            // left out.
            if(loginItem.getType() == LoginItemData.DeviceType.Default){
                ret.add(loginItem);
            }
        }
        return ret;
    }

    public ArrayList<LoginItemData> getConnectedList(){
        ArrayList<LoginItemData> list = PrefUtils.loadLoginList(context);
        ArrayList<LoginItemData> ret = new ArrayList<>();
        for (LoginItemData loginItem : list){
            if(loginItem.getType() == LoginItemData.DeviceType.Default){
                // For example, a connected Default entry, an unconnected Default entry and a
                // connected entry of another type yield a list holding only the first.
                if(loginItem.isConnected()) {
                    ret.add(loginItem);
                }
            }
        }
        return ret;
    }
}
