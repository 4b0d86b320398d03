/*
 * Copies the folder chooser activity's current directory, description, OK-button text and mkdir
 * flag into a Bundle and back, so they survive recreation.
 */
package jp.wellavio.remotelinkfiles.ui.receive;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class DownloadFolderChooserActivity$$Icepick<T extends jp.wellavio.remotelinkfiles.ui.receive.DownloadFolderChooserActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("jp.wellavio.remotelinkfiles.ui.receive.DownloadFolderChooserActivity$$Icepick.", BUNDLERS);
  /**
   * Returns at once on a null bundle and leaves the target's defaults. save writes the same four
   * keys that restore reads, so a key renamed in one must be renamed in the other.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.currentDir = H.getString(state, "currentDir");
    target.description = H.getString(state, "description");
    target.strBtnOk = H.getString(state, "strBtnOk");
    target.isMkdirEnabled = H.getBoolean(state, "isMkdirEnabled");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "currentDir", target.currentDir);
    H.putString(state, "description", target.description);
    H.putString(state, "strBtnOk", target.strBtnOk);
    H.putBoolean(state, "isMkdirEnabled", target.isMkdirEnabled);
  }
}
