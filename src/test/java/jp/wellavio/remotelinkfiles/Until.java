package jp.wellavio.remotelinkfiles;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for what the app does on its own threads and posts back: 20 s at most. */
public final class Until {

    private Until() {
    }

    /** Runs the main looper's due work between short sleeps until c holds. */
    public static void until(BooleanSupplier c) throws InterruptedException {
        wait(c, false);
    }

    /** The same, letting the main looper's clock go on too (delayed posts, animations). */
    public static void untilClock(BooleanSupplier c) throws InterruptedException {
        wait(c, true);
    }

    private static void wait(BooleanSupplier c, boolean clock) throws InterruptedException {
        for (int i = 0; i < 400 && !c.getAsBoolean(); i++) {
            if (clock) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.getAsBoolean());
    }
}
