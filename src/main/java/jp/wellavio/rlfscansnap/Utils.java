/*
 * Collects helpers for storage paths plus one logging wrapper. getSDcardPath tries getMount_sd
 * first and then several directory scans, stopping at the first non-null path, and returns it only
 * if writable. isMounted reads /proc/mounts, getCacheDir picks an external or internal cache, and
 * the two string helpers reshape paths for display.
 */
package jp.wellavio.rlfscansnap;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public class Utils {
    /**
     * Unlike the other helpers this is an instance method, so it needs a Utils object.
     */
    public void log(String TAG, String MSG){
            Log.d(TAG,MSG);
    }

    // SDカードがマウントされているパスを取得する
    public static String getMount_sd(Context context){
        List<String> results = new ArrayList<String>();
        File[] externalLocations = context.getExternalFilesDirs(null);
        String SDpath = null;
        // 外部SDカードを取得する
        if (externalLocations.length == 2 && externalLocations[1].canWrite()) {
            // Reached only when there are exactly two app-specific external directories and the
            // second is writable. Cuts as many trailing characters as the literal's length, 47,
            // from its path; a shorter path throws StringIndexOutOfBoundsException, which
            // getSDcardPath catches.
            SDpath = externalLocations[1].getPath().substring(0,externalLocations[1].getPath().length() - "Android/data/jp.wellavio.remotelinkfiles/files/".length());
        }
        if(null != SDpath) {
            File path = new File(SDpath);
            if (!path.canWrite()) {
                SDpath = null;
            }
        }
        return SDpath;
    }

    public static boolean isMounted(String device) {
        Scanner scanner = null;
        try {
            boolean isMounted = false;
            // Matches by substring on each mount line, so "sdcard" also matches a line naming
            // sdcard1; a missing /proc/mounts is rethrown as RuntimeException.
            File file = new File("/proc/mounts");
            scanner = new Scanner(new FileInputStream(file));
            while (scanner.hasNextLine()) {
                if (scanner.nextLine().contains(device)) {
                    isMounted = true;
                    break;
                }
            }
            return isMounted;
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        finally {
            if (scanner != null)
                scanner.close();
        }
    }

    public static String getSDcardPath(final Context context) {
        String sdPath = null;
        int getPathMode = 0;
        // Modes 0 to 4 run in order until one yields a path; an exception in one mode, such as
        // list() returning null, is printed and the next mode is tried.
        while ((sdPath == null) && (getPathMode < 5)) {
            try {
                if (getPathMode == 0) {
                    sdPath = getMount_sd(context);
                } else if (getPathMode == 1) {
                    File dir = new File("/");
                    if (dir.isDirectory()) {
                        // An entry needs at least three characters, so one named just "ex" is
                        // skipped while "extSdCard" qualifies.
                        for (String file : dir.list()) {
                            // Modes 1 to 3 keep the last entry starting with "ex" and yield its
                            // full path under the listed directory.
                            if (file.length() >= 3
                                    && file.substring(0, 2).compareTo("ex") == 0) {
                                sdPath = new File(dir, file).getPath();
                            }
                        }
                    }
                } else if (getPathMode == 2) {
                    File dir = new File("/mnt/");
                    if (dir.isDirectory()) {
                        for (String file : dir.list()) {
                            if (file.length() >= 3
                                    && file.substring(0, 2).compareTo("ex") == 0) {
                                sdPath = new File(dir, file).getPath();
                            }
                        }
                    }
                } else if (getPathMode == 3) {
                    File dir = new File("/mnt/sdcard");
                    if (dir.isDirectory()) {
                        for (String file : dir.list()) {
                            if (file.length() >= 3
                                    && file.substring(0, 2).compareTo("ex") == 0) {
                                sdPath = new File(dir, file).getPath();
                            }
                        }
                    }
                } else if (getPathMode == 4) {
                    File dir = new File("/storage/");
                    if (dir.isDirectory()) {
                        String[] files = dir.list();
                        int sdcardmode = 0;
                        HashMap<String, String> sdcard = new HashMap<String, String>();
                        for (String file : files) {
                            // Entries containing "sdcard" are keyed 0, 1, and so on in listing
                            // order; only the second is taken, and as a bare name without the
                            // /storage/ prefix.
                            if (file.contains("sdcard")) {
                                sdcard.put(Integer.toString(sdcardmode), file);
                                sdcardmode += 1;
                            }
                        }
                        if (sdcard.size() > 1) {
                            sdPath = sdcard.get("1");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            getPathMode += 1;
        }

        // Logs the mode that produced the path, or 4 when every mode failed.
        Log.d("", "sdcard get method is " + Integer.toString(getPathMode - 1));
        Log.d("", "sdcard path = " + sdPath);

        // A found path that is not writable is dropped, so the caller gets null.
        if(null != sdPath) {
            File path = new File(sdPath);
            if (!path.canWrite()) {
                sdPath = null;
            }
        }

        return sdPath;
    }

    public static File getCacheDir(final Context context, final String folder){
        String cachePath = null;
        // The external cache is used when storage is mounted or built in and getExternalCacheDir
        // is non-null; otherwise the internal cache is used.
        if ((Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        // The folder is appended to the path but not created.
        return new File(cachePath + File.separator + folder);
    }


    /**
     * フルパスからフォルダ名だけを抜き出す関数
     * @param fullPath フルパス
     * @return フォルダ名
     */
    public static String getFolderNameForFullPath(String fullPath){
        // パスをsplit
        String[] splitPath = fullPath.split("/");
        // splitの中の最後の要素返す。
        return splitPath[splitPath.length - 1];
    }

    /**
     * パスに含まれるストレージをマウントされたストレージへと変換する関数
     */
    public static String convertInternalStoragePathToInternalStorage(String storagePath){
        // The external storage path is used as a regular expression, and only its first occurrence
        // is replaced with a fixed label.
        return storagePath.replaceFirst((Environment.getExternalStorageDirectory().getPath()), "内蔵ストレージ");
    }
}
