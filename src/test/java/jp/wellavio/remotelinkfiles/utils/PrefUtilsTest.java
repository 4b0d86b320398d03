/*
 * Checks with Robolectric that PrefUtils.saveLoginList stores a list of LoginItemData under
 * KEY_LOGIN_LIST and that loadLoginList gives it back in the same order, with the same names, ids
 * and passwords, while the stored string does not contain a password as typed.
 */
package jp.wellavio.remotelinkfiles.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.util.ArrayList;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    @Test
    public void loginListIsSavedAndReloadedWithItsPasswords() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh Robolectric application has nothing saved yet, so the loaded list is empty.
        assertEquals(0, PrefUtils.loadLoginList(context).size());
        ArrayList<LoginItemData> list = new ArrayList<>();
        list.add(new LoginItemData(context, "0123456789ABCDEF0123456789ABCDEF", "Home NAS", "admin", "secret"));
        list.add(new LoginItemData(context, "FEDCBA9876543210FEDCBA9876543210", "Office", "user", "p@ss"));
        PrefUtils.saveLoginList(context, list);

        // what is kept on disk does not hold the password in plain text
        assertEquals(-1, PrefUtils.loadString(context, "KEY_LOGIN_LIST", "").indexOf("p@ss"));
        ArrayList<LoginItemData> loaded = PrefUtils.loadLoginList(context);
        assertEquals(2, loaded.size());
        assertEquals("Office", loaded.get(1).getName());
        assertEquals(list.get(1).getId(), loaded.get(1).getId());
        // The password comes back as given, through the context, although the stored string did
        // not contain it.
        assertEquals("p@ss", loaded.get(1).getPassword(context));
    }
}
