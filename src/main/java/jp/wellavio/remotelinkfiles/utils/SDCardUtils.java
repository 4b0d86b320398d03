/*
 * Decides whether the app can write to removable storage, turns storage-provider document URIs
 * into file-system paths, finds the removable volume's root and its mount points, and builds
 * content URIs or DocumentFiles for downloaded files. The write check first trusts a granted tree
 * URI and otherwise compares the public Downloads folder with the second app-specific directory.
 * The constructor resolves one storage root by mode and loads StatFs for it. The file lookups read
 * the download-device and download-path preferences to choose between plain files and a
 * DocumentFile tree.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;

import timber.log.Timber;

public class SDCardUtils {

    /**
     * Constructor modes; any value other than MODE_INTERNAL or MODE_EXTERNAL falls into the
     * MODE_EXTERNAL_SD branch through the switch default.
     */
    public static final int MODE_INTERNAL = 0;
    public static final int MODE_EXTERNAL = 1;
    public static final int MODE_EXTERNAL_SD = 2;

    /**
     * Stays null if the constructor fails before assigning it or finds no mount; set to
     * KEY_NEED_PERMISSION when StatFs rejects the chosen mount.
     */
    protected String path;
    private StatFs statFs;

    /**
     * Used as a marker value for path rather than a real directory.
     */
    public static final String KEY_NEED_PERMISSION = "need_permission";
    public enum SD_WRITE_CHECK {
        enable,
        disable,
        allow_request,
        inner_is_sd
    }

    /**
     * SDカードへの書き込み可否判定
     *
     * @return enable / disable / allow_request / inner_is_sd
     */
    public static SD_WRITE_CHECK checkSDOverLollipop(String uri) {
        Timber.d("uri:"+ uri);

        //Lollipopで追加されたValを使用してチェック
        Context context = RLFApplication.getInstance().getApplicationContext();
        // A writable tree gives enable only when it maps exactly to the removable root and the
        // device is below Android R; every other writable tree gives allow_request. An unwritable
        // tree, or no URI at all, falls through to the Downloads check.
        if(uri != null) {
            if (DocumentFile.fromTreeUri(context, Uri.parse(uri)).canWrite()) {
                String path = SDCardUtils.getSDPathFromUri(context, Uri.parse(uri));
                String SDRoot = SDCardUtils.getSDRootDir();
                if(path != null && SDRoot != null && path.contentEquals(SDRoot)
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    //SDカードに書き込み可なのでEnableに
                    return SD_WRITE_CHECK.enable;
                }else{
                    return SD_WRITE_CHECK.allow_request;
                }
            }
        }

        //ダウンロードフォルダの場所を確認
        File[] file_folders = RLFApplication.getInstance().getApplicationContext().getExternalFilesDirs(null);
        String inner = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        //microSDカードが2枚以上刺さっている端末は考慮しないことにしている。
        if(file_folders.length >1) {
            // A volume that is currently unavailable can leave a null entry, whose getPath throws
            // NullPointerException, and that case maps to allow_request.
            try {
                // Cutting at "Android" keeps the trailing slash, so
                // "/storage/ABCD-1234/Android/data/pkg/files" gives "/storage/ABCD-1234/".
                String sdPath = file_folders[1].getPath().substring(0, file_folders[1].getPath().indexOf("Android"));
                Timber.d("sdPath:"+ sdPath);
                Timber.d("inner:"+ inner);
                //ダウンロードフォルダがSDカードに作成されている場合は注意喚起
                if (inner.startsWith(sdPath)) {
                    return SD_WRITE_CHECK.inner_is_sd;
                } else {
                    return SD_WRITE_CHECK.allow_request;
                }
            }catch (NullPointerException e){
                return SD_WRITE_CHECK.allow_request;
            }
        }
        // Only a single volume was found, so there is no removable storage to write to.
        return SD_WRITE_CHECK.disable;
    }

    /**
     * URIからパスを取得する
     */
    public static String getSDPathFromUri(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri); // primary:XXX/XXXX or XXXX:XXX/XXXX
        String split[] = docId.split(":"); //0->(primary or XXXX) 1->/XXX/XXXX
        String kind = split[0];

        // String.split drops trailing empty strings, so an id such as "primary:" yields a single
        // element and targetPath stays null, which means the volume root.
        String targetPath = (split.length > 1) ? split[1] : null;
        if ("primary".equalsIgnoreCase(kind)) {
            if (targetPath != null) {
                return Environment.getExternalStorageDirectory() + "/" + targetPath;
            }
            return Environment.getExternalStorageDirectory() + "/";
        }

        // 外部ストレージのパス一覧を取得
        String primaryStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        File[] externalFilesDirs = context.getExternalFilesDirs(null);
        int length = (externalFilesDirs != null) ? externalFilesDirs.length : 0;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; ++i) {
            File f = externalFilesDirs[i];
            if (f == null) {
                continue;
            }

            String currentPath = f.getAbsolutePath();
            // Volumes under the primary root are skipped, so only secondary volumes are tried.
            if (currentPath.startsWith(primaryStorageRoot)) {
                continue;
            }

            // 内部ストレージ以外のパスからストレージのルートパスを取得する
            String[] currentPathSplit = currentPath.split("/");
            int currentPathSplitLength = currentPathSplit.length;
            if (currentPathSplitLength <= 1 || !("storage".equalsIgnoreCase(currentPathSplit[1]))) {
                continue;
            }

            // The builder is reused, so it is reset for each volume before the volume root is
            // rebuilt.
            builder.setLength(0);
            builder.append('/').append(currentPathSplit[1]);
            for (int n = 2; n < currentPathSplitLength; ++n) {
                String currentPathNode = currentPathSplit[n];
                // Reaching the "Android" segment means the builder holds the volume root; for
                // example, "/storage/ABCD-1234" joined with targetPath "Music/a" gives
                // "/storage/ABCD-1234/Music/a".
                if ("Android".equalsIgnoreCase(currentPathNode)) {
                    String path = targetPath;
                    File file = new File(builder.toString());
                    if (path != null) {
                        file = new File(file, path);
                    }

                    // A path that does not exist stops the scan of this volume only, and the loop
                    // goes on to the next volume.
                    if (file.exists()) {
                        return file.getAbsolutePath();
                    }
                    else {
                        break;
                    }
                }

                builder.append('/').append(currentPathNode);
            }
        }

        // Only "primary" is compared with the id prefix, so for any other id the first secondary
        // volume on which the relative path exists is the one returned.
        return null;
    }

    /**
     * Without a second entry from getExternalFilesDirs, returns null. Four parent steps take
     * "/storage/ABCD-1234/Android/data/pkg/files" up to "/storage/ABCD-1234". A shorter path ends
     * as null.
     */
    public static String getSDRootDir(){
        String result;
        File[] file_folders = RLFApplication.getInstance().getApplicationContext().getExternalFilesDirs(null);
        if (file_folders.length < 2) {
            return null;
        }
        result = file_folders[1].getPath();

        for(int i = 0; i < 4; ++i) {
            result = new File(result).getParent();
            if(result == null) {
                break;
            }
        }
        return result;
    }

    /**
     * Exceptions are logged and leave path and statFs as far as they were set. In SD mode only the
     * first entry that HashSet iteration yields is used, and that order is not specified; an empty
     * set leaves path null.
     */
    public SDCardUtils(int mode) {
        try {
            switch (mode) {
                case MODE_INTERNAL:
                    path = Environment.getRootDirectory().getAbsolutePath();
                    statFs = new StatFs(path);
                    statFs.restat(path);
                    break;

                case MODE_EXTERNAL:
                    path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    statFs = new StatFs(path);
                    statFs.restat(path);
                    break;

                case MODE_EXTERNAL_SD:
                default:
                    HashSet<String> extMountList = getExternalMounts();
                    for (String mountpath : extMountList) {
                        path = mountpath;

                        try {
                            statFs = new StatFs(path);
                            statFs.restat(path);
                        }catch (IllegalArgumentException e) {
                            Timber.w(e);
                            // StatFs throws IllegalArgumentException for a path it cannot read,
                            // and the marker value then replaces the mount path.
                            path = KEY_NEED_PERMISSION;
                        }
                        break;
                    }
                    break;
            }
        }
        catch (Exception e) {
            Timber.e(e);
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * Runs the shell "mount" command and keeps writable vold-managed FAT, NTFS, exFAT or ext
     * mounts, skipping asec lines. Any failure leaves the output empty, which gives an empty set.
     */
    public static HashSet<String> getExternalMounts() {
        final HashSet<String> out = new HashSet<String>();
        // Case-insensitive, and the pattern needs "vold", then one of the listed file system
        // names, then "rw" later on the same line, in that order.
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String s = "";

        try {
            final Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();

            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Each chunk is decoded on its own with the default charset and appended to the
                // text read so far.
                s = s + new String(buffer, 0, read);
            }
            is.close();
            process.waitFor();
        }
        catch (final Exception e) {
            Timber.e(e);
        }

        // parse output
        final String[] lines = s.split("\n");
        for (String line : lines) {
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    // From a line such as "/dev/block/vold/179:1 /mnt/media_rw/ABCD vfat rw", the
                    // first token contains "vold" and is dropped, so only "/mnt/media_rw/ABCD" is
                    // added.
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold"))
                                out.add(part);
                    }
                }
            }
        }
        return out;
    }

    /**
     *Windowsだとファイル名に"\"や":"や"*"や"?"や"\""や"<"や">"や"|"が使えない
     *ウムラウトとか他の言語などでなければこれだけを考慮すればOKだと思う・・・。
     *
     *ファイル名がこれらの文字列を含む場合、"_"に変換する。
     *@param name  変換対象文字列
     *@return 変換後文字列
     */
    public static String transferSDString(String name){
        // Entries are regex escapes; joined, they form one character class used as a quick test,
        // and each is then replaced on its own, so "a:b*c" becomes "a_b_c".
        String[] transferStr = new String[]{ "\\?"  , "\\\"" , ":"    , "<"   ,
                ">"    , "\\|"  , "\\\\" , "\\*"};
        String regex = "";
        for (int i = 0; i < 8; i++) {
            regex += transferStr[i];
        }

        Pattern p = Pattern.compile(".*[" + regex + "].*");
        Matcher m = p.matcher(name);
        if (m.matches()) {
            for (int i = 0; i < 8; i++){
                p = Pattern.compile(transferStr[i]);
                m = p.matcher(name);
                name = m.replaceAll("_");
            }
        }
        return name;
    }

    /**
     * ファイルの場所のURIを返す
     */
    public static Uri getSingleUri(Context context, String filePath) throws ExistFolderException {
        // Below Android R only device value 1 selects DocumentFile access, while from R on any
        // nonzero value does; for example, value 2 uses plain files on older devices and
        // DocumentFile on newer ones.
        Boolean useDocFile;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            useDocFile = PrefUtils.loadDownloadDevice(context) == 1;
        }else{
            useDocFile = PrefUtils.loadDownloadDevice(context) != 0;
        }

        return getSingleUri(context, filePath, useDocFile);
    }

    public static Uri getSingleUri(Context context, String filePath, Boolean isDocumentFile) throws ExistFolderException {
        Uri result;
        if (!isDocumentFile) {
            File file = new File(filePath);
            // The authority is the package name plus ".fileprovider", and it has to match a
            // FileProvider declared for the app.
            result = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            String dirPath = PrefUtils.loadDownloadPath(context);
            // filePath has to begin with the stored download path, because the prefix is removed
            // by length; "/x/Download/a/b.txt" under "/x/Download" becomes "/a/b.txt".
            String targetPath = filePath.substring(dirPath.length());
            // The search root is the writable removable tree when SD access is granted, and the
            // download folder as a DocumentFile otherwise.
            DocumentFile sdDir = PrefUtils.isAccessSDRLF(context) ? PrefUtils.loadWriteableDownloadFile(context) :
                    PrefUtils.loadDownloadFileAsDocumentFile(context);
            DocumentFile resultFile = DocumentFileUtils.findFile(sdDir, targetPath);//storage/emulated/0/Download/RemoteLinkFIles/PATH
            result = resultFile.getUri();
        }
        return result;
    }

    /**
     * ファイルの場所のDocumentFileを返す
     *
     * @throws ExistFolderException
     */
    public static DocumentFile getDocumentFile(Context context, String filePath) throws ExistFolderException {
        // Uses the same version-dependent device rule as getSingleUri; on the file branch it wraps
        // the path in DocumentFile.fromFile instead of building a content URI.
        Boolean useDocFile;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            useDocFile = PrefUtils.loadDownloadDevice(context) == 1;
        }else{
            useDocFile = PrefUtils.loadDownloadDevice(context) != 0;
        }

        return getDocumentFile(context, filePath, useDocFile);
    }

    private static DocumentFile getDocumentFile(Context context, String filePath, Boolean isDocumentFile) throws ExistFolderException {
        DocumentFile result;
        if (!isDocumentFile) {
            result = DocumentFile.fromFile(new File(filePath));
        } else {
            String dirPath = PrefUtils.loadDownloadPath(context);
            String targetPath = filePath.substring(dirPath.length());
            DocumentFile sdDir = PrefUtils.isAccessSDRLF(context) ? PrefUtils.loadWriteableDownloadFile(context) :
                    PrefUtils.loadDownloadFileAsDocumentFile(context);
            DocumentFile resultFile = DocumentFileUtils.findFile(sdDir, targetPath);//storage/emulated/0/Download/RemoteLinkFIles/PATH
            result = resultFile;
        }
        return result;
    }
}
