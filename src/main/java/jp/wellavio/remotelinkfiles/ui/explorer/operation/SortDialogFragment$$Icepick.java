/*
 * Saves and restores the sort dialog's sortMode and isSortAsc through a Bundle, chained to the
 * base dialog class's own saving and restoring.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

import jp.wellavio.remotelinkfiles.common.widget.BaseDialogFragment$$Icepick;

public class SortDialogFragment$$Icepick<T extends SortDialogFragment> extends BaseDialogFragment$$Icepick<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("jp.wellavio.remotelinkfiles.ui.explorer.operation.SortDialogFragment$$Icepick.", BUNDLERS);
  /**
   * A null bundle leaves the target untouched; otherwise this class's two fields are set first and
   * the base class then restores its own.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.sortMode = H.getInt(state, "sortMode");
    target.isSortAsc = H.getBoolean(state, "isSortAsc");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "sortMode", target.sortMode);
    H.putBoolean(state, "isSortAsc", target.isSortAsc);
  }
}
