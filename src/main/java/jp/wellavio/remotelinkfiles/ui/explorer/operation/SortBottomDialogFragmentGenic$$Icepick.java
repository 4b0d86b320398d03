/*
 * Persists SortBottomDialogFragmentGenic's reqCode through Icepick's Bundle helpers, so the
 * request code survives fragment recreation. It chains to Injector.Object for the base save and
 * restore.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SortBottomDialogFragmentGenic$$Icepick<T extends SortBottomDialogFragmentGenic> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("jp.wellavio.remotelinkfiles.ui.explorer.operation.SortBottomDialogFragmentGenic$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    // With no saved Bundle, reqCode keeps its field default of 0.
    if (state == null) return;
    target.reqCode = H.getInt(state, "reqCode");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "reqCode", target.reqCode);
  }
}
