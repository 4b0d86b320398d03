/*
 * Finds a name not in a list by inserting "-" and a counter before the extension. For example,
 * "photo.jpg" becomes "photo-1.jpg", or "photo-2.jpg" if that is also taken. The Context overload
 * checks against the names of the saved login entries.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.content.Context;

import java.util.ArrayList;

import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;

public class getunique {
    public static String getUniqueName(String filepath, ArrayList<String> filelist) {
        String str = "";

        String Extension;
        String mainname;
        String newpath;
        Extension = getSuffix(filepath);
        mainname = removeFileExtension(filepath);
        // A name not already in the list is returned unchanged.
        if (!isOverlap(filepath,filelist)) {
            str = filepath;
            return str;
        }
        // The zero prefix grows only after every counter up to Integer.MAX_VALUE has clashed, so
        // in practice the inner loop returns "name-i".
        for (str = ""; (filepath.length() + str.length() < Integer.MAX_VALUE); str += "0") {
            for (int i = 1; (i < Integer.MAX_VALUE); i++) {
                if (Extension.length() == 0){
                    newpath = mainname +"-" + str + i;
                }
                else {
                    newpath = mainname +"-" + str + i + "." + Extension;
                }
                if (!isOverlap(newpath,filelist)) return newpath;
            }

        }

        return str;
    }

    private static boolean isOverlap(String filepath, ArrayList<String> filelist) {
        boolean fileflg= false;
        for(int i=0;i<filelist.size();i++) {
            // The comparison is exact and case-sensitive.
            if (filelist.get(i).compareTo(filepath) == 0) {
                fileflg =true;
                break;
            }
        }
        return fileflg;
    }

    private static String getSuffix(String filepath) {
        String str = "";
        if (filepath == null) {
            return null;
        }
        int point = filepath.lastIndexOf(".");
        // A dot at index 0 is not treated as an extension, matching removeFileExtension, so
        // ".profile" becomes ".profile-1". With several dots only the last one counts, so "a.b.c"
        // becomes "a.b-1.c".
        if (point > 0) {
            str = filepath.substring(point + 1);
            return str;
        }
        return  "";
    }

    private static String removeFileExtension(String fileName) {

        int pos = fileName.lastIndexOf('.');

        if (pos == -1) return fileName; // ドットが無かった場合パスそのまま返却

        if (pos == 0) return fileName; // 先頭がドットの場合パスそのまま返却

        return fileName.substring(0, pos);
    }

    //Activity内で使う用
    public static String getUniqueName(String filepath, Context context) {
        ArrayList<String> dirlist = new ArrayList<>();
        for (LoginItemData data : PrefUtils.loadLoginList(context)) {
            dirlist.add(data.getName());
        }
        return getUniqueName(filepath, dirlist);
    }
}
