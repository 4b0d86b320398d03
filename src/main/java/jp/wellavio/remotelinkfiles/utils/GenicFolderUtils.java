package jp.wellavio.remotelinkfiles.utils;

/**
 * Genic（写真サービス）のフォルダ判定
 * The photo service keeps its pictures on the NAS in the share GENIC_SHARE, one folder per
 * device, then per year ("2024年") and month ("03月"); anything else under a device folder is
 * an "other" folder. Paths are the NAS's ("/share/folder/...").
 */
public class GenicFolderUtils {

    public static final String GENIC_SHARE = "genic";

    public enum GenicFolderType {
        FOLDER_TYPE_NOT_GENIC,
        FOLDER_TYPE_GENIC_ROOT,
        FOLDER_TYPE_GENIC_DEVICE,
        FOLDER_TYPE_GENIC_YEAR,
        FOLDER_TYPE_GENIC_MONTH,
        FOLDER_TYPE_GENIC_OTHER,
    }

    public static GenicFolderType getFolderTypeGenic(String path) {
        if (path == null) {
            return GenicFolderType.FOLDER_TYPE_NOT_GENIC;
        }
        String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
        if (parts.length == 0 || !parts[0].equalsIgnoreCase(GENIC_SHARE)) {
            return GenicFolderType.FOLDER_TYPE_NOT_GENIC;
        }
        switch (parts.length) {
            case 1:
                return GenicFolderType.FOLDER_TYPE_GENIC_ROOT;
            case 2:
                return GenicFolderType.FOLDER_TYPE_GENIC_DEVICE;
            case 3:
                return parts[2].matches("\\d{4}年") ? GenicFolderType.FOLDER_TYPE_GENIC_YEAR
                        : GenicFolderType.FOLDER_TYPE_GENIC_OTHER;
            default:
                return parts.length == 4 && parts[2].matches("\\d{4}年") && parts[3].matches("\\d{1,2}月")
                        ? GenicFolderType.FOLDER_TYPE_GENIC_MONTH : GenicFolderType.FOLDER_TYPE_GENIC_OTHER;
        }
    }

    public static boolean isGenicFolder(String path) {
        return getFolderTypeGenic(path) != GenicFolderType.FOLDER_TYPE_NOT_GENIC;
    }

    public static boolean isGenicDeviceFolder(String path) {
        return getFolderTypeGenic(path) == GenicFolderType.FOLDER_TYPE_GENIC_DEVICE;
    }

    public static boolean isGenicYearFolder(String path) {
        return getFolderTypeGenic(path) == GenicFolderType.FOLDER_TYPE_GENIC_YEAR;
    }
}
