/*
 * Stands in for what a device's storage answers and Robolectric (the host) does not: opening a
 * folder read-only, and the free space of the file system under a folder (fstatvfs, StatFs), taken
 * from this machine's own file system. Registered as shadows in robolectric.properties.
 */
package stubs;

import android.os.ParcelFileDescriptor;
import android.system.StructStatVfs;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.ShadowStatFs;

public final class DeviceStorage {

    private static final Map<FileDescriptor, File> FOLDERS = Collections.synchronizedMap(new WeakHashMap<>());

    private DeviceStorage() {
    }

    /** The nearest folder of this path that is on this machine, as "/data" stands for the root. */
    private static File existing(File f) {
        File e = f.getAbsoluteFile();
        while (!e.exists() && e.getParentFile() != null) e = e.getParentFile();
        return e;
    }

    /** A folder opens as a descriptor that only fstatvfs reads; files open as Robolectric opens them. */
    @Implements(ParcelFileDescriptor.class)
    public static class OpenFolder extends ShadowParcelFileDescriptor {
        @Implementation
        protected static ParcelFileDescriptor open(File file, int mode) throws FileNotFoundException {
            if (!file.isDirectory() || mode != ParcelFileDescriptor.MODE_READ_ONLY) {
                return ShadowParcelFileDescriptor.open(file, mode);
            }
            FileDescriptor fd = new FileDescriptor();
            FOLDERS.put(fd, file);
            return new ParcelFileDescriptor(fd);
        }
    }

    @Implements(className = "libcore.io.Linux")
    public static class FreeSpace extends ShadowLinux {
        @Implementation
        protected StructStatVfs fstatvfs(FileDescriptor fd) {
            File f = existing(FOLDERS.getOrDefault(fd, new File(".")));
            long block = ShadowStatFs.BLOCK_SIZE;
            return new StructStatVfs(block, block, f.getTotalSpace() / block, f.getFreeSpace() / block,
                    f.getUsableSpace() / block, 0, 0, 0, 0, 0, 255);
        }
    }

    /** A StatFs reads the figures of the file system that holds the path. */
    @Implements(android.os.StatFs.class)
    public static class Stat extends ShadowStatFs {
        @Implementation
        protected void __constructor__(String path) {
            File f = existing(new File(path));
            int block = ShadowStatFs.BLOCK_SIZE;
            registerStats(path, (int) Math.min(Integer.MAX_VALUE, f.getTotalSpace() / block),
                    (int) Math.min(Integer.MAX_VALUE, f.getFreeSpace() / block),
                    (int) Math.min(Integer.MAX_VALUE, f.getUsableSpace() / block));
            super.__constructor__(path);
        }
    }
}
