/*
 * Reads saved logins from the old database and splits them by host name: entries whose host name
 * is a time-limited PIN code count as shared, and all others as not shared. Both read methods
 * initialize the singleton DBManager, copy the matching entries into a new list and close the
 * manager before returning. deleteDB removes the old database by name.
 */
package jp.wellavio.remotelinkfiles.ui.top;

import android.content.Context;

import java.util.ArrayList;

import jp.wellavio.remotelink3.utils.Rl3UtilPinCode;
import jp.wellavio.remotelinkfiles.ui.top.data.old.DBManager;
import jp.wellavio.remotelinkfiles.ui.top.data.old.LoginInfoDto;

public class LoginOldUtils {

    /**
     *すべての共有してないデバイスを取得
     */
    public static ArrayList<LoginInfoDto> getLoginList(Context context) {
        DBManager dbManager = DBManager.getInstance();
        dbManager.initialize(context);
        ArrayList<LoginInfoDto> ret = new ArrayList<>();
        for (LoginInfoDto info : dbManager.getLoginList()){
            // Keeps only entries whose host name is not a time-limited PIN code; getLoginShareList
            // applies the opposite test.
            if(!Rl3UtilPinCode.isLimitTimePinCode(info.getHostName())){
                ret.add(info);
            }
        }
        // The manager is closed before returning, so callers work only with the new ArrayList.
        dbManager.close();
        return ret;
    }

    public static ArrayList<LoginInfoDto> getLoginShareList(Context context) {
        DBManager dbManager = DBManager.getInstance();
        dbManager.initialize(context);
        ArrayList<LoginInfoDto> ret = new ArrayList<>();
        for (LoginInfoDto info : dbManager.getLoginList()){
            if(Rl3UtilPinCode.isLimitTimePinCode(info.getHostName())){
                ret.add(info);
            }
        }
        dbManager.close();
        return ret;
    }

    /**
     * DB削除
     * 旧使用のDBを削除
     */
    public static void deleteDB(Context context) {
        context.deleteDatabase("RemoteLinkFiles.db");
    }

}
