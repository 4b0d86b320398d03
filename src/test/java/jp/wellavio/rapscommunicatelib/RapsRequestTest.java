/*
 * Exercises RapsRequest against a NasServer that serves a temporary folder with the user admin.
 * The tests cover login, share listing, a paged folder listing, folder operations, a chunked
 * upload with whole and ranged download, and a thumbnail. Every request is asynchronous with a
 * callback, and await turns each one into a blocking value: the response data, or the integer
 * result code when the NAS refuses. The folder and the server are shared by all tests in the
 * class, while each test gets a fresh session from login.
 */
package jp.wellavio.rapscommunicatelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.rapscommunicatelib.request.data.getdir.OptionData;
import jp.wellavio.rapscommunicatelib.response.ResultCode;
import jp.wellavio.rapscommunicatelib.response.callback.GetmminfoCallback;
import jp.wellavio.rapscommunicatelib.response.callback.RapsBaseCallback;
import jp.wellavio.rapscommunicatelib.response.callback.UploadCallback;
import jp.wellavio.rapscommunicatelib.response.data.GetdirResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetsharelistResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GeturlResponseData;
import jp.wellavio.rapscommunicatelib.response.data.ResultGetmminfoData;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.nas.NasServer;

/** The NAS file API through the library's own RapsRequest, against the NAS stand-in's folder. */
@RunWith(RobolectricTestRunner.class)
public class RapsRequestTest {

    private static Path folder;
    private static NasServer nas;
    private final OkHttpClient client = new OkHttpClient();
    private RapsRequest raps;
    private String sid;

    @BeforeClass
    public static void startNas() throws Exception {
        folder = Files.createTempDirectory("nas");
        Path photos = Files.createDirectories(folder.resolve("photos"));
        // Files f000.txt to f119.txt plus pic.jpg make 121 entries in photos, which is the total
        // the paging test expects.
        for (int i = 0; i < 120; i++) {
            Files.writeString(photos.resolve(String.format("f%03d.txt", i)), "file " + i);
        }
        // A real 800x600 JPEG, so the thumbnail test can check that the 4:3 shape survives the
        // shrink.
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(100, 100, 400, 300);
        ImageIO.write(image, "jpg", photos.resolve("pic.jpg").toFile());
        Files.createDirectories(folder.resolve("music"));
        Properties settings = new Properties();
        // The property maps user admin to password "secret". Login relies on it, and so does the
        // wrong-password test, which uses any other password.
        settings.setProperty("user.admin", "secret");
        nas = new NasServer(folder, settings, 0, 0).start();
    }

    @AfterClass
    public static void stopNas() {
        nas.stop();
    }

    @Before
    public void login() throws Exception {
        // The port comes from the running server, and a new RapsRequest with its own session per
        // test keeps tests from sharing a session id.
        raps = new RapsRequest(client, "http://127.0.0.1:" + nas.getHttpPort() + "/");
        SimpleResponseData auth = (SimpleResponseData) await(l -> raps.auth("admin", "secret", "client", "", l));
        assertNotNull(auth.session);
        sid = auth.session;
    }

    @Test
    public void wrongPasswordOrSessionIsRefused() throws Exception {
        // On a refusal await returns the Integer result code, so it can be compared directly with
        // the ResultCode constants.
        assertEquals(ResultCode.RESULT_ERR_AUTH, await(l -> raps.auth("admin", "wrong", "client", "", l)));
        assertEquals(ResultCode.RESULT_INVALID_SESSION_ID, await(l -> raps.getsharelist("nosuchsession", l)));
    }

    @Test
    public void sharesAndAFolderInPages() throws Exception {
        GetsharelistResponseData shares = (GetsharelistResponseData) await(l -> raps.getsharelist(sid, l));
        // No order of shares is assumed, so the names are sorted before they are compared.
        assertEquals(Arrays.asList("music", "photos"), shares.sharelist.stream().map(s -> s.name).sorted().toList());

        OptionData page = new OptionData();
        // An index of 100 with maxnum 50 starts at the 101st entry. In the order the assertions
        // imply, that is f100.txt, and only 21 entries remain (f100.txt to f119.txt, then
        // pic.jpg), so fewer than maxnum come back while total still counts all 121.
        page.index = 100;
        page.maxnum = 50;
        GetdirResponseData dir = (GetdirResponseData) await(l -> raps.getdir(sid, "/photos/", page, l));
        assertEquals(121, dir.filelist.total);
        assertEquals(21, dir.filelist.file.size());
        assertEquals("f100.txt", dir.filelist.file.get(0).name);
        // The modification time comes back as a 14-character string.
        assertEquals(14, dir.filelist.file.get(0).mtime.length());
    }

