/*
 * Gives explorer components access to a shared single scheduled executor.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.listener;

import java.util.concurrent.ScheduledExecutorService;

public interface ExecutorHolder {
    ScheduledExecutorService getSingleExecutor();
}
