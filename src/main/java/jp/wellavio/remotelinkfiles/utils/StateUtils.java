/*
 * Reads and writes the app's shared state through RLFApplication: the connected device's data and
 * login item, and one ExplorerState that holds session, directory, tag, filter, sort, edit mode,
 * selection and copy list. Every setter follows the same pattern: fetch the ExplorerState, change
 * one or more fields, and hand it back through setExplorerState. Selection and copying are linked:
 * prepareCopyOrMove moves the selection into the copy list, setEditMode clears that list outside
 * modes 2 and 3, and finishCopy ends the operation. init resets the explorer to a connected state
 * at the root.
 */
package jp.wellavio.remotelinkfiles.utils;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import jp.wellavio.remotelink3.utils.Rl3UtilPinCode;
import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.ExplorerState;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;

import timber.log.Timber;

/**
 * アプリ全体で使う状態を扱う
 */
public class StateUtils {
    public static ConnectingLandiskData getConnectingLandiskData() {
        return RLFApplication.getInstance().getConnectingLandiskData();
    }

    public static LoginItemData getLoginItemData() {
        return getConnectingLandiskData().getLoginItemData();
    }

    public static long getLandiskId() {
        return getLoginItemData().getLandiskId();
    }

    /**
     * Both the pin code and the key are read from a new Rl3UtilPinCode built from the stored pin
     * code on each call.
     */
    public static String getPincode() {
        Rl3UtilPinCode rl3UtilPinCode = new Rl3UtilPinCode(getOriginalPincode());
        return rl3UtilPinCode.strPinCode;
    }

    public static String getOriginalPincode() {
        return getLoginItemData().getPincode();
    }

    public static String getKey() {
        Rl3UtilPinCode rl3UtilPinCode = new Rl3UtilPinCode(getOriginalPincode());
        return rl3UtilPinCode.strKey;
    }

    public static void setConnectingLandiskData(ConnectingLandiskData data) {
        RLFApplication.getInstance().setConnectingLandiskData(data);
    }

    public static void setLoginItemData(LoginItemData data) {
        getConnectingLandiskData().setLoginItemData(data);

    }

    public static void setExplorerState(ExplorerState state) {
        RLFApplication.getInstance().setExplorerState(state);
    }

    public static ExplorerState getExplorerState() {
        return RLFApplication.getInstance().getExplorerState();
    }

    public static void init() {
        init("");
    }

    /**
     * setEditMode(0) also empties the copy list, and going to "/" already clears the tag;
     * setCurrentTag("") then sets it again explicitly.
     */
    public static void init(String session) {
        setConnected();
        setSession(session);
        setEditMode(0);

        updateFilter("");
        setCurrentDirectory("/");
        setCurrentTag("");

        clearSelectItem();
    }

    public static void setSession(String session) {
        ExplorerState info = getExplorerState();
        info.session = session;
        setExplorerState(info);
    }

    public static String getSession() {
        return getExplorerState().session;
    }

    public static void setCurrentDirectory(String destination) {
        Timber.d("cd : " + destination);
        ExplorerState info = getExplorerState();
        info.currentDirectory = destination;
        // Returning to the root always ends tag mode.
        if ("/".equals(destination)) {
            info.currentTag = "";
        }
        setExplorerState(info);
    }

    /**
     * Gives the same value as getCurrentDirectory, with no prefix added.
     */
    public static String getAbsoluteCurrentDirectory() {
        return getCurrentDirectory();
    }

    public static String getCurrentDirectory() {
        return getExplorerState().currentDirectory;
    }

    public static boolean isTagMode() {
        String tag = getCurrentTag();
        // Tag mode is on whenever the current tag is neither null nor blank.
        return !StringUtils.nullOrBlank(tag);
    }

    public static void setCurrentTag(String tag) {
        Timber.d("tag : " + tag);
        ExplorerState info = getExplorerState();
        info.currentTag = tag;
        setExplorerState(info);
    }

    public static String getCurrentTag() {
        return getExplorerState().currentTag;
    }

    /**
     * @param state ConnectMode
     */
    public static void setConnectMode(int state) {
        ExplorerState info = getExplorerState();
        info.connectState = state;
        setExplorerState(info);
    }

    /**
     * @return ConnectMode
     */
    public static int getConnectMode() {
        return getExplorerState().connectState;
    }

    /**
     * @return 接続済みかどうか
     */
    public static boolean isConnected() {
        // Connect modes follow the setters below: 0 means connecting, 1 connected and 2
        // unconnected.
        return getConnectMode() == 1;
    }

    /**
     * @return 接続中かどうか
     */
    public static boolean isConnecting() {
        return getConnectMode() == 0;
    }

    /**
     * 接続済みフラグを設定
     */
    public static void setConnected() {
        setConnectMode(1);
    }

    /**
     * 未接続フラグを設定
     */
    public static void setUnconnected() {
        setConnectMode(2);
        // Going unconnected also clears the session, while setConnected leaves the session alone.
        setSession("");
    }

    /**
     * 接続中フラグを設定
     */
    public static void setConnecting() {
        setConnectMode(0);
    }

    public static int getSortMode() {
        return getExplorerState().sortMode;
    }

    public static String getSortBase() { return getExplorerState().sortBase; }

    public static Sort getSortOrder() { return getExplorerState().sortOrder; }

    public static void setSortMode(int sortMode, String sortBase, Sort sortOrder) {
        ExplorerState info = getExplorerState();
        info.sortMode = sortMode;
        info.sortBase = sortBase;
        info.sortOrder = sortOrder;

        setExplorerState(info);
    }

