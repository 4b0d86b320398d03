/*
 * Reads photo metadata into an ExifDataRealm as raw attribute strings. Most fields come from
 * Android's ExifInterface; the lens fields come from the sephiroth exif2 reader. The public *Text
 * methods later turn those stored strings into Japanese display labels such as formatted dates,
 * shutter fractions, focal lengths and mode names. GPS rationals become signed decimal degrees
 * before they are stored.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.media.ExifInterface;
import android.os.Build;

import it.sephiroth.android.library.exif2.ExifTag;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.wellavio.remotelinkfiles.ui.explorer.data.ExifDataRealm;

import timber.log.Timber;

public class ExifUtils {

    /**
     * ExifInterfaceを元にしたexifデータの取得
     * 主に画像フォーマットがjpegの場合に利用
     *
     * @param path ファイルのパス
     * @return exifデータを設定したexifDataRealm pathがnullの場合はnull
     */
    public static ExifDataRealm getExifData(ExifDataRealm exifDataRealm, String path) {
        // A null path returns null rather than the object passed in. An IOException leaves the
        // object untouched and returns it.
        if (path == null) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // The argument order must match setExifDataForFotogenic. The path-based getters reopen
            // and reparse the file, so one call reads it several times.
            exifDataRealm.setExifDataForFotogenic(getDateByExif(exif), exif.getAttribute(android.media.ExifInterface.TAG_MAKE), exif.getAttribute(android.media.ExifInterface.TAG_MODEL), getLensMaker(path), getLensModel(path),
                    getFValueByExif(exif), getExposureTime(path), getISOByExif(exif), getExposureBiasValue(path), getExposureProgram(path),
                    exif.getAttribute(android.media.ExifInterface.TAG_FOCAL_LENGTH), exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE), exif.getAttribute(ExifInterface.TAG_FLASH),
                    getExifImageWidthByExif(exif), getExifImageHeightByExif(exif),
                    getLatitude(exif), getLongitude(exif), exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        } catch (IOException e) {
            Timber.w(e);
        }
        return exifDataRealm;
    }

    private static String getDateByExif(ExifInterface exif) {
        return exif.getAttribute(android.media.ExifInterface.TAG_DATETIME_ORIGINAL);
    }

    private static String getFValueByExif(ExifInterface exif) {
        return exif.getAttribute(android.media.ExifInterface.TAG_F_NUMBER);
    }

    private static String getISOByExif(ExifInterface exif) {
        return exif.getAttribute(android.media.ExifInterface.TAG_ISO_SPEED_RATINGS);
    }

    private static String getExposureProgram(String path) throws IOException {
        return new ExifInterface(path).getAttribute(android.media.ExifInterface.TAG_EXPOSURE_PROGRAM);
    }

    private static String getExposureTime(String path) throws IOException {
        return new ExifInterface(path).getAttribute(android.media.ExifInterface.TAG_EXPOSURE_TIME);
    }

    private static String getExposureBiasValue(String path) throws IOException {
        return new ExifInterface(path).getAttribute(android.media.ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
    }

    private static String getShutterSpeedByExif(String path) throws IOException {
        return new ExifInterface(path).getAttribute(android.media.ExifInterface.TAG_SHUTTER_SPEED_VALUE);
    }

    private static String getExifImageWidthByExif(ExifInterface exif) {
        // Before API 25 the primary image width and length tags are read; from API 25 the pixel X
        // and Y dimension tags are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return exif.getAttribute(android.media.ExifInterface.TAG_IMAGE_WIDTH);
        } else {
            return exif.getAttribute(android.media.ExifInterface.TAG_PIXEL_X_DIMENSION);
        }
    }

    private static String getExifImageHeightByExif(ExifInterface exif) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return exif.getAttribute(android.media.ExifInterface.TAG_IMAGE_LENGTH);
        } else {
            return exif.getAttribute(android.media.ExifInterface.TAG_PIXEL_Y_DIMENSION);
        }
    }

    public static String getDateText(String exifDate) {
        if (StringUtils.nullOrBlank(exifDate)) {
            return "";
        } else {
            // Parses the EXIF "yyyy:MM:dd HH:mm:ss" text once per part and joins a Japanese
            // year-month-day date and HH:mm with a space. Unparseable input yields just " ".
            return getDateDay(exifDate) + " " + getDateHour(exifDate);
        }
    }

    private static String getDateDay(String exifDate) {
        Date date = getDateExif(exifDate);
        String str = "";
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
            str = sdf.format(date);
        }
        return str;
    }

    private static String getDateHour(String exifDate) {
        Date date = getDateExif(exifDate);
        String str = "";
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.JAPAN);
            str = sdf.format(date);
        }
        return str;
    }

    private static Date getDateExif(String exifDate) {

        if (exifDate == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.JAPAN);
        Date date = null;
        try {
            // A parse failure is logged and leaves date null, which the callers render as an empty
            // part.
            date = sdf.parse(exifDate);
        } catch (ParseException e) {
            Timber.w(e);
        }
        return date;
    }

    /**
     * レンズメーカーの取得
     *
     * @param path ファイルのパス
     * @return 取得成功時はレンズメーカー 取得失敗時はnull
     */
    private static String getLensMaker(String path) {
        // getExifInterface never returns null, so an unreadable file just has no tags and this
        // returns null.
        final it.sephiroth.android.library.exif2.ExifInterface exif = getExifInterface(path);
        final ExifTag orientation = exif.getTag(it.sephiroth.android.library.exif2.ExifInterface.TAG_LENS_MAKE);
        if (orientation != null) {
            return String.valueOf(orientation.getValueAsString());
        }
        return null;
    }

    private static String getLensModel(String path) {
        final it.sephiroth.android.library.exif2.ExifInterface exif = getExifInterface(path);
        final ExifTag orientation = exif.getTag(it.sephiroth.android.library.exif2.ExifInterface.TAG_LENS_MODEL);
        if (orientation != null) {
            return String.valueOf(orientation.getValueAsString());
        }
        return null;
    }

    private static String getShutterSpeedBeforeN(String path) {
        final it.sephiroth.android.library.exif2.ExifInterface exif = getExifInterface(path);
        final ExifTag exifTag = exif.getTag(it.sephiroth.android.library.exif2.ExifInterface.TAG_SHUTTER_SPEED_VALUE);

        String shutterSpeed = null;
        if (exifTag != null) {
            shutterSpeed = String.valueOf(exifTag.getValueAsString());
        }
        Timber.d("getShutterSpeedBeforeN :" + shutterSpeed);
        return shutterSpeed;
    }

    private static String getExposureProgramBeforeN(String path) {
        final it.sephiroth.android.library.exif2.ExifInterface exif = getExifInterface(path);
        final ExifTag exifTag = exif.getTag(it.sephiroth.android.library.exif2.ExifInterface.TAG_EXPOSURE_PROGRAM);

        String exposureProgram = null;
        if (exifTag != null) {
            exposureProgram = String.valueOf(exifTag.getValueAsInt(-1));
        }
        Timber.d("getExposureProgramBeforeN :" + exposureProgram);

        if("-1".equals(exposureProgram)) {
            return null;
        }
        return exposureProgram;
    }

    private static String getExposureTimeBeforeN(String path) {
        final it.sephiroth.android.library.exif2.ExifInterface exif = getExifInterface(path);
        final ExifTag exifTag = exif.getTag(it.sephiroth.android.library.exif2.ExifInterface.TAG_EXPOSURE_TIME);

        String exposureTime = null;
        if (exifTag != null) {
            exposureTime = exifTag.forceGetValueAsString();
        }

        if (exposureTime != null) {
            Timber.d("getExposureTimeBeforeN :" + exposureTime);
            final String[] spl = exposureTime.split("/");
            if (spl.length == 2) {
                try {
                    final Double num = Double.valueOf(spl[0]) / Double.valueOf(spl[1]);
                    return String.valueOf(num);
                } catch (NumberFormatException e) {
                    Timber.w(e);
                }
            }
        }
        return null;
    }

    private static String getExposureBiasValueBeforeN(String path) {
        final it.sephiroth.android.library.exif2.ExifInterface exif = getExifInterface(path);
        final ExifTag exifTag = exif.getTag(it.sephiroth.android.library.exif2.ExifInterface.TAG_EXPOSURE_BIAS_VALUE);

        String exposureTime = null;
        if (exifTag != null) {
            exposureTime = exifTag.forceGetValueAsString();
        }

        Timber.d("getExposureBiasValueBeforeN :" + exposureTime);
        return exposureTime;
    }

    /**
     * Read errors, including NegativeArraySizeException from malformed data, are logged and the
     * empty interface is still returned, so later tag lookups give null.
     */
    private static it.sephiroth.android.library.exif2.ExifInterface getExifInterface(String path) {
        final it.sephiroth.android.library.exif2.ExifInterface exif = new it.sephiroth.android.library.exif2.ExifInterface();
        try {
            exif.readExif(path, it.sephiroth.android.library.exif2.ExifInterface.Options.OPTION_ALL);
        } catch (NullPointerException | IOException | NegativeArraySizeException e) {
            Timber.w(e);
        }
        return exif;
    }

    private static String getLatitude(ExifInterface exif) {
        String latitude = parseGPS(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        // A southern reference ("S") makes the latitude negative; the same applies to a western
        // ("W") longitude below.
        if (latitude != null && "S".equals(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) {
            return "-" + latitude;
        }
        return latitude;
    }

    private static String getLongitude(ExifInterface exif) {
        String longitude = parseGPS(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        if (longitude != null && "W".equals(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) {
            return "-" + longitude;
        }
        return longitude;
    }

    /**
     * Each comma-separated part is a numerator/denominator rational: degrees, then minutes divided
     * by 60, then seconds divided by 3600. E.g. "35/1,30/1,0/1" gives 35 + 0.5 + 0 = "35.5".
     */
    private static String parseGPS(String gps) {
        if (gps == null) {
            return null;
        }
        Timber.d("gps " + gps);
        String[] split = gps.split(",");
        double gpsData = 0;
        int i = 0;
        for (String dataStr : split) {
            int separateIdx = dataStr.indexOf("/");
            double data = Double.parseDouble(dataStr.substring(0, separateIdx)) / Double.parseDouble(dataStr.substring(separateIdx + 1));
            switch (i) {
                case 1:
                    data = data / 60;
                    break;
                case 2:
                    data = data / 3600;
                    break;
            }
            gpsData += data;
            i++;
        }
        Timber.d("gps " + gpsData);
        return String.valueOf(gpsData);
    }

    public static String getFlashStateText(String flashString) {
        String flash = null;
        if (flashString == null) {
            return flash;
        }
        Timber.d("flash :" + flashString);
        short num;
        try {
            num = Short.parseShort(flashString);
            // Bit 0 of the flash value records whether the flash fired; e.g. "25" (binary 11001)
            // has it set and gives "あり", while "16" gives "なし". Non-numeric text gives null.
            if ((num & 1) == 1) {
                flash = "あり";
            } else {
                flash = "なし";
            }
        } catch (NumberFormatException e) {
            Timber.w(e);
        }
        return flash;
    }

    public static String getShutterSpeedText(String shutterSpeedValue) {
        if (StringUtils.nullOrBlank(shutterSpeedValue)) {
            return "";
        } else {
            // Values of 1 or more are rounded to whole seconds, e.g. "1.6" gives "2 秒". Smaller
            // values are shown as a reciprocal, e.g. "0.004" gives "1/250 秒".
            double shutterSpeed = Double.parseDouble(shutterSpeedValue);
            String shutterSpeedString;
            if (shutterSpeed >= 1) {
                shutterSpeedString = String.valueOf(Math.round(shutterSpeed)) + " 秒";
            } else {
                Timber.d("shutterSpeed : " + shutterSpeed + "  string " + shutterSpeedValue);
                long shutterSpeedDenominator = Math.round(1 / Double.parseDouble(shutterSpeedValue));
                shutterSpeedString = "1/" + String.valueOf(shutterSpeedDenominator) + " 秒";
            }
            return shutterSpeedString;
        }
    }

    public static String getFocalLengthText(String focalLengthValue) {
        if (StringUtils.nullOrBlank(focalLengthValue)) {
            return "";
        } else {
            // A rational such as "50/1" is divided and shown with two decimals as "50.00 mm"; a
            // plain "50" becomes "50 mm".
            String[] split = focalLengthValue.split("/");
            if (split.length < 2) {
                return focalLengthValue + " mm";
            } else {
                double focalLength = Double.parseDouble(split[0]) / Double.parseDouble(split[1]);
                return String.format(Locale.JAPAN, "%1.2f mm", focalLength);
            }
        }
    }

    public static String getWhiteBalanceText(String whiteBalance) {
        if (StringUtils.nullOrBlank(whiteBalance)) {
            return "";
        } else {
            // Any value above 0 is shown as manual; 0 or below is automatic. Non-numeric text
            // throws NumberFormatException.
            if (Integer.parseInt(whiteBalance) > 0) {
                return "マニュアル";
            }
            return "自動";
        }
    }

    public static String getExposureModeText(String exposureModeValue) {
        if (StringUtils.nullOrBlank(exposureModeValue)) {
            return "";
        } else {
            if (Integer.parseInt(exposureModeValue) > 0) {
                return "マニュアル";
            }
            return "自動";
        }
    }

    public static String getExosureProgramText(String exposureProgramValue) {
        String exposureProgram;
        if (StringUtils.nullOrBlank(exposureProgramValue)) {
            return "";
        } else {
            // Codes "0" to "8" map to labels; any other code gives an empty string.
            switch (exposureProgramValue) {
                case "0":
                    exposureProgram = "未定義";
                    break;
                case "1":
                    exposureProgram = "マニュアル";
                    break;
                case "2":
                    exposureProgram = "ノーマルプログラム";
                    break;
                case "3":
                    exposureProgram = "絞り優先";
                    break;
                case "4":
                    exposureProgram = "シャッター優先";
                    break;
                case "5":
                    exposureProgram = "createプログラム";
                    break;
                case "6":
                    exposureProgram = "actionプログラム";
                    break;
                case "7":
                    exposureProgram = "ポートレイトモード";
                    break;
                case "8":
                    exposureProgram = "ランドスケープモード";
                    break;
                default:
                    exposureProgram = "";
                    Timber.d("exposureProgram is default");
                    break;
            }
            return exposureProgram;
        }
    }

    public static String getExposureBiasValueText(String exposureBiasValue) {
        // The literal text "null" counts as missing, just like null or blank.
        if (StringUtils.nullOrBlank(exposureBiasValue) || exposureBiasValue.contentEquals("null")) {
            return "";
        } else {
            String[] split = exposureBiasValue.split("/");
            float exposureBias = split.length < 2 ? Float.parseFloat(exposureBiasValue)
                    : Float.parseFloat(split[0]) / Float.parseFloat(split[1]);
            // Only a sign prefix is added and the original text is kept: "0/1" becomes "±0/1" and
            // "2/3" becomes "+2/3", while negative values keep their own minus.
            if (exposureBias == 0) {
                exposureBiasValue = "±" + exposureBiasValue;
            } else if (exposureBias > 0) {
                exposureBiasValue = "+" + exposureBiasValue;
            }
            return exposureBiasValue;
        }
    }
}
