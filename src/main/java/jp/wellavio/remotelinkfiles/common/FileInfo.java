/*
 * Lists the file and photo detail items that can be shown, each with its display title, and lets
 * callers look an item up by its declaration position. The adapter binds list row N to the
 * constant with ordinal N, so the order of these constants decides which item appears in which
 * row.
 */
package jp.wellavio.remotelinkfiles.common;

public enum FileInfo {
    FILE_PATH("ファイルパス"),
    FILE_DATE_UPDATE("更新日時"),
    FILE_SIZE("ファイルサイズ"),
    FILE_DATE_ORIGINAL("撮影日時"),
    FILE_CAMERA_MODEL("カメラ情報"),
    FILE_RESOLUTION("画像サイズ"),
    FILE_IMAGE_DESCRIPTION("image description"),
    FILE_CAMERA_MAKER("メーカー"),
    FILE_CAMERA_MODEL_ONLY("モデル"),
    FILE_ORIENTATION("向き"),
    FILE_X_RESOLUTION("DPI(幅)"),
    FILE_Y_RESOLUTION("DPI(高さ)"),
    FILE_RESOLUTION_UNIT("resolution unit"),
    FILE_SOFTWARE("ソフトウェア"),
    FILE_DATETIME("datetime"),
    FILE_COPYRIGHT("コピーライト"),
    FILE_COMPRESSED_BITS_PER_PIXEL("compressd bits per pixel"),
    FILE_SHUTTER_SPEED("シャッタースピード"),
    FILE_APERTURE("絞り値"),
    FILE_BRIGHTNESS("輝度値"),
    FILE_EXPOSURE_BIAS("露出補正"),
    FILE_MAX_APERTURE("最大絞り値"),
    FILE_SUBJECT_DISTANCE("被写体距離"),
    FILE_METERING_MODE("測光方式"),
    FILE_LIGHT_SOURCE("光源"),
    FILE_FLASH("フラッシュ"),
    FILE_LENS_MAKER("レンズメーカー"),
    FILE_LENS_MODEL("レンズモデル"),
    FILE_FOCAL("レンズ焦点距離"),
    FILE_LATITUDE("緯度"),
    FILE_LONGITUDE("経度"),
    FILE_EXPOSURE_PROGRAM("露出プログラム"),
    FILE_ISO("ISO");

    private final String title;

    FileInfo(String title) {
        this.title = title;
    }

    /**
     * Returns null instead of throwing when the ordinal is outside 0 to the constant count minus
     * one; for example -1 or 33 both give null.
     */
    public static FileInfo getFileInfoByOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= FileInfo.values().length) {
            return null;
        }
        return FileInfo.values()[ordinal];
    }

    /**
     * 項目タイトルを取得します
     */
    public String getTitle() {
        return title;
    }
}
