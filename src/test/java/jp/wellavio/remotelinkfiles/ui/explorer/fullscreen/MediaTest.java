/*
 * Opens media from the NasFixture the way the explorer does. A JPEG is shown by PictureActivity,
 * and its EXIF make ends up in Realm. A video tapped in the explorer plays in PlayerActivity and
 * keeps its position across recreation, while a file deleted after listing brings up an error
 * dialog. Three MP3 files play through MusicService2, covering next track, shuffle and repeat.
 * Each test logs in first, and folders are listed into Realm through onRealm so Realm is used only
 * on its own handler thread.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import jp.wellavio.remotelinkfiles.Until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.widget.ImageView;
import androidx.fragment.app.DialogFragment;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import jp.wellavio.remotelinkfiles.NasFixture;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.rapscommunicatelib.response.data.GetdirResponseData;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.service.IMusicService;
import jp.wellavio.remotelinkfiles.service.MusicBroadcastReceiver;
import jp.wellavio.remotelinkfiles.service.MusicControl;
import jp.wellavio.remotelinkfiles.service.MusicService2;
import jp.wellavio.remotelinkfiles.ui.explorer.Explorer;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer.BasePlayer;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer.HlsPlayerManager;
import jp.wellavio.remotelinkfiles.ui.explorer.data.ExifDataRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Pictures, video and music of the NAS stand-in's folder, opened as the explorer opens them. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Shared by all tests; files written under its folder are what getdir lists and what the
     * viewers load.
     */
    private static NasFixture nas;
    private Application app;

    @BeforeClass
    public static void startStandIns() throws Exception {
        nas = new NasFixture();
    }

    @AfterClass
    public static void stopStandIns() {
        nas.close();
    }

    @Before
    public void login() {
        app = RuntimeEnvironment.getApplication();
        // Registers the NAS with the fixture's password and logs in before every test, so
        // StateUtils holds the session and endpoint that list() and the activities use.
        nas.login(app, nas.register(app, NasFixture.PASSWORD));
    }

    private static void until(BooleanSupplier c) throws InterruptedException {
        Until.until(c);
    }

    /** Runs on the app's Realm thread, where Realm may be used. */
    private static <T> T onRealm(Callable<T> job) throws Exception {
        // A FutureTask lets the test post work to the Realm handler and then block on its result;
        // an exception thrown by the job surfaces from get() wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(job);
        RealmUtils.getRealmHandler().post(task);
        // Blocks until the handler has run the job; if called on the Realm thread itself, this
        // would wait forever.
        return task.get();
    }

    /** The folder listed into Realm as the explorer lists it (getdir, then insertOrUpdatePathList). */
    private void list(String folder) throws Exception {
        RapsRequest request = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), StateUtils.getConnectingLandiskData().getEndPoint());
        // getDir may emit several pages; toList().blockingGet() waits for all of them, and each
        // page's filelist is then stored for the same folder in turn.
        for (GetdirResponseData page : RapsObservable.getDir(request, StateUtils.getSession(), folder).toList().blockingGet()) {
            onRealm(() -> {
                RealmUtils.insertOrUpdatePathList(page.filelist, folder);
                return null;
            });
        }
    }

    /** The viewer's intent as DirectoryFragment.openFile builds it. */
    private Intent open(Class<?> viewer, String parent, String name) {
        // The path and the file name travel as separate extras, along with the fixture's user and
        // password; PictureActivity's keys are used whatever the viewer class.
        return new Intent(app, viewer).putExtra(PictureActivity.KEY_PATH, parent).putExtra(PictureActivity.KEY_FILE_NAME, name)
                .putExtra(PictureActivity.KEY_USERNAME, NasFixture.USER).putExtra(PictureActivity.KEY_PASSWORD, NasFixture.PASSWORD);
    }

    @Test
    public void pictureShowsAndItsExifReachesRealm() throws Exception {
        File jpeg = nas.folder.resolve("photos/beach.jpg").toFile();
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // A 64 by 48 solid-colour image, so the size of the bitmap shown can be compared exactly.
        Graphics2D g = img.createGraphics(); g.setColor(Color.ORANGE); g.fillRect(0, 0, 64, 48); g.dispose();
        ImageIO.write(img, "jpg", jpeg);
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Wellavio");
        exif.setAttribute(ExifInterface.TAG_MODEL, "Cam 7");
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09");
        // saveAttributes rewrites the file in place, so the EXIF is on disk before the folder is
        // listed and the picture opened.
        exif.saveAttributes();
        // The folder is listed into Realm first because the EXIF is later read from the Realm row
        // for this path.
        list("/photos");

        // setup() takes the activity through create, start and resume.
        ActivityController<PictureActivity> c = Robolectric.buildActivity(PictureActivity.class, open(PictureActivity.class, "/photos/", "beach.jpg")).setup();
        // The picture loads in the background, so this polls until the ImageView holds a
        // BitmapDrawable.
        until(() -> {
            ImageView picture = c.get().findViewById(R.id.picture);
            return picture != null && picture.getDrawable() instanceof BitmapDrawable;
        });
        Bitmap shown = ((BitmapDrawable) ((ImageView) c.get().findViewById(R.id.picture)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
        assertEquals("beach.jpg", c.get().getSupportActionBar().getTitle().toString());

        // The EXIF row is filled in after the picture appears, so it is polled separately.
        until(() -> exifMake() != null);
        assertEquals("Wellavio", exifMake());
        c.pause().stop().destroy();
    }

    private String exifMake() {
        try {
            return onRealm(() -> {
                // Runs on the Realm thread; pictureExif stays null until the activity has stored
                // it, and null is then returned rather than thrown.
                ExifDataRealm e = RealmUtils.getPath("/photos/beach.jpg").realmGet$pictureExif();
                return e == null ? null : e.make;
            });
        } catch (Exception e) {
            // Wrapped as unchecked so the call fits inside the BooleanSupplier passed to until.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void videoTappedInTheExplorerPlaysAndAFileGoneFromTheNasGivesTheError() throws Exception {
        // Two 4096-byte videos under photos/clips; the second is deleted once the explorer has
        // listed it.
        Explorer.folder(nas, "clips", "clip.mp4", 4096, "gone.mp4", 4096);
        Explorer e = Explorer.start(nas).open("clips");
        Files.delete(nas.folder.resolve("photos/clips/gone.mp4")); // deleted on the NAS after the listing
        ActivityController<PlayerActivity> c = tapped(e, "clip.mp4");
        PlayerActivity a = c.get();
        // Waits for the player to reach STATE_READY, then checks that no error dialog came up.
        Explorer.until(() -> a.hlsManager.getPlaybackState() == com.google.android.exoplayer.ExoPlayer.STATE_READY);
        assertEquals(null, dialog(a));
        // a seek, then the phone turned: the new screen plays on from there
        java.lang.reflect.Field player = HlsPlayerManager.class.getDeclaredField("player");
        player.setAccessible(true);
        ((BasePlayer) player.get(a.hlsManager)).seekTo(1500);
        // recreate() destroys and rebuilds the activity as a configuration change would; the new
        // instance has to resume at 1500 ms.
        c.recreate();
        Explorer.until(() -> c.get().hlsManager.getPlaybackState() == com.google.android.exoplayer.ExoPlayer.STATE_READY);
        // Exactly 1500 is read back, so the saved position is restored as it was.
        assertEquals(1500, c.get().hlsManager.getCurrentPosition());
        c.pause().stop().destroy();

        ActivityController<PlayerActivity> gone = tapped(e, "gone.mp4");
        // For the deleted file the activity shows a dialog instead of playing, and its message is
        // the err_play_movie string.
        Explorer.until(() -> dialog(gone.get()) != null);
        android.widget.TextView m = dialog(gone.get()).getDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.err_play_movie), m.getText().toString());
        gone.pause().stop().destroy();
        // Lets leftover work from both players finish within this test.
        Explorer.settle();
    }

    /** The player the explorer starts for a tapped file. */
    private static ActivityController<PlayerActivity> tapped(Explorer e, String name) {
        e.tap(name);
        // tap() only asks for the player to start; Robolectric records that intent, and the test
        // builds the PlayerActivity from it.
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(e.activity).getNextStartedActivityForResult().intent).setup();
    }

    private static DialogFragment dialog(PlayerActivity a) {
        // The first DialogFragment among the activity's fragments, or null when none is attached.
        return (DialogFragment) a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment).findFirst().orElse(null);
    }

    @Test
    public void musicPlaysThePlaylistMovesOnAndKeepsShuffleAndRepeat() throws Exception {
        for (String n : new String[] {"a.mp3", "b.mp3", "c.mp3"}) {
            // Three files of 2048 zero bytes, named in play order.
            Files.write(nas.folder.resolve("music/" + n), new byte[2048]);
        }
        list("/music");
        // Read on the Realm thread, like every Realm access in this class.
        List<PathRealm> files = onRealm(() -> RealmUtils.getPlayableMusicPathListCopied("/music"));
        MusicService2 running = Robolectric.buildService(MusicService2.class).create().get();
        // Robolectric returns this service's binder for any bind to MusicService2, so MusicControl
        // binds to the instance created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService2.class), running.onBind(null));
        MusicControl control = new MusicControl(app);
        control.setReceiver(new MusicBroadcastReceiver(null));
        boolean[] connected = {false};
        // The callback runs once the service is bound; the one-element array lets the lambda set a
        // flag that the test can poll.
        control.startService(() -> connected[0] = true);
        until(() -> connected[0]);
        // Starts the playlist at index 0, which is a.mp3.
        control.setPlayListAndPlay(files, 0, true);
        IMusicService s = control.getService();
        until(() -> playing(s));
        assertEquals("/music/a.mp3", s.getCurrentFilePath());

        // ff moves on to the next entry, b.mp3 at position 1.
        s.ff();
        until(() -> playing(s));
        assertEquals("/music/b.mp3", s.getCurrentFilePath());
        assertEquals(1, s.getPositionInPlayList());

        s.setRepeatSetting(MusicService2.STATUS_REPEAT_ONE);
        s.setShuffle(true);
        // Turning on repeat-one and shuffle does not by itself change the current track.
        assertEquals("/music/b.mp3", s.getCurrentFilePath());
        s.ff();
        until(() -> playing(s));
        // With shuffle on, ff leaves b.mp3 even though repeat-one is set, yet
        // getPositionInPlayList still reports 1; both settings and the three-entry playlist are
        // kept.
        assertTrue(!"/music/b.mp3".equals(s.getCurrentFilePath()));
        assertEquals(1, s.getPositionInPlayList());
        assertTrue(s.isShuffle());
        assertEquals(MusicService2.STATUS_REPEAT_ONE, s.getRepeatSetting());
        assertEquals(3, s.getPlayList().length);
    }

    private static boolean playing(IMusicService s) {
        try {
            // Any exception from isPlaying is rethrown unchecked so the call fits a
            // BooleanSupplier.
            return s.isPlaying();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
