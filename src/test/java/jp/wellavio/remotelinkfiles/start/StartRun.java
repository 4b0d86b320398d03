/*
 * Drives the app's activities by hand under Robolectric, the way a phone would. run reads the
 * arguments that Start put in a system property, starts the servers, and launches an activity. It
 * then reads one command a line, acts on it, lets time pass with settle, and prints the screen
 * after each command. The back stack lives in stack rather than in Robolectric: launch and close
 * move activities through their lifecycle, and follow, called on every settle tick, picks up the
 * activities the app started and those that finished. The nested shadows take the system's part
 * for the camera, WebView layout and services.
 */
package jp.wellavio.remotelinkfiles.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.ExternalStorageDocuments;
import stubs.StandIns;
import stubs.nas.NasServer;

/**
 * Not a test (surefire excludes it): run by Start. The phone's screen for the app under
 * Robolectric: starts the stand-in servers (and a NAS over a folder), launches the launcher
 * activity, and after each step prints the screen (texts with their view ids) and saves
 * target/screens/NNN.png; takes one command a line from standard input (see README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {StartRun.PhoneServices.class, StartRun.PhoneCamera.class, StartRun.PhoneWebView.class,
        ExternalStorageDocuments.Resolver.class})
public class StartRun {

    // The time each command gets before the screen is printed; wait subtracts it, so a command's
    // total time matches the seconds asked for.
    private static final long SETTLE_MS = 1000;

    /** An activity on the back stack, and the request it answers when it was started for a result. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * The activity that started this one for a result; null for launches made by a command.
         */
        final Activity caller;
        /**
         * The start as Robolectric recorded it; its requestCode decides in close whether a result
         * is sent back.
         */
        final IntentForResult request;
        /**
         * Set once the entry is paused and stopped because another entry went above it, so it is
         * not stopped twice and only stopped entries are restarted.
         */
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity caller, IntentForResult request) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
        }
    }

    // Bottom first; the last entry is the shown activity that top returns.
    private final List<Entry> stack = new ArrayList<>();
    private Application app;
    private IntentForResult pending; // asked of another app (a picker) for a result
    // The activity that asked, so the picker's answer reaches it even if it is no longer on top.
    private Activity pendingCaller;
    // Made by the menu command and kept for one command only; only the screen command carries it
    // on.
    private Menu openMenu;
    // The last permission request already answered, so printScreen stops offering it and
    // permissions refuses to answer it twice.
    private PermissionsRequest answered;
    // Numbers the printed screens and their PNG files; push also uses it for its message ids.
    private int step;
    // The toast count already reported, so only a new toast is printed.
    private int toasts;
    private final Map<SurfaceView, String> surfaces = new HashMap<>(); // made, with their size
    private Bitmap scene; // what the camera sees (camera FILE)
    private final Map<String, byte[]> frames = new HashMap<>(); // the scene as NV21, by preview size
    // Counts settle ticks so that a preview frame goes out on every fifth tick.
    private int ticks;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ExternalStorageDocuments.install(); // the phone's shared storage, for the folder pickers' tree URIs
        // Start joins its arguments with newlines; with none, the list holds one empty string and
        // every indexOf below misses.
        List<String> args = Arrays.asList(System.getProperty("start.args", "").split("\n"));
        File screens = new File("target/screens");
        screens.mkdirs();
        // Old screenshots are removed so the numbered files belong to this run alone.
        for (File f : screens.listFiles((d, n) -> n.endsWith(".png"))) {
            f.delete();
        }
        // The servers stay up for the whole session and close when the command loop ends or
        // throws.
        try (StandIns standIns = new StandIns()) {
            // --nas takes two values: the folder to serve, then a properties file with the NAS's
            // settings.
            int nas = args.indexOf("--nas");
            if (nas >= 0) {
                Properties settings = new Properties();
                try (Reader r = Files.newBufferedReader(Paths.get(args.get(nas + 2)))) {
                    settings.load(r);
                }
                NasServer n = standIns.startNas(Paths.get(args.get(nas + 1)), settings);
                System.out.println("NAS stand-in over " + args.get(nas + 1) + ": pin " + n.getPin()
                        + ", http " + n.getHttpPort() + ", https " + n.getHttpsPort());
            }
            int scanner = args.indexOf("--scanner");
            if (scanner >= 0) {
                System.setProperty("scanner.pages", args.get(scanner + 1)); // the stand-in scanner's page images
            }
            int a = args.indexOf("--activity");
            // Without --activity, the manifest's launcher activity starts, with no caller and no
            // request.
            launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, a >= 0 ? args.get(a + 1) : launcher()), null, null);
            // Start-up gets twice the usual settle time before the first screen is printed.
            settle(2 * SETTLE_MS);
            printScreen();
            int c = args.indexOf("--commands");
            // Commands come from the --commands file if one is given, else from standard input.
            BufferedReader in = c >= 0 ? Files.newBufferedReader(Paths.get(args.get(c + 1)))
                    : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Blank lines and lines starting with # are neither echoed nor run.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                if (line.equals("quit")) {
                    break;
                }
                // A failing command is reported and the loop goes on; the screen is still printed
                // after it.
                try {
                    act(line);
                    settle(SETTLE_MS);
                } catch (Throwable t) {
                    System.out.println("error: " + t);
                    StackTraceElement[] trace = t.getStackTrace();
                    // trace[0] does not change inside the loop, so up to eight frames print only
                    // when the error arose outside this class; errors the commands throw
                    // themselves show just their message.
                    for (int i = 0; i < Math.min(8, trace.length) && !trace[0].getClassName().equals(StartRun.class.getName()); i++) {
                        System.out.println("    at " + trace[i]); // the app's failure
                    }
                }
                printScreen();
            }
        }
    }

    private String launcher() {
        // Asks the package manager for the app's MAIN/LAUNCHER activities and takes the first
        // match.
        List<ResolveInfo> r = app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        if (r.isEmpty()) {
            throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity: give --activity CLASS");
        }
        return r.get(0).activityInfo.name;
    }

    // ---- commands

    private void act(String line) throws Exception {
        // The command word, then the rest of the line as a single argument that may hold spaces.
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        // A menu opened by the previous command is taken and cleared, so menuitem can pick from it
        // and any other command closes it.
        Menu menu = openMenu;
        openMenu = null;
        switch (w[0]) {
            case "tap":
            case "longtap":
                // Lists are swiped until the view is found, then the view or its nearest clickable
                // parent gets the click.
                click(findScrolling(arg), w[0].equals("longtap"));
                break;
            case "type": {
                String[] p = arg.split("\\s+", 2);
                // The first word is the field's id name or text and the rest is typed; with no
                // text the field is emptied.
                View v = find(p[0]);
                if (!(v instanceof EditText)) {
                    throw new IllegalArgumentException(p[0] + " is no EditText");
                }
                // Focus comes first, as a tap on the field would give it, then the text is set.
                v.requestFocus();
                ((EditText) v).setText(p.length > 1 ? p[1] : "");
                break;
            }
            case "back":
                back();
                break;
            case "menu":
                openMenu = optionsMenu();
                break;
            case "menuitem":
                menuItem(menu, arg);
                break;
            case "drawer":
                // The drawer opens at once, without animation.
                first(top().getWindow().getDecorView(), DrawerLayout.class).openDrawer(GravityCompat.START, false);
                break;
            case "pick":
                pick(arg);
                break;
            case "allow":
            case "deny":
                permissions(w[0].equals("allow"));
                break;
            case "share":
                share(arg);
                break;
            case "start":
                // The activity is stacked like any other launch; of the launch flags, launch acts
                // only on single top, clear top and clear task.
                launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app, arg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, null);
                break;
            case "camera":
                // An empty argument clears the scene, so settle feeds no more frames; a new scene
                // also drops frames converted for the old one.
                scene = arg.isEmpty() ? null : BitmapFactory.decodeFile(new File(arg).getAbsolutePath());
                frames.clear();
                if (!arg.isEmpty() && scene == null) {
                    throw new IllegalArgumentException("no PNG or JPEG image: " + arg);
                }
                break;
            case "link":
                link(arg);
                break;
            case "push":
                push(arg);
                break;
            case "wait":
                // settle always runs at least one tick, and run then settles SETTLE_MS more, so
                // wait 3 gives settle(2000) plus 1000 ms, about 3 s in all.
                settle((long) (Double.parseDouble(arg) * 1000) - SETTLE_MS);
                break;
            case "screen":
                // Changes nothing, but keeps an open menu shown for the next print.
                openMenu = menu;
                break;
            default:
                // Any unknown word prints the list of commands.
                System.out.println("commands: tap|longtap ID_OR_TEXT, type ID TEXT, back, menu, menuitem TITLE_OR_ID,"
                        + " drawer, pick [PATH...], allow, deny, share FILE [MIME], start CLASS, camera [IMAGE], link URL, push KEY=VALUE...,"
                        + " wait SECONDS, screen, quit");
        }
    }

    private void click(View v, boolean longClick) {
        // Walks from the view up through its parents to the first one that takes the kind of click
        // asked for.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (longClick ? p.isLongClickable() : p.isClickable()) {
                if (!p.isEnabled()) {
                    throw new IllegalStateException(p.getClass().getSimpleName() + idName(p.getId()) + " is disabled: a touch does nothing"); // as on the phone
                }
                if (longClick) {
                    p.performLongClick();
                } else {
                    p.performClick();
                }
                return;
            }
            // A plain tap that reaches a list row before any clickable parent becomes the list's
            // item click for that row; long taps never take this way.
            if (!longClick && p.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) p.getParent();
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        // no clickable view: touch it, for touch listeners (e.g. on a RecyclerView)
        int[] at = new int[2];
        // With no clickable view, the touch goes to the window's root at the view's centre, in
        // window coordinates.
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // For a long tap the clock moves past the long-press timeout plus 100 ms, so the view's
        // long-press timer fires before ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longClick ? ViewConfiguration.getLongPressTimeout() + 100 : 50));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private void back() {
        List<View> ws = windows();
        // windows is sorted bottom first, so the last entry is the topmost window.
        View w = ws.isEmpty() ? null : ws.get(ws.size() - 1);
        // The topmost window gets back: a dialog, else the top activity, else a popup, which only
        // receives the raw back key down and up.
        if (dialogOf(w) != null) {
            dialogOf(w).onBackPressed();
        } else if (top() != null && w == top().getWindow().getDecorView()) {
            top().onBackPressed();
        } else if (w != null) { // a popup window
            long t = SystemClock.uptimeMillis();
            w.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            w.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        }
    }

    private static Dialog dialogOf(View window) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches by decor view; isShowing skips dialogs that Robolectric still lists after
            // they were dismissed.
            if (d.isShowing() && d.getWindow().getDecorView() == window) {
                return d;
            }
        }
        return null;
    }

    private Menu optionsMenu() {
        Activity a = top();
        // The menu is built afresh on each call through the activity's panel callbacks, as the
        // system would build it, without being shown.
        Menu m = new MenuBuilder(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
        return m;
    }

    private void menuItem(Menu menu, String name) {
        DrawerLayout d = first(top().getWindow().getDecorView(), DrawerLayout.class);
        NavigationView nav = d == null ? null : first(d, NavigationView.class);
        // An open navigation drawer's menu is searched first; otherwise the menu left open by menu
        // is used, or a fresh options menu is built.
        if (nav != null && d.isDrawerOpen(nav)) {
            MenuItem item = findItem(nav.getMenu(), name);
            nav.getMenu().performIdentifierAction(item.getItemId(), 0);
            return;
        }
        top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, findItem(menu != null ? menu : optionsMenu(), name));
    }

    private MenuItem findItem(Menu m, String name) {
        for (int i = 0; i < m.size(); i++) {
            MenuItem it = m.getItem(i);
            // A title matches ignoring case; an id matches by its resource entry name, in the same
            // form idName writes it.
            if (name.equalsIgnoreCase(String.valueOf(it.getTitle())) || idName(it.getItemId()).equals(" #" + name)) {
                return it;
            }
            if (it.hasSubMenu()) {
                // A miss in a submenu throws, which only moves the search on to the next item.
                try {
                    return findItem(it.getSubMenu(), name);
                } catch (IllegalArgumentException e) {
                    // not in this submenu
                }
            }
        }
        throw new IllegalArgumentException("no menu item " + name);
    }

    private void pick(String arg) {
        if (pending == null) {
            throw new IllegalStateException("no picker is waiting");
        }
        // An empty argument answers as a cancel with no data.
        int code = Activity.RESULT_CANCELED;
        Intent data = null;
        if (!arg.isEmpty()) {
            code = Activity.RESULT_OK;
            data = new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            String[] paths = arg.split("\\s+");
            // A folder picker gets a tree URI in the shared storage; any other picker gets a file
            // URI or the URI as given.
            boolean folder = Intent.ACTION_OPEN_DOCUMENT_TREE.equals(pending.intent.getAction());
            data.setData(folder ? treeUri(paths[0]) : uri(paths[0]));
            // The first path is also the data; the further paths join it in ClipData.
            if (paths.length > 1) { // several: as ClipData
                ClipData clip = ClipData.newRawUri(null, data.getData());
                for (int i = 1; i < paths.length; i++) {
                    clip.addItem(new ClipData.Item(uri(paths[i])));
                }
                data.setClipData(clip);
            }
        }
        IntentForResult r = pending;
        pending = null;
        // The result goes to the activity that asked, through Robolectric's receiveResult, which
        // matches it by the intent that was recorded.
        shadowOf(pendingCaller).receiveResult(r.intent, code, data);
    }

    /** Answers the permission request of the top activity, as the system's dialog would. */
    private void permissions(boolean allow) {
        PermissionsRequest p = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        // Robolectric keeps the last request after it is answered, so it is compared with answered
        // to refuse a second answer.
        if (p == null || p == answered) {
            throw new IllegalStateException("no permission request is waiting");
        }
        answered = p;
        if (allow) {
            // The grant or denial is recorded for the app before the callback runs, so checks made
            // inside the callback see it.
            shadowOf(app).grantPermissions(p.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(p.requestedPermissions);
        }
        // Every permission in the request gets the same answer.
        int[] results = new int[p.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        top().onRequestPermissionsResult(p.requestCode, p.requestedPermissions, results);
    }

    private void share(String arg) throws Exception {
        String[] p = arg.split("\\s+");
        // Without a MIME type one is guessed from the file name, and application/octet-stream is
        // used if no guess comes back.
        String type = p.length > 1 ? p[1] : URLConnection.guessContentTypeFromName(p[0]);
        Intent send = new Intent(Intent.ACTION_SEND).setType(type != null ? type : "application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, uri(p[0]))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        send.setClipData(ClipData.newRawUri(null, uri(p[0]))); // as startActivity moves EXTRA_STREAM there
        // Only the app's own activities are asked; the first match is launched as if another app
        // had shared to it.
        List<ResolveInfo> r = app.getPackageManager().queryIntentActivities(new Intent(send).setPackage(app.getPackageName()), 0);
        if (r.isEmpty()) {
            System.out.println("no activity of the app takes ACTION_SEND of " + send.getType() + " (no such intent filter in the manifest)");
            return;
        }
        launch(send.setClassName(app, r.get(0).activityInfo.name), null, null);
    }

    /** A folder picker's answer: the external storage provider's tree URI of the folder (made if missing) in the shared storage. */
    private static Uri treeUri(String p) {
        String storage = Environment.getExternalStorageDirectory().getPath();
        // A path under the storage directory is made relative to it, and slashes are stripped at
        // both ends; e.g. STORAGE/Docs/ and Docs both give the document id primary:Docs.
        String rel = (p.startsWith(storage + "/") ? p.substring(storage.length()) : p).replaceAll("^/+|/+$", "");
        new File(storage, rel).mkdirs();
        return DocumentsContract.buildTreeDocumentUri(ExternalStorageDocuments.AUTHORITY, "primary:" + rel);
    }

    /** Hands the URL to the shown web page's client, as a tapped link or the page's script does; unless it takes it, the page goes there. */
    private void link(String url) {
        List<WebView> webs = new ArrayList<>();
        windows().forEach(w -> all(w, WebView.class, webs));
        if (webs.isEmpty()) {
            throw new IllegalStateException("no web page is shown");
        }
        // The last WebView collected is in the topmost window.
        WebView web = webs.get(webs.size() - 1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Built to look like a tapped main-frame GET, so shouldOverrideUrlLoading sees the kind of
        // navigation a user makes.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        if (client == null || !client.shouldOverrideUrlLoading(web, request)) {
            web.loadUrl(url);
        }
    }

    /** Hands a message with that data to the app's messaging service, as Firebase does (on its own thread). */
    private void push(String arg) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Only a service of the app that resolves the messaging event intent can take the message.
        ComponentName c = PhoneServices.own(event);
        if (c == null || arg.isEmpty()) {
            throw new IllegalArgumentException(c == null ? "no service of the app takes " + event.getAction() : "push KEY=VALUE ...");
        }
        RemoteMessage.Builder m = new RemoteMessage.Builder(app.getPackageName() + "@fcm.googleapis.com").setMessageId("start-" + step);
        // Splits only before a space that is followed by KEY=, so values may hold spaces; a=1
        // b=hello world c=2 gives keys a, b and c, with b set to hello world.
        for (String kv : arg.split("\\s+(?=[^\\s=]+=)")) { // a value runs to the next KEY=
            String[] p = kv.split("=", 2);
            m.addData(p[0], p.length > 1 ? p[1] : "");
        }
        // run creates the service if it is not yet running and registers it with PhoneServices, so
        // it is listed and later ended like any other.
        FirebaseMessagingService s = (FirebaseMessagingService) PhoneServices.run(c, event).controller.get();
        RemoteMessage message = m.build();
        new Thread(() -> s.onMessageReceived(message), "Firebase-Messaging").start();
    }

    private static Uri uri(String p) {
        // A string that starts with a lowercase scheme and a colon is parsed as a URI; anything
        // else is a file path, made absolute.
        return p.matches("^[a-z]+:.*") ? Uri.parse(p) : Uri.fromFile(new File(p).getAbsoluteFile());
    }

    // ---- the back stack

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    // Applies the system's launch rules to this stack. It finds the highest entry of the same
    // class and reads the launch mode. It then clears the task, or the entries above that match,
    // and either gives a matching top a new intent or stops the current top and sets up a new
    // instance.
    private void launch(Intent intent, Activity caller, IntentForResult request) throws Exception {
        String cls = intent.getComponent().getClassName();
        int flags = intent.getFlags();
        // Keeps the last match, the highest entry of the class, which is where clear top cuts.
        int at = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).controller.get().getClass().getName().equals(cls)) {
                at = i;
            }
        }
        // An activity that is not in the manifest counts as standard.
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: a standard activity
        }
        // Any launch mode other than standard counts as single top here.
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
        // Clear top applies only when the class is already on the stack: by the flag, or for
        // launch modes from singleTask upward, whose constants are above singleTop's.
        boolean clearTop = at >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode >= ActivityInfo.LAUNCH_SINGLE_TASK);
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                // Clear task destroys every entry without resuming any of those below.
                close(stack.get(stack.size() - 1), false);
            }
        } else if (clearTop) {
            while (stack.size() > at + 1) {
                // The entries above the match close one by one, each resuming the one below, so
                // the match ends up resumed on top.
                close(stack.get(stack.size() - 1), true);
            }
        }
        // With single top, a matching top gets onNewIntent instead of a new instance; after clear
        // top that top is the match.
        if (top() != null && top().getClass().getName().equals(cls) && singleTop) {
            stack.get(stack.size() - 1).controller.newIntent(intent);
            System.out.println("(new intent to " + cls + ")");
            return;
        }
        // Clear top without single top replaces the match: it closes here and a new instance takes
        // its place. The size check keeps this out after clear task has emptied the stack.
        if (clearTop && at < stack.size()) {
            close(stack.get(at), false);
        }
        // The current top is paused and stopped before the new one starts, and the flag keeps it
        // from being stopped again.
        if (!stack.isEmpty() && !stack.get(stack.size() - 1).stopped) {
            Entry prev = stack.get(stack.size() - 1);
            prev.controller.pause().stop();
            prev.stopped = true;
        }
        System.out.println("(starts " + cls + ")");
        Class<? extends Activity> c = Class.forName(cls).asSubclass(Activity.class);
        // Robolectric's setup runs create, start, post-create and resume, and makes the window
        // visible.
        stack.add(new Entry(Robolectric.buildActivity(c, intent).setup(), caller, request));
    }

    /** Takes the activity off the stack: destroyed, its result to its caller, the one below resumed. */
    private void close(Entry e, boolean resumeNext) {
        Activity a = e.controller.get();
        // An entry already stopped by a launch is only destroyed.
        if (!e.stopped) {
            e.controller.pause().stop();
        }
        e.controller.destroy();
        stack.remove(e);
        System.out.println("(" + a.getClass().getName() + " closed)");
        // A result goes back only for a request with a requestCode of zero or more, and only while
        // its caller is still on the stack.
        if (e.request != null && e.request.requestCode >= 0 && stack.stream().anyMatch(s -> s.controller.get() == e.caller)) {
            // The result code and data are the ones the closing activity set.
            shadowOf(e.caller).receiveResult(e.request.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        Entry next = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Only a stopped entry below is restarted; clear task passes false, so nothing resumes
        // between its removals.
        if (resumeNext && next != null && next.stopped) {
            next.controller.restart().resume();
            next.stopped = false;
        }
    }

    /** Follows the app: activities it started (in the app: launched; outside: told) and those finished. */
    private void follow() throws Exception {
        // Repeats while anything changed, since an activity that was launched or closed can start
        // or finish others during its lifecycle.
        for (boolean again = true; again; ) {
            again = false;
            List<IntentForResult> started = new ArrayList<>();
            // Drains Robolectric's record of started activities through a method reached by
            // reflection; the records are then handled in the reverse of the order they were
            // taken.
            for (IntentForResult r; (r = ReflectionHelpers.callInstanceMethod(shadowOf(ShadowInstrumentation.getInstrumentation()),
                    "getNextStartedActivityForResult")) != null; ) {
                started.add(r);
            }
            Collections.reverse(started);
            for (IntentForResult r : started) {
                again = true;
                Intent i = r.intent;
                // An explicit intent keeps its component; an implicit one is resolved, and counts
                // as the app's only when it resolves into the app's package.
                ResolveInfo ri = i.getComponent() != null ? null : app.getPackageManager().resolveActivity(i, 0);
                String cls = i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())
                        ? i.getComponent().getClassName()
                        : ri != null && ri.activityInfo.packageName.equals(app.getPackageName()) ? ri.activityInfo.name : null;
                Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
                String what = i + (inner != null ? " for " + inner : "");
                if (cls != null) {
                    // The app's own activity is launched with the current top as its caller, so
                    // close can send the result back.
                    launch(new Intent(i).setClassName(app, cls), top(), r);
                } else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                    continue; // the system's permission dialog: answered by allow | deny
                } else if (r.requestCode >= 0) {
                    // A start for a result outside the app waits for pick; a later one replaces an
                    // unanswered one.
                    pending = r;
                    pendingCaller = top();
                    System.out.println("(asks another app for a result: " + what + "; answer: pick " + (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(i.getAction())
                            ? "FOLDER (in the shared storage " + Environment.getExternalStorageDirectory() + ")" : "PATH...") + ", or pick to cancel)");
                } else {
                    // Other starts outside the app are only reported.
                    System.out.println("(opens outside the app: " + what + ")");
                }
            }
            // Scans from the top down, so removing an entry does not shift the entries still to
            // check.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    // Each finishing activity closes and resumes the one below, which may then
                    // handle a result and start or finish more.
                    close(stack.get(i), true);
                    again = true;
                }
            }
        }
    }

    /** Runs the main looper as time passes, giving the app's background threads time to post back. */
    private void settle(long ms) throws Exception {
        // Uses the wall clock, so background threads get real time while the looper's clock moves
        // 20 ms per tick.
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (View w : windows()) {
                computeScroll(w); // as drawing a frame does: drawer slides, scroller flings
            }
            surfaces();
            // Frames are converted once per preview size and reused from frames until the camera
            // command changes the scene.
            if (scene != null && PhoneCamera.previewing != null && ticks++ % 5 == 0) { // a frame each 100 ms
                Camera.Size size = PhoneCamera.previewing.getParameters().getPreviewSize();
                shadowOf(PhoneCamera.previewing).invokePreviewCallback(frames.computeIfAbsent(size.width + "x" + size.height,
                        k -> nv21(scene, size.width, size.height)));
            }
            // Runs on every tick: services that stopped themselves are ended, then the activities
            // the app started or finished are followed.
            PhoneServices.stopped();
            follow();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * As the phone's compositor: each shown SurfaceView has its surface (made, sized), and loses it when it leaves the screen;
     * each shown TextureView gets its SurfaceTexture once.
     */
    private void surfaces() {
        List<TextureView> textures = new ArrayList<>();
        windows().forEach(w -> all(w, TextureView.class, textures));
        for (TextureView v : textures) {
            // A TextureView gets a surface only once it has a listener and a laid-out width; after
            // that getSurfaceTexture is non-null, so it is skipped.
            if (v.getSurfaceTexture() == null && v.getSurfaceTextureListener() != null && v.getWidth() > 0) {
                v.setSurfaceTexture(new SurfaceTexture(false));
                v.getSurfaceTextureListener().onSurfaceTextureAvailable(v.getSurfaceTexture(), v.getWidth(), v.getHeight());
            }
        }
        List<SurfaceView> now = new ArrayList<>();
        windows().forEach(w -> all(w, SurfaceView.class, now));
        // Loops over a copy of the keys because it removes while looping; a view no longer on
        // screen gets surfaceDestroyed through its holder's callbacks.
        for (SurfaceView v : new ArrayList<>(surfaces.keySet())) {
            if (!now.contains(v)) {
                surfaces.remove(v);
                ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
                // The callbacks are copied, so one that removes itself does not disturb the loop.
                new ArrayList<>(h.getCallbacks()).forEach(cb -> cb.surfaceDestroyed(h));
            }
        }
        for (SurfaceView v : now) {
            String size = v.getWidth() + "x" + v.getHeight();
            // put returns the size last seen, null for a new view: a new view gets surfaceCreated
            // and then surfaceChanged, while a resized one, say from 0x0 to 720x1000, gets only
            // surfaceChanged.
            String was = surfaces.put(v, size);
            if (!size.equals(was)) {
                ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) {
                    if (was == null) {
                        cb.surfaceCreated(h);
                    }
                    cb.surfaceChanged(h, h.getRequestedFormat(), v.getWidth(), v.getHeight());
                }
            }
        }
    }

    private static void computeScroll(View v) {
        // Covers the view and every descendant, hidden ones too, so a scroller moves even while
        // its view is off screen.
        v.computeScroll();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            computeScroll(((ViewGroup) v).getChildAt(i));
        }
    }

    // ---- the screen

    /** The windows on the screen, bottom first: the top activity's, then dialogs and popups. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            // The window list holds every activity's decor view; those of activities below the top
            // are left out, and so are invisible windows.
            boolean covered = stack.stream().anyMatch(e -> e.controller.get() != top() && e.controller.get().getWindow().peekDecorView() == w);
            if (!covered && w.getVisibility() == View.VISIBLE) {
                out.add(w);
            }
        }
        // The sort is stable, so windows of the same type keep the window manager's order; e.g. an
        // activity's base window (type 1) comes before a dialog (2) and a panel popup (1000).
        out.sort(Comparator.comparingInt(w -> ((WindowManager.LayoutParams) w.getLayoutParams()).type)); // z-order
        return out;
    }

    private void printScreen() throws Exception {
        step++;
        Activity top = top();
        // Each screen is headed by its number and by the top activity's class.
        System.out.println(String.format("=== %03d %s ===", step, top == null ? "(no activity: the app is closed)" : top.getClass().getName()));
        List<View> ws = windows();
        for (View w : ws) {
            // Windows other than the top activity's are labelled as a dialog, or by their window
            // title cut at the first colon.
            if (top == null || w != top.getWindow().getDecorView()) {
                Dialog d = dialogOf(w);
                System.out.println(d != null ? "-- dialog " + d.getClass().getSimpleName()
                        : "-- window " + String.valueOf(((WindowManager.LayoutParams) w.getLayoutParams()).getTitle()).replaceFirst(":.*", ""));
            }
            print(w, 0);
        }
        if (openMenu != null) {
            System.out.println("-- options menu" + (openMenu.hasVisibleItems() ? "" : " (no items)"));
            printMenu(openMenu, "  ");
        }
        // Only the latest toast is printed, and only if the count grew since the last screen, so
        // several toasts in one step show as one.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("-- toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        if (pending != null) {
            System.out.println("-- waiting for a picker: pick PATH...");
        }
        PermissionsRequest p = top == null ? null : shadowOf(top).getLastRequestedPermission();
        // A request is offered on each screen until permissions answers it.
        if (p != null && p != answered) {
            System.out.println("-- asks for permissions " + Arrays.toString(p.requestedPermissions) + ": allow | deny");
        }
        png(ws, new File(String.format("target/screens/%03d.png", step)));
    }

    private static boolean shown(View v) {
        // getGlobalVisibleRect is false when no part of the view lies inside its window, e.g. when
        // it is scrolled out or has zero size.
        return v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(new Rect()); // on the screen
    }

    private void print(View v, int depth) {
        if (!shown(v)) {
            return;
        }
        String line = describe(v);
        if (line != null) {
            System.out.println("  ".repeat(depth) + line);
        }
        // A NavigationView's child views are not walked; its header views and its menu are printed
        // instead.
        if (v instanceof NavigationView) { // its header views, then its menu
            NavigationView nav = (NavigationView) v;
            for (int i = 0; i < nav.getHeaderCount(); i++) {
                print(nav.getHeaderView(i), depth + 1);
            }
            System.out.println("  ".repeat(depth + 1) + "drawer menu:");
            printMenu(nav.getMenu(), "  ".repeat(depth + 2));
            return;
        }
        if (!(v instanceof ViewGroup)) {
            return;
        }
        ViewGroup g = (ViewGroup) v;
        List<View> children = children(g);
        // The indent grows only where a group has more than one shown child, so chains of single
        // wrappers do not deepen the output.
        int d = depth + (children.size() > 1 ? 1 : 0);
        for (View c : children) {
            if (g instanceof RecyclerView || g instanceof AbsListView) {
                // List rows are labelled with their adapter position.
                int pos = g instanceof RecyclerView ? ((RecyclerView) g).getChildAdapterPosition(c) : ((AbsListView) g).getPositionForView(c);
                System.out.println("  ".repeat(d) + "item " + pos + ":");
                print(c, d + 1);
            } else {
                print(c, d);
            }
        }
    }

    /** The children on the screen; of a DrawerLayout with an open drawer, that drawer only. */
    private static List<View> children(ViewGroup g) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            // An open drawer, a child with a drawer gravity, hides everything else in its
            // DrawerLayout.
            if (shown(c) && g instanceof DrawerLayout && ((DrawerLayout.LayoutParams) c.getLayoutParams()).gravity != Gravity.NO_GRAVITY
                    && ((DrawerLayout) g).isDrawerOpen(c)) {
                return List.of(c);
            }
            if (shown(c)) {
                out.add(c);
            }
        }
        return out;
    }

    private String describe(View v) {
        // AppCompat and Material prefixes are dropped, so an AppCompatTextView prints as TextView.
        String name = v.getClass().getSimpleName().replaceFirst("^(AppCompat|Material)(?=[A-Z])", "") + idName(v.getId());
        CharSequence desc = v.getContentDescription();
        // Checkable views show [x] or [ ], and disabled views are marked.
        String state = (v instanceof CompoundButton || v instanceof CheckedTextView ? ((Checkable) v).isChecked() ? " [x]" : " [ ]" : "") + (v.isEnabled() ? "" : " (disabled)");
        if (v instanceof EditText) {
            CharSequence hint = ((EditText) v).getHint();
            return name + " \"" + ((EditText) v).getText() + "\"" + (hint != null ? " hint \"" + hint + "\"" : "") + state;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty TextView falls back to its content description; it prints only if it then
            // has text or is clickable.
            if (t.length() == 0) {
                t = desc;
            }
            return t != null && t.length() > 0 || v.isClickable() ? name + " \"" + (t != null ? t : "") + "\"" + state : null;
        }
        if (v instanceof ImageView && (desc != null || v.isClickable())) {
            return name + (desc != null ? " (" + desc + ")" : "") + state;
        }
        if (v instanceof ProgressBar && ((ProgressBar) v).isIndeterminate()) {
            return name + " (busy)";
        }
        if (v instanceof WebView) {
            return name + " " + ((WebView) v).getUrl();
        }
        // Other views print only when clickable and named by an id or a description; a null line
        // still lets print walk their children.
        return v.isClickable() && (v.getId() != View.NO_ID || desc != null)
                ? name + (desc != null ? " (" + desc + ")" : "") + " (clickable)" + state : null;
    }

    private void printMenu(Menu m, String indent) {
        for (int i = 0; i < m.size(); i++) {
            MenuItem it = m.getItem(i);
            if (it.isVisible()) {
                System.out.println(indent + "item" + idName(it.getItemId()) + " \"" + it.getTitle() + "\""
                        + (it.isCheckable() ? it.isChecked() ? " [x]" : " [ ]" : "") + (it.isEnabled() ? "" : " (disabled)"));
                if (it.hasSubMenu()) {
                    printMenu(it.getSubMenu(), indent + "  ");
                }
            }
        }
    }

    private String idName(int id) {
        try {
            // Ids whose top byte is zero are not resource ids (View.generateViewId makes such
            // ids), and NO_ID is -1; these, and ids the resources cannot name, print nothing.
            return (id >>> 24) == 0 || id == View.NO_ID ? "" : " #" + app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The view with that id name, else with that text (or content description), else containing it; topmost window first. */
    private View find(String key) {
        List<View> all = new ArrayList<>();
        List<View> ws = windows();
        // Views are collected from the topmost window down, so within each pass a view in a dialog
        // wins over one beneath it.
        for (int i = ws.size() - 1; i >= 0; i--) {
            collect(ws.get(i), all);
        }
        // Three passes: an exact id beats an exact text, which beats a text that contains the key
        // ignoring case; e.g. Save finds a button reading Save before one reading Save as.
        for (int pass = 0; pass < 3; pass++) {
            for (View v : all) {
                // A TextView's text, or its content description when the text is empty.
                String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText().toString()
                        : v.getContentDescription() != null ? v.getContentDescription().toString() : null;
                if (pass == 0 && idName(v.getId()).equals(" #" + key)
                        || pass == 1 && key.equals(text)
                        || pass == 2 && text != null && text.toLowerCase().contains(key.toLowerCase())) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("nothing on the screen has the id or text " + key);
    }

    /** As find, after swiping the lists on the screen (topmost first) through until it is shown. */
    private View findScrolling(String key) {
        try {
            return find(key);
        } catch (IllegalArgumentException notShown) {
            List<ViewGroup> lists = new ArrayList<>();
            windows().forEach(w -> all(w, ViewGroup.class, lists));
            // Only RecyclerView and AbsListView are swiped; the list is reversed so the topmost
            // window's lists are tried first.
            lists.removeIf(l -> !(l instanceof RecyclerView || l instanceof AbsListView));
            Collections.reverse(lists);
            for (ViewGroup l : lists) {
                // Each list is swiped to its end, then back, checking after every swipe.
                for (int dir : new int[] {1, -1}) {
                    while (l.canScrollVertically(dir)) {
                        // Each swipe moves two thirds of the list's height, so rows overlap
                        // between steps; e.g. a 900 px list moves 600 px.
                        int by = dir * l.getHeight() * 2 / 3;
                        if (l instanceof RecyclerView) {
                            l.scrollBy(0, by);
                        } else {
                            ((AbsListView) l).scrollListBy(by);
                        }
                        // The looper runs 50 ms so the list lays out the rows just scrolled in
                        // before find looks.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                        try {
                            return find(key);
                        } catch (IllegalArgumentException stillNot) {
                            // swipe on
                        }
                    }
                }
            }
            // When no list brings it into view, the first failure is rethrown.
            throw notShown;
        }
    }

    private void collect(View v, List<View> out) {
        if (!shown(v)) {
            return;
        }
        // Parents come before their children; through children, an open drawer hides the rest of
        // its DrawerLayout.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (View c : children((ViewGroup) v)) {
                collect(c, out);
            }
        }
    }

    /** The shown views of that type in the tree, in drawing order. */
    private static <T extends View> void all(View v, Class<T> type, List<T> out) {
        if (!shown(v)) {
            return;
        }
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            children((ViewGroup) v).forEach(c -> all(c, type, out));
        }
    }

    /** The first view of that type in the tree, or null. */
    private static <T extends View> T first(View v, Class<T> type) {
        // Unlike all, this also searches views that are not shown, depth first.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = first(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Draws the windows as the screen shows them: each placed by its gravity, dialogs over a dimmed screen. */
    private void png(List<View> ws, File out) throws Exception {
        // The bitmap takes the display's size, and the windows are drawn bottom first over black.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View w : ws) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A window that dims behind darkens all that was drawn before it by its dimAmount;
                // e.g. 0.6 gives alpha 153.
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect r = new Rect();
            // Places the window's size on the screen by its gravity and x, y offsets; e.g. a
            // centred 300 px dialog on a 720 px screen starts at 210.
            Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, width, height), lp.x, lp.y, r);
            canvas.save();
            canvas.translate(r.left, r.top);
            w.draw(canvas);
            canvas.restore();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            // Quality is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("(screen " + out.getPath() + ")");
    }

    /** The camera's preview frame (NV21, w x h) of a scene: turned to the sensor's orientation, fitted, centred on grey. */
    private static byte[] nv21(Bitmap scene, int w, int h) {
        // Turned 90 degrees when the scene and the frame differ in orientation, one landscape and
        // the other portrait.
        if (scene.getWidth() > scene.getHeight() != w > h) {
            Matrix turn = new Matrix();
            turn.postRotate(90);
            scene = Bitmap.createBitmap(scene, 0, 0, scene.getWidth(), scene.getHeight(), turn, true);
        }
        // The smaller ratio fits the scene inside the frame; e.g. a 1000x500 scene in a 640x480
        // frame scales by 0.64 to 640x320, leaving 80 grey rows above and below.
        float s = Math.min((float) w / scene.getWidth(), (float) h / scene.getHeight());
        float sw = scene.getWidth() * s, sh = scene.getHeight() * s;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.GRAY);
        c.drawBitmap(scene, null, new RectF((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // NV21 is a full-size luma plane followed by one interleaved V, U pair per 2x2 block,
        // hence w*h*3/2 bytes.
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = px[y * w + x], r = p >> 16 & 255, g = p >> 8 & 255, bl = p & 255;
                // The luma weights sum to 256, so white gives 255 after the shift.
                out[y * w + x] = (byte) ((77 * r + 150 * g + 29 * bl) >> 8);
                if (x % 2 == 0 && y % 2 == 0) { // V then U, for each 2x2 block
                    // Chroma comes from the block's top-left pixel only; its V and U sit at the
                    // even x of row y/2 of the chroma plane.
                    out[w * h + y / 2 * w + x] = (byte) (((128 * r - 107 * g - 21 * bl) >> 8) + 128);
                    out[w * h + y / 2 * w + x + 1] = (byte) (((-43 * r - 85 * g + 128 * bl) >> 8) + 128);
                }
            }
        }
        return out;
    }

    // ---- the system's part

    /** The phone's camera: the one whose preview runs is the one `camera FILE` shows the scene to. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * Static, so settle can reach the camera whose preview runs; a later startPreview on
         * another camera takes its place.
         */
        static Camera previewing;
        @RealObject
        private Camera real;

        @Implementation
        @Override
        protected void startPreview() {
            super.startPreview();
            previewing = real;
        }

        @Implementation
        @Override
        protected void stopPreview() {
            super.stopPreview();
            // Cleared only when this camera is the one previewing, so stopping another camera
            // leaves it.
            previewing = previewing == real ? null : previewing;
        }

        @Implementation
        @Override
        protected void release() {
            // The preview stops first, so a released camera gets no more frames.
            stopPreview();
            super.release();
        }
    }

    /** The phone's WebView takes the place its layout gives it (without a renderer, Robolectric's keeps none). */
    @Implements(WebView.class)
    public static class PhoneWebView extends ShadowWebView {
        @RealObject
        private WebView real;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Sets the bounds directly, and the real setFrame does not run; drawing and
            // getGlobalVisibleRect then see the size the layout gave.
            real.setLeft(left);
            real.setTop(top);
            real.setRight(right);
            real.setBottom(bottom);
            return true;
        }
    }

    /** The phone's services for the app's own (the manifest's): started and bound ones run (onCreate, onStartCommand,
     *  onBind, onDestroy once stopped and unbound), listed as running. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class PhoneServices extends ShadowContextImpl {
        /**
         * One of the app's services: its controller, its binder once bound, whether it was
         * started, and its live connections.
         */
        static final class Running {
            ServiceController<? extends Service> controller;
            IBinder binder;
            boolean started;
            final Set<ServiceConnection> connections = new HashSet<>();
        }

        /**
         * Shared by the shadows of every context and keyed by component, so each service runs once
         * however many contexts start or bind it.
         */
        static final Map<ComponentName, Running> running = new HashMap<>();
        /**
         * Counts up across all services, giving each onStartCommand a new start id.
         */
        private static int startId;

        static ComponentName own(Intent i) {
            Application app = RuntimeEnvironment.getApplication();
            // Resolves through the package manager, so explicit and implicit intents both work; a
            // service of another package gives null and is left to the default shadow.
            ResolveInfo r = app.getPackageManager().resolveService(i, 0);
            return r != null && r.serviceInfo.packageName.equals(app.getPackageName()) ? new ComponentName(app, r.serviceInfo.name) : null;
        }

        static Running run(ComponentName c, Intent i) {
            Running r = running.get(c);
            if (r == null) {
                r = new Running();
                try {
                    // Built and created once per component; later starts and binds reuse it.
                    r.controller = Robolectric.buildService(Class.forName(c.getClassName()).asSubclass(Service.class), i).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(c, r);
                list();
            }
            return r;
        }

        /** Services that stopped themselves (stopSelf) go once unbound. */
        static void stopped() {
            for (Map.Entry<ComponentName, Running> e : new ArrayList<>(running.entrySet())) {
                // The self-stopped flag stays set in Robolectric, so it is reset by reflection,
                // letting each stopSelf count once.
                if (shadowOf(e.getValue().controller.get()).isStoppedBySelf()) {
                    ReflectionHelpers.setField(shadowOf(e.getValue().controller.get()), "selfStopped", false);
                    e.getValue().started = false;
                    // A self-stopped service that is still bound stays until its last unbind.
                    end(e.getKey());
                }
            }
        }

        private static void end(ComponentName c) {
            Running r = running.get(c);
            // Destroyed only when neither started nor bound, as on the phone.
            if (r != null && !r.started && r.connections.isEmpty()) {
                running.remove(c);
                r.controller.destroy();
                list();
            }
        }

        private static void list() {
            List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
            for (ComponentName c : running.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = c;
                info.started = running.get(c).started;
                list.add(info);
            }
            Application app = RuntimeEnvironment.getApplication();
            // Robolectric's ActivityManager then reports exactly these as the running services.
            shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(list);
        }

        private static void onMain(Runnable r) {
            // The service callbacks run later on the main looper, as the system delivers them, not
            // inside the caller's call.
            new Handler(Looper.getMainLooper()).post(r);
        }

        @Implementation
        @Override
        protected ComponentName startService(Intent i) {
            ComponentName c = own(i);
            if (c == null) {
                return super.startService(i);
            }
            onMain(() -> {
                Running r = run(c, i);
                r.started = true;
                list();
                // onStartCommand runs on each start, after onCreate the first time, with a new
                // start id.
                r.controller.get().onStartCommand(i, 0, ++startId);
            });
            // Returns at once with the component; the service is created only when the main looper
            // runs the post.
            return c;
        }

        @Implementation
        @Override
        protected boolean stopService(Intent i) {
            ComponentName c = own(i);
            if (c == null) {
                return super.stopService(i);
            }
            onMain(() -> {
                if (running.containsKey(c)) {
                    running.get(c).started = false;
                    end(c);
                }
            });
            // Read before the post runs, so it tells whether the service was running when
            // stopService was called.
            return running.containsKey(c);
        }

        @Implementation
        @Override
        protected boolean bindService(Intent i, ServiceConnection connection, int flags) {
            ComponentName c = own(i);
            if (c == null) {
                return super.bindService(i, connection, flags);
            }
            onMain(() -> {
                Running r = run(c, i);
                // onBind is asked once; later binds get the same binder.
                if (r.binder == null) {
                    r.binder = r.controller.get().onBind(i);
                }
                r.connections.add(connection);
                if (r.binder != null) {
                    connection.onServiceConnected(c, r.binder);
                } else {
                    // A null binder is reported through onNullBinding instead of
                    // onServiceConnected.
                    connection.onNullBinding(c);
                }
            });
            // True for the app's own services, even before the post runs.
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            // The first running service holding this connection drops it, then ends later if
            // unused; connections unknown here go to Robolectric's default.
            for (Map.Entry<ComponentName, Running> e : running.entrySet()) {
                if (e.getValue().connections.remove(connection)) {
                    onMain(() -> end(e.getKey()));
                    return;
                }
            }
            super.unbindService(connection);
        }
    }
}
