/*
 * Callbacks from the explorer list: item clicks, long clicks and operation requests with their
 * position, tag selection, and a share-folder choice that carries an error flag.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.listener;

import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.TagRealm;

public interface OnOperateFileListener {
    void onItemClick(int position, PathRealm pathRealm);
    void onTagSelect(int position, TagRealm tagRealm);

    void onItemLongClick(int position, PathRealm pathRealm);
    void onItemOperation(int position, PathRealm pathRealm);

    void onShareFolderSelect(int node, String path, boolean isErr);
}
