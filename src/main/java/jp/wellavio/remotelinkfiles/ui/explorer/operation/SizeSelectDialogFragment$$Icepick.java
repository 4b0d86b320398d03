/*
 * Saves and restores SizeSelectDialogFragment's sortMode and isSortAsc in a Bundle through
 * Icepick. It chains to the BaseDialogFragment handler for the inherited fields.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

import jp.wellavio.remotelinkfiles.common.widget.BaseDialogFragment$$Icepick;

public class SizeSelectDialogFragment$$Icepick<T extends SizeSelectDialogFragment> extends BaseDialogFragment$$Icepick<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  /**
   * Keys carry this class name as a prefix, so they do not collide with the parent handler's
   * entries in the same Bundle.
   */
  private static final Injector.Helper H = new Injector.Helper("jp.wellavio.remotelinkfiles.ui.explorer.operation.SizeSelectDialogFragment$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    // A null Bundle means a fresh start, so the fields keep their declared defaults and the parent
    // restore is skipped as well.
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
