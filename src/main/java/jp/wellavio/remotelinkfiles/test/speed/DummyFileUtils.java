/*
 * Creates a filler file called dummy.txt in the app's private files directory, filled with 'x'
 * characters, sized in whole mebibytes, for use in transfer tests. getInternalStorageStatus reads
 * the data partition's block counts into the size, available and used fields.
 * getSaveDummyFileToInternalStorage refreshes those figures first, and refuses the write when the
 * request exceeds the free space.
 */
package jp.wellavio.remotelinkfiles.test.speed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import timber.log.Timber;

public class DummyFileUtils {
    private long size, available, used;
    /**
     * One MB here is 1024 × 1024 = 1,048,576.
     */
    private static final int MB = 1024 * 1024;
    private static final int KB = 1024 ;

    public void getInternalStorageStatus() {
        File path = Environment.getDataDirectory();
        StatFs fs = new StatFs(path.getPath());
        long blockSize = fs.getBlockSize();
        long blockCount = fs.getBlockCount();
        long availableBlockCount = fs.getAvailableBlocks();

        // The figures are in bytes: 4096-byte blocks × 1000 blocks gives 4,096,000.
        size = blockSize * blockCount;
        available = blockSize * availableBlockCount;
        used = size - available;
    }

    public File getSaveDummyFileToInternalStorage(Context context,long dummySize) {
        File file = null;
        getInternalStorageStatus();
        // Free space is truncated to whole MB: 1.5 MB free counts as 1, so a request for 2 returns
        // null.
        if(dummySize <= available/MB) {
            //ファイルサイズは1.0*MB(not 1000*KB)

            FileOutputStream fileOutputstream = null;
            BufferedWriter bw;
            // Each 'x' encodes to one byte in Android's default UTF-8, so every append writes
            // exactly 1,048,576 bytes.
            char [] cs = new char [MB];
            Arrays.fill(cs, 'x');
            String tmp = new String(cs);

            try {
                fileOutputstream = context.openFileOutput("dummy.txt", Context.MODE_PRIVATE);
                bw = new BufferedWriter(new OutputStreamWriter(fileOutputstream));
                // The loop writes dummySize chunks; a size of 0 leaves an empty file.
                for(int i=0 ; i< dummySize; i++) {
                    bw.append(tmp);
                    bw.flush();
                }
                bw.close();
                fileOutputstream.flush();
                fileOutputstream.close();
                // This path points at the same file that openFileOutput wrote.
                file = new File(context.getFilesDir().getPath() + "/dummy.txt");

                Timber.d(file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result is null when space is short or an exception occurred while writing.
        return file;
    }


}
