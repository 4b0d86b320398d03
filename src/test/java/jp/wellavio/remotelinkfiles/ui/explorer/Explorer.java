package jp.wellavio.remotelinkfiles.ui.explorer;

import jp.wellavio.remotelinkfiles.Until;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import jp.wellavio.remotelinkfiles.NasFixture;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The explorer as a person sees it: started as TopActivity starts it after a login to the NAS stand-in. */
public final class Explorer {

    public final LandiskExplorerActivity activity;

    private Explorer(LandiskExplorerActivity activity) {
        this.activity = activity;
    }

    /** Files of the given sizes in a fresh folder of the share "photos"; its name. */
    public static String folder(NasFixture nas, String name, Object... nameAndSize) throws Exception {
        Path dir = Files.createDirectories(nas.folder.resolve("photos").resolve(name));
        for (int i = 0; i < nameAndSize.length; i += 2) {
            byte[] bytes = new byte[(Integer) nameAndSize[i + 1]];
            for (int j = 0; j < bytes.length; j++) bytes[j] = (byte) (j * 7 + i);
            Files.write(dir.resolve((String) nameAndSize[i]), bytes);
        }
        return name;
    }

    public static Explorer start(NasFixture nas) throws Exception {
        // One app per test here, one per process on a phone: the Realm kept for the last test's realm thread goes.
        java.lang.reflect.Field realm2 = RLFApplication.class.getDeclaredField("realm2");
        realm2.setAccessible(true);
        realm2.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        String session = nas.login(context, nas.register(context, NasFixture.PASSWORD));
        Intent intent = new Intent(context, LandiskExplorerActivity.class).putExtra("KEY_SESSION", session);
        Explorer e = new Explorer(Robolectric.buildActivity(LandiskExplorerActivity.class, intent).setup().get());
        until(() -> e.names().contains("photos"));
        return e;
    }

    /** Opens the share "photos", then the folder in it. */
    public Explorer open(String folder) throws Exception {
        tap("photos");
        until(() -> names().contains(folder));
        tap(folder);
        until(() -> !names().isEmpty() && !names().contains(folder));
        return this;
    }

    public static void until(BooleanSupplier c) throws InterruptedException {
        Until.untilClock(c);
    }

    /**
     * After a test: the app's workers post their last results and the main looper runs them (with
     * the tap guard's delayed release), so nothing of this test reaches the next one's start.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    public RecyclerView list() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.directory_container);
        return f.getView().findViewById(R.id.recycler);
    }

    /** The names of the rows shown, top to bottom. */
    public List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    public View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.name);
            if (t != null && name.equals(t.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    public void tap(String name) {
        // A person's taps come more than the app's 300 ms tap guard (Utils.validateUniqueAction) apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        row(name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void click(int id) throws InterruptedException {
        View v = activity.findViewById(id);
        until(() -> v.isShown() || v.getVisibility() == View.VISIBLE); // bars slide in
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view with this text under root, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