    @Test
    public void folderMadeRenamedCopiedMovedAndDeleted() throws Exception {
        // Each step uses the one before it. A second mkdir of a must fail with RESULT_ERR_EXIST.
        // Then a becomes b, b is copied to music, and that copy is moved back inside b as c. Only
        // photos/b/c remains before the delete removes b along with its contents.
        await(l -> raps.mkdir(sid, "/photos/a", l));
        assertEquals(ResultCode.RESULT_ERR_EXIST, await(l -> raps.mkdir(sid, "/photos/a", l)));
        await(l -> raps.move(sid, "/photos/a", "/photos/b", l));
        await(l -> raps.copy(sid, "/photos/b", "/music/b", l));
        await(l -> raps.move(sid, "/music/b", "/photos/b/c", l));
        assertTrue(Files.isDirectory(folder.resolve("photos/b/c")));
        assertFalse(Files.exists(folder.resolve("photos/a")));
        assertFalse(Files.exists(folder.resolve("music/b")));
        await(l -> raps.delete(sid, "/photos/b", l));
        assertFalse(Files.exists(folder.resolve("photos/b")));
    }

    @Test
    public void uploadInChunksThenDownloadWholeAndResumed() throws Exception {
        byte[] data = new byte[250_000];
        // A fixed seed gives the same 250,000 bytes on every run.
        new Random(1).nextBytes(data);
        File local = File.createTempFile("upload", ".bin");
        Files.write(local.toPath(), data);
        CompletableFuture<Long> done = new CompletableFuture<>();
        long[] units = {0};
        // With units of 100,000 bytes, 250,000 bytes go up as 100,000 + 100,000 + 50,000.
        // onUnitFinish therefore runs three times, and onComplete hands 3 to the future.
        raps.setUploadSize(100_000);
        raps.upload(RuntimeEnvironment.getApplication(), sid, "/photos/up.bin", Uri.fromFile(local),
                "20240102030405", data.length, 0, new UploadCallback() {
                    @Override public void onUnitFinish(SimpleResponseData d, long total) { units[0]++; }
                    @Override public void onProgressUpdate(long total) { }
                    @Override public void onRapsError(int result) { done.completeExceptionally(new AssertionError(result)); }
                    @Override public void onComplete() { done.complete(units[0]); }
                    @Override public void onCancel() { done.completeExceptionally(new AssertionError("cancel")); }
                    @Override public void onError(Throwable t) { done.completeExceptionally(t); }
                });
        // The upload's callbacks need the main looper to run, and Robolectric runs it only when it
        // is idled. The loop idles it every 20 ms for up to 500 rounds, about 10 seconds, until
        // the future is done.
        for (int i = 0; i < 500 && !done.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The short wait here only reads a result the loop has already produced, and it fails if
        // the loop ran out first.
        assertEquals(3L, (long) done.get(1, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(folder.resolve("photos/up.bin")));

        GeturlResponseData url = (GeturlResponseData) await(l -> raps.geturl(sid, "/photos/up.bin", l));
        // the share URL, put on the endpoint this client uses (as the app puts it on its relay)
        String shared = url.file.url.replaceFirst("^https?://[^/]+/", "http://127.0.0.1:" + nas.getHttpPort() + "/");
        try (Response whole = client.newCall(new Request.Builder().url(shared).build()).execute()) {
            assertArrayEquals(data, whole.body().bytes());
        }
        // A Range starting at byte 200,000 must get 206 Partial Content and only the last 50,000
        // bytes of the upload.
        try (Response rest = client.newCall(new Request.Builder().url(shared)
                .header("Range", "bytes=200000-").build()).execute()) {
            assertEquals(206, rest.code());
            assertArrayEquals(Arrays.copyOfRange(data, 200_000, data.length), rest.body().bytes());
        }
    }

    @Test
    public void thumbnailOfAPicture() throws Exception {
        CompletableFuture<Bitmap> thumb = new CompletableFuture<>();
        raps.getmminfo(sid, "/photos/pic.jpg", RuntimeEnvironment.getApplication(), new GetmminfoCallback() {
            @Override public void callbackGetmminfoComplete(ResultGetmminfoData result) { thumb.complete(result.getBitmap()); }
            @Override public void callbackRapsError(int result) { thumb.completeExceptionally(new AssertionError(result)); }
            @Override public void callbackError(Throwable t) { thumb.completeExceptionally(t); }
        });
        Bitmap bitmap = thumb.get(10, TimeUnit.SECONDS);
        // made from the real 800x600 picture: same shape, shrunk
        assertEquals(4 * bitmap.getHeight(), 3 * bitmap.getWidth(), 3);
        assertTrue(bitmap.getWidth() <= 320);
    }

    /** Runs an asynchronous request; its data, or the NAS's result code when it refuses. */
    private static Object await(Consumer<RapsBaseCallback> request) throws Exception {
        // A CompletableFuture carries the callback's value to the test thread, which waits up to
        // 10 seconds. A null throwable is replaced with an AssertionError so the failure still has
        // a cause.
        CompletableFuture<Object> f = new CompletableFuture<>();
        request.accept(new RapsBaseCallback() {
            @Override public void callbackRapsComplete(RapsConsts.RequestType type, Object data) { f.complete(data); }
            @Override public void callbackRapsError(int result) { f.complete(result); }
            @Override public void callbackError(Throwable t) { f.completeExceptionally(t != null ? t : new AssertionError("no body")); }
        });
        return f.get(10, TimeUnit.SECONDS);
    }
}
