/*
 * Supplies the Cast framework's settings: a receiver application id plus media options in which
 * the media notification and the expanded controller both open ChromecastControllerActivity.
 */
package jp.wellavio.remotelinkfiles.ui.explorer;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ChromecastControllerActivity;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // Tapping the media notification brings up the controller activity.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(ChromecastControllerActivity.class.getName())
                .build();

        // The same activity also serves as the full-screen expanded controller, so both entry
        // points lead to one screen.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ChromecastControllerActivity.class.getName())
                .build();

        // The receiver id is given as a fixed literal rather than read from resources.
        CastOptions castOptions = new CastOptions.Builder()
                .setReceiverApplicationId("CC1AD845")
                .setCastMediaOptions(mediaOptions)
                .build();

        return castOptions;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returns null, adding no session providers beyond those built from the options above.
        return null;
    }
}
