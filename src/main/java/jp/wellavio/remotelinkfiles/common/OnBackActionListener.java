/*
 * setOnBackListener wraps a Runnable as an OnBackInvokedCallback at default priority and stores
 * it. removeOnBackListener unregisters the stored callback from the given dispatcher and clears
 * it, so it must be given the dispatcher the callback was registered on.
 */
package jp.wellavio.remotelinkfiles.common;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.RequiresApi;

/**
 * 戻る操作の通知（OnBackInvokedDispatcher用）
 * Holds the one callback it registered, so that it can be taken off again.
 */
public class OnBackActionListener {

    private Object callback;

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    public void setOnBackListener(OnBackInvokedDispatcher dispatcher, Runnable action) {
        // Any earlier callback is removed first, so at most one stays registered through this
        // object.
        removeOnBackListener(dispatcher);
        OnBackInvokedCallback onBack = action::run;
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBack);
        callback = onBack;
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    public void removeOnBackListener(OnBackInvokedDispatcher dispatcher) {
        if (callback != null) {
            dispatcher.unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
            callback = null;
        }
    }
}
