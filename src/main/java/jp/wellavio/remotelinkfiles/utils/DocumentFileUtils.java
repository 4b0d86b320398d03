/*
 * Path-style helpers over Storage Access Framework DocumentFile trees. They resolve or create
 * nested directories one segment at a time, create a file at a path, copy bytes through the
 * ContentResolver, move as copy-then-delete, and delete recursively before running a media scan.
 * Paths are split on "/" and walked from a base DocumentFile; streams and the scan use the
 * application context from RLFApplication.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.NotPermissionException;

import timber.log.Timber;

public class DocumentFileUtils {
    private static Context getContext() {
        return RLFApplication.getInstance().getApplicationContext();
    }

    /**
     * ディレクトリからパスを指定してファイルを検索する
     *
     * @param paths ファイル名(パス).
     * @return 存在した場合：見つけたDocumentFile、存在しない場合：null.
     */
    public static DocumentFile findFile(DocumentFile docFile, String paths) {
        // E.g. "a/b/c.txt" looks up "a", then "b" inside it, then "c.txt".
        return findFile(docFile, paths.split("/"));
    }

    /**
     * ディレクトリからパスを指定してファイルを検索する
     *
     * @param dirs ファイル名(パス).
     * @return 存在した場合：見つけたDocumentFile、存在しない場合：null.
     */
    public static DocumentFile findFile(DocumentFile docFile, String[] dirs) {
        // Blank segments from leading, trailing or doubled slashes are skipped. A missing segment
        // returns null at once, and an empty path returns docFile itself.
        for (String dir : dirs) {
            if (StringUtils.nullOrBlank(dir)) {
                continue;
            }

            docFile = docFile.findFile(dir);
            if (docFile == null) {
                return docFile;
            }
        }
        return docFile;
    }

    /**
     * ディレクトリからパスを指定してディレクトリを取得する
     * （存在しない場合は作成する）
     *
     * @param docFile ベース・ディレクトリ.
     * @return 取得または作成したDocumentFile、作成できなかった場合はその親ディレクトリ.
     */
    public static DocumentFile getDir(DocumentFile docFile, String directries) {
        if (directries == null) {
            return docFile;
        }

        return getDir(docFile, directries.split("/"));
    }

    /**
     * Each missing segment is created in turn. If a creation fails, the deepest directory reached
     * so far is returned, so the result alone doesn't prove the whole path exists.
     */
    public static DocumentFile getDir(DocumentFile docFile, String[] directries) {
        if (directries == null) {
            return docFile;
        }

        for (String dir : directries) {
            // Only empty segments are skipped here; a segment of spaces is looked up or created
            // like any other name.
            if (dir.length() == 0) {
                continue;
            }

            DocumentFile dirDocFile = docFile.findFile(dir);

            if (dirDocFile == null) {
                dirDocFile = docFile.createDirectory(dir);
            }

            if (dirDocFile == null) {
                return docFile;
            }

            docFile = dirDocFile;
        }

        return docFile;
    }

    /**
     * ファイルの内容をコピーする
     *
     * @param docFileSrc  コピー元ファイル.
     * @param docFileDest コピー先ファイル.
     * @return 成功した場合:true.
     */
    public static boolean copy(DocumentFile docFileSrc, DocumentFile docFileDest) {
        // Both ends must already exist as files, so the destination has to be created first, e.g.
        // with createFile.
        if (!(docFileSrc.isFile() && docFileDest.isFile())) {
            return false;
        }

        // NullPointerException is caught along with IOException, so a stream the resolver fails to
        // open ends in false rather than a crash.
        try (OutputStream outputStream = getContext().getContentResolver().openOutputStream(docFileDest.getUri());
             InputStream inputStream = getContext().getContentResolver().openInputStream(docFileSrc.getUri())) {

            int bytesRead = 0;
            byte[] buffer = new byte[4096];
            // Copies 4 KB at a time until read returns -1 at end of stream.
            while (-1 != (bytesRead = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, bytesRead);
            }

            return true;
        } catch (IOException | NullPointerException e) {
            Timber.w(e);
        }
        return false;
    }

    /**
     * ファイルを移動する
     *
     * @param docFileSrc  移動元ファイル.
     * @param docFileDest 移動先ファイル.
     * @return 成功した場合:true.
     */
    public static boolean move(DocumentFile docFileSrc, DocumentFile docFileDest) {
        return moveAfterLollipop(docFileSrc, docFileDest);
    }

    private static boolean moveAfterLollipop(DocumentFile docFileSrc, DocumentFile docFileDest) {
        // CopyしてDeleteする
        if (copy(docFileSrc, docFileDest)) {
            // The source is deleted only after a full copy, and the delete's result is returned;
            // false can therefore mean the data was copied but the source remains.
            return docFileSrc.delete();
        }
        return false;
    }

    private static boolean moveBeforeKitkat(DocumentFile docFileSrc, DocumentFile docFileDest) {
        return new File(docFileSrc.getUri().getPath()).renameTo(new File(docFileDest.getUri().getPath()));
    }

    /**
     * ファイルの作成
     * （ディレクトリが存在しない場合は作成する）
     *
     * @param docFile ベース・ディレクトリ
     * @param path    作成するファイル名(パス)
     * @return DocumentFile
     */
    public static DocumentFile createFile(DocumentFile docFile, String path) throws NotPermissionException {
        return createFile(docFile, path, true);
    }

    /**
     * The last segment is the file name and the rest is the directory part; e.g. "a/b/c.txt" gives
     * "c.txt" and "a/b/", and getDir creates "a" and "b" if needed.
     */
    public static DocumentFile createFile(DocumentFile docFile, String path, boolean autoMime) throws NotPermissionException {
        final String[] splits = path.split("/");

        final String fileName = splits[splits.length - 1];

        String dirPath = path.substring(0, path.length() - fileName.length());
        final DocumentFile dirDocFile = getDir(docFile, dirPath);
        DocumentFile resultDocFile = dirDocFile.findFile(fileName);
        // The write check runs even when the file already exists, so an existing file in a
        // read-only directory still throws NotPermissionException.
        if (!dirDocFile.canWrite()) { throw new NotPermissionException(); }

        if (resultDocFile == null) {
            Timber.d("file don't exit");
            String openType = "";
            if (autoMime) {
                // With autoMime false an empty MIME type is passed to createFile; an existing file
                // is returned as found.
                openType = FileUtils.getMimeType(fileName);
            }
            resultDocFile = dirDocFile.createFile(openType, fileName);
        } else {
            Timber.d("file exist");
        }

        return resultDocFile;
    }

    public static void deleteFile(DocumentFile documentFile, boolean isDelDotFileOnly) {

        deleteFile(documentFile, isDelDotFileOnly, "");
    }

    /**
     * Subdirectories are processed first, so a directory emptied by the recursion can be removed
     * before its parent checks whether it is empty. Deleted names are collected for the media
     * scan.
     */
    private static void deleteFile(DocumentFile documentFile, boolean isDelDotFileOnly, String absolutePath) {
        List<String> paths = new ArrayList<>();
        List<String> mimeTypes = new ArrayList<>();
        String path;
        for (DocumentFile file : documentFile.listFiles()) {
            if (file.isDirectory()) {
                // ディレクトリ以下に対しても再度実行
                deleteFile(file, isDelDotFileOnly, absolutePath + file.getName());
            } else {
                path = absolutePath + file.getName();
                // isDelDotFileOnlyの場合は.から始まるファイルのみ削除
                if (!isDelDotFileOnly || file.getName().startsWith(".")) {
                    file.delete();
                    paths.add(path);
                    mimeTypes.add(FileUtils.getMimeType(path));
                }
            }
        }
        // ファイルが無い場合削除
        if (documentFile.listFiles().length == 0) {
            documentFile.delete();
        }

        // Runs one scan per directory visited, covering only the files deleted at that level.
        MediaScannerConnection.scanFile(RLFApplication.getInstance().getApplicationContext(),
                paths.toArray(new String[paths.size()]),
                mimeTypes.toArray(new String[mimeTypes.size()]),
                null);
    }
}