    public static void setTileSize(int size) {
        ExplorerState info = getExplorerState();
        info.tileSize = size;
        setExplorerState(info);
    }

    public static int getTileSize() {
        return getExplorerState().tileSize;
    }

    /**
     * This overload writes only 1 or 0 and never touches the copy list, unlike setEditMode(int).
     */
    public static void setEditMode(boolean isEdit) {
        ExplorerState info = getExplorerState();
        info.editMode = isEdit ? 1 : 0;

        setExplorerState(info);
    }

    public static void setEditMode(int mode) {
        ExplorerState info = getExplorerState();
        info.editMode = mode;

        // コピー(2)・移動(3)以外ではコピー対象をクリア
        if (mode != 2 &&
                mode != 3) {
            info.copy.clear();
        }

        setExplorerState(info);
    }

    public static boolean isEditMode() {
        // Only mode 1 counts here; copy and move modes report false.
        return getEditMode() == 1;
    }

    public static boolean isCopyOrMoveMode() {
        return getEditMode() == 2
                || getEditMode() == 3;
    }

    public static int getEditMode() {
        return getExplorerState().editMode;
    }

    public static void updateFilter(String filter) {
        ExplorerState info = getExplorerState();
        info.filter = filter;
        setExplorerState(info);
    }

    public static String getFilter() {
        return getExplorerState().filter;
    }

    /**
     * Runs only in edit mode 1 with a non-empty selection: the copy list becomes the selection,
     * the selection is emptied and the current directory is stored as the source. The edit mode
     * itself is not changed. Otherwise it returns false and the state stays as it was.
     */
    public static boolean prepareCopyOrMove() {
        ExplorerState info = getExplorerState();
        if (info.editMode == 1 &&
                info.selected != null && !info.selected.isEmpty()) {
            info.copy.clear();
            info.copy.addAll(info.selected);
            info.selected.clear();
            info.copySrcDir = getAbsoluteCurrentDirectory();
            setExplorerState(info);
            return true;
        }
        return false;
    }

    public static ArrayList<String> getCopyList() {
        // Returns the state's own list, so changes made to it change the copy list directly.
        return getExplorerState().copy;
    }

    public static int getCopyCount() {
        ArrayList<String> list = getCopyList();
        return null == list ? 0 : list.size();
    }

    public static String getCopySrcDir() {
        return getExplorerState().copySrcDir;
    }

    public static void finishCopy() {
        // Sets editMode directly instead of calling setEditMode, then empties the copy list
        // itself.
        ExplorerState info = getExplorerState();
        info.editMode = 0;
        info.copy.clear();
        setExplorerState(info);
    }

    public static int getSelectCount() {
        ArrayList<String> list = getSelectItems();
        return null == list ? 0 : list.size();
    }

    public static ArrayList<String> getSelectItems() {
        return getExplorerState().selected;
    }

    public static boolean addSelectItem(String path) {
        ExplorerState info = getExplorerState();
        // A path that is already selected returns false, and nothing is written back.
        if (info.selected.contains(path)) {
            return false;
        }

        info.selected.add(path);

        setExplorerState(info);
        return true;
    }

    public static void removeSelectItem(String path) {
        ExplorerState info = getExplorerState();
        // List.remove(Object) removes only the first match; setSelectItemAll can add duplicates,
        // so setSelectItemList's loop removes every copy.
        info.selected.remove(path);

        setExplorerState(info);
    }

    public static void clearSelectItem() {
        ExplorerState info = getExplorerState();
        info.selected.clear();
        setExplorerState(info);
    }

    /**
     * Replaces the whole selection, keeping any duplicates in pathes; a null list is ignored.
     */
    public static void setSelectItemAll(List<String> pathes) {
        if (null != pathes) {
            ExplorerState info = getExplorerState();
            info.selected.clear();
            info.selected.addAll(pathes);
            setExplorerState(info);
        }
    }

    public static void setSelectItemList(List<String> pathes, boolean select) {
        if (null != pathes) {
            ExplorerState info = getExplorerState();

            if (select) {
                // Like addSelectItem, this skips paths that are already selected.
                for (String path : pathes) {
                    if (!info.selected.contains(path)) {
                        info.selected.add(path);
                    }
                }
            } else {
                for (String path : pathes) {
                    while (info.selected.contains(path)) {
                        info.selected.remove(path);
                    }
                }
            }
            setExplorerState(info);
        }
    }

    public static boolean selectItem(String path) {
        return addSelectItem(path);
    }

    public static void unselectItem(String path) {
        removeSelectItem(path);
    }

    public static boolean getHideState() {
        // True when the show-hidden-files preference is off.
        return !PrefUtils.loadShowHiddenFiles();
    }

    public static void setHideState(boolean state) {
        ExplorerState info = getExplorerState();
        info.hideFile = state;
        setExplorerState(info);
    }

    public static boolean isReadOnly() {
        return getExplorerState().isReadOnly;
    }

    public static void setIsReadOnly(boolean isReadOnly) {
        ExplorerState info = getExplorerState();
        info.isReadOnly = isReadOnly;
        setExplorerState(info);
    }

    public static boolean hasShareUserFunc() {
        // User sharing needs a pin code that is not time-limited and a non-null limit URL in the
        // connecting device's data.
        return !Rl3UtilPinCode.isLimitTimePinCode(getOriginalPincode()) &&
                null != getConnectingLandiskData().getTlimiturl();
    }
}
