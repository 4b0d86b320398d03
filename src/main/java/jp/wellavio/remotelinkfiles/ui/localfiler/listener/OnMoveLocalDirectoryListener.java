/*
 * Callbacks for local directory navigation, file taps and finishing with a path.
 */
package jp.wellavio.remotelinkfiles.ui.localfiler.listener;

import java.io.File;

public interface OnMoveLocalDirectoryListener {
    void onMoveDir(File dir);
    void onBackDir();
    void onTapFile(File file);
    void onFinish(String path);
}
