/*
 * Checks RealmUtils storage in the Robolectric application's Realm. A folder listing is stored,
 * read back under the sort mode set in StateUtils, and replaced by a newer listing. Notification
 * rows are stored, updated by key and read back per NAS. connectedNas puts a LoginItemData into
 * StateUtils before each test, so a NAS is set as connected whenever RealmUtils is called.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.data;

import static org.junit.Assert.assertEquals;

import io.realm.Sort;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import jp.wellavio.rapscommunicatelib.response.data.getdir.FileData;
import jp.wellavio.rapscommunicatelib.response.data.getdir.FilelistData;
import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.common.ExplorerState;
import jp.wellavio.remotelinkfiles.ui.notify.UserSettingValue;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Folder listings and notification rows kept through RealmUtils in the app's Realm. */
@RunWith(RobolectricTestRunner.class)
public class RealmUtilsTest {

    private LoginItemData nas;

    @Before
    public void connectedNas() {
        // The NAS set as connected for every test; notificationRowsAreKeptPerNas compares its rows
        // with those of a second LoginItemData.
        nas = new LoginItemData(RuntimeEnvironment.getApplication(), "0123456789ABCDEF0123456789ABCDEF", "NAS", "admin", "secret");
        ConnectingLandiskData data = new ConnectingLandiskData();
        data.setLoginItemData(nas);
        StateUtils.setConnectingLandiskData(data);
    }

    @Test
    public void folderListingIsStoredAndReadBackSorted() {
        FilelistData listing = new FilelistData();
        listing.file = new ArrayList<>();
        listing.file.add(file("b.txt", 300));
        listing.file.add(file("a.txt", 100));
        listing.file.add(file("c.txt", 200));
        // .hidden is stored, but none of the reads below return it, so a name starting with a dot
        // is left out of the listings read back.
        listing.file.add(file(".hidden", 50));
        // 100L << 30 is 107374182400 bytes; the long literal keeps the shift from overflowing an
        // int.
        listing.file.add(file("d.img", 100L << 30)); // exactly the last size bucket's lower end
        RealmUtils.insertOrUpdatePathList(listing, "/share/docs");

        // The sort mode is global state in StateUtils, and each read that follows uses whichever
        // mode was set last.
        StateUtils.setSortMode(ExplorerState.SORT_MODE_SIZE, RealmUtils.SIZE, Sort.DESCENDING);
        // Descending by size: d.img (107374182400) comes first, then b.txt 300, c.txt 200 and
        // a.txt 100; .hidden is absent.
        assertEquals(List.of("d.img", "b.txt", "c.txt", "a.txt"), names(RealmUtils.getPathListCopied("/share/docs")));
        assertEquals(List.of("d.img", "b.txt", "c.txt", "a.txt"), names(RealmUtils.getAllPathListCopied("/share/docs"))); // by size buckets
        StateUtils.setSortMode(ExplorerState.SORT_MODE_NAME, RealmUtils.NAME, Sort.ASCENDING);
        // Switching to ascending name order reorders the same stored rows without a new insert.
        assertEquals(List.of("a.txt", "b.txt", "c.txt", "d.img"), names(RealmUtils.getPathListCopied("/share/docs")));

        // a new listing without b.txt drops it
        listing.file.remove(0);
        // The same FilelistData object is stored again; remove(0) took out b.txt because it was
        // the first one added.
        RealmUtils.insertOrUpdatePathList(listing, "/share/docs");
        // Name order from the earlier setSortMode is still in effect.
        assertEquals(List.of("a.txt", "c.txt", "d.img"), names(RealmUtils.getPathListCopied("/share/docs")));
    }

    @Test
    public void notificationRowsAreKeptPerNas() {
        // A second NAS with its own id, so its row with the trailing id "1" must not collide with
        // the first NAS's row.
        LoginItemData other = new LoginItemData(RuntimeEnvironment.getApplication(), "FEDCBA9876543210FEDCBA9876543210", "NAS2", "admin", "secret");
        RealmUtils.updateNotifyList(row(nas, "1", "20240101000000", "first"));
        RealmUtils.updateNotifyList(row(nas, "2", "20240201000000", "second"));
        // This row has the same trailing id as the first one but belongs to the other NAS, so its
        // key differs and a separate row is kept.
        RealmUtils.updateNotifyList(row(other, "1", "20240301000000", "elsewhere"));
        // the same key again updates its row
        RealmUtils.updateNotifyList(row(nas, "1", "20240101000000", "first, again"));

        List<UserSettingValue> rows = RealmUtils.getNotifyList(nas);
        // Rows come back with the later date first, and the re-sent key keeps a single row that
        // now carries the new title.
        assertEquals(List.of("second", "first, again"), rows.stream().map(UserSettingValue::getTitle).collect(Collectors.toList()));
        // The other NAS sees only its own single row, because getNotifyList is filtered by NAS.
        assertEquals(1, RealmUtils.getNotifyList(other).size());
    }

    private static FileData file(String name, long size) {
        FileData f = new FileData();
        f.name = name;
        f.size = size;
        // A fixed mtime for every file, since these checks look only at names and sizes.
        f.mtime = "20240102030405";
        return f;
    }

    private static UserSettingValue row(LoginItemData nas, String id, String date, String title) {
        UserSettingValue v = new UserSettingValue();
        // The key joins getMacAddr(), getId() and the row id, so equal row ids under different
        // NASes give different keys.
        v.setKey(nas.getMacAddr() + nas.getId() + id);
        v.setDate(date);
        v.setTitle(title);
        return v;
    }

    private static List<String> names(List<PathRealm> list) {
        // Reads each row's name through its realmGet$name accessor and keeps the list order.
        return list.stream().map(PathRealm::realmGet$name).collect(Collectors.toList());
    }
}
