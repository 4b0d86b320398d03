package jp.wellavio.remotelinkfiles;

import stubs.AndroidCAStore;
import stubs.AndroidKeyStore;

/**
 * Robolectric starts this instead of RLFApplication (its naming rule): the device's key stores,
 * which a desktop JVM lacks, are put in place before the app starts.
 */
public class TestRLFApplication extends RLFApplication {
    @Override
    public void onCreate() {
        AndroidCAStore.install();
        AndroidKeyStore.install();
        super.onCreate();
    }
}
