/*
 * Keeps a photo's EXIF attributes as strings in a Realm object and turns them into display text.
 * Data comes in by one of two routes: transferExifDataByMminfo copies 23 fields from an ExifData
 * response into a given instance, and setExifDataForFotogenic writes 18 fields from separate
 * arguments. getExifData picks the display string for a FileInfo value through the public getters.
 * Those getters replace null with "", and the rational-valued ones call parseDecimal and
 * _getDecimal to turn "a/b" into a one-decimal number. Every read and write goes through the
 * realmGet$/realmSet$ accessors of the Realm proxy interface.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_wellavio_remotelinkfiles_ui_explorer_data_ExifDataRealmRealmProxyInterface;

import jp.wellavio.rapscommunicatelib.response.data.getmminfo.ExifData;
import jp.wellavio.remotelinkfiles.common.FileInfo;
import jp.wellavio.remotelinkfiles.utils.StringUtils;

import timber.log.Timber;

public class ExifDataRealm extends RealmObject
        implements jp_wellavio_remotelinkfiles_ui_explorer_data_ExifDataRealmRealmProxyInterface {

    /**
     * Every field holds the raw text as received, or null when absent; formatting happens only in
     * the public getters, never on write.
     */
    public String imagedescription;
    public String make;
    public String model;
    public String orientation;
    public String xresolution;
    public String yresolution;
    public String resolutionunit;
    public String software;
    public String datetime;
    public String copyright;
    public String datetimeoriginal;
    public String compressedbitsperpixel;
    public String shutterspeedvalue;
    public String aperturevalue;
    public String brightnessvalue;
    public String exposurebiasvalue;
    public String maxaperturevalue;
    public String subjectdistance;
    public String meteringmode;
    public String lightsource;
    public String flash;
    public String focallength;
    public String whitebalance;
    public String exifimagewidth;
    public String exifimageheight;
    /**
     * id is written by neither fill method, so getId returns "" until something calls realmSet$id.
     */
    public String id;
    /**
     * longitude, latitude, iso, exposureTime, lensMake, lensModel and exposureProgram are set only
     * by setExifDataForFotogenic, as are focallength and whitebalance. An object filled only
     * through transferExifDataByMminfo shows them all as "".
     */
    public String longitude;
    public String latitude;
    public String iso;
    public String exposureTime;
    public String lensMake;
    public String lensModel;
    public String exposureProgram;

    @SuppressWarnings("WeakerAccess")
    public ExifDataRealm() {
        // A Realm-generated proxy subclass has its object context injected here before any
        // accessor runs; a plain unmanaged instance skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    //EXIFデータ転送用
    public static ExifDataRealm transferExifDataByMminfo(ExifDataRealm realm, ExifData exifData){
        // Mutates the given instance in place and returns that same object; with a null ExifData
        // nothing is written.
        if(exifData == null){
            return realm;
        }
        // Copies 23 fields one to one, nulls included, so a null in exifData clears a value stored
        // earlier. The ten fields it skips (focallength, whitebalance, id, longitude, latitude,
        // iso, exposureTime, lensMake, lensModel, exposureProgram) keep whatever they held.
        realm.realmSet$imagedescription(exifData.imagedescription);
        realm.realmSet$make(exifData.make);
        realm.realmSet$model(exifData.model);
        realm.realmSet$orientation(exifData.orientation);
        realm.realmSet$xresolution(exifData.xresolution);
        realm.realmSet$yresolution(exifData.yresolution);
        realm.realmSet$resolutionunit(exifData.resolutionunit);
        realm.realmSet$software(exifData.software);
        realm.realmSet$datetime(exifData.datetime);
        realm.realmSet$copyright(exifData.copyright);
        realm.realmSet$datetimeoriginal(exifData.datetimeoriginal);
        realm.realmSet$compressedbitsperpixel(exifData.compressedbitsperpixel);
        realm.realmSet$shutterspeedvalue(exifData.shutterspeedvalue);
        realm.realmSet$aperturevalue(exifData.aperturevalue);
        realm.realmSet$brightnessvalue(exifData.brightnessvalue);
        realm.realmSet$exposurebiasvalue(exifData.exposurebiasvalue);
        realm.realmSet$maxaperturevalue(exifData.maxaperturevalue);
        realm.realmSet$subjectdistance(exifData.subjectdistance);
        realm.realmSet$meteringmode(exifData.meteringmode);
        realm.realmSet$lightsource(exifData.lightsource);
        realm.realmSet$flash(exifData.flash);
        realm.realmSet$exifimagewidth(exifData.exifimagewidth);
        realm.realmSet$exifimageheight(exifData.exifimageheight);
        return realm;
    }
    //Fotogenic用
    public void setExifDataForFotogenic(String datetimeoriginal, String maker, String model
            , String lensMaker, String lensModel, String aperture, String shutterspeed, String iso
            , String exposureBias, String exposureProgram, String focalLength, String whiteBlance
            , String flash, String width, String height, String latitude, String longitude
            , String orientation){
        this.realmSet$datetimeoriginal(datetimeoriginal);
        this.realmSet$make(maker);
        this.realmSet$model(model);
        this.realmSet$lensMake(lensMaker);
        this.realmSet$lensModel(lensModel);
        this.realmSet$aperturevalue(aperture);
        this.realmSet$exposureTime(shutterspeed);
        this.realmSet$iso(iso);
        this.realmSet$exposurebiasvalue(exposureBias);
        this.realmSet$focallength(focalLength);
        this.realmSet$whitebalance(whiteBlance);
        this.realmSet$flash(flash);
        this.realmSet$exifimagewidth(width);
        this.realmSet$exifimageheight(height);
        this.realmSet$latitude(latitude);
        this.realmSet$longitude(longitude);
        this.realmSet$exposureProgram(exposureProgram);
        this.realmSet$orientation(orientation);
    }

    /**
     * Returns the display string for one FileInfo value. Every listed case goes through a getter
     * and so yields text, possibly "". A FileInfo value with no case here falls to default and
     * returns null, so callers must accept null as well as "".
     */
    public String getExifData(FileInfo fileInfo){
        switch (fileInfo){
            case FILE_RESOLUTION:
                String width = getExifimagewidth();
                String height = getExifimageheight();
                // Both dimensions are needed: width "4000" and height "3000" give "4000x3000". If
                // StringUtils.nullOrBlank rejects either one, the result is "" instead of a
                // half-filled "4000x".
                if (StringUtils.nullOrBlank(width) || StringUtils.nullOrBlank(height)) {
                    return "";
                }
                return getExifimagewidth() + "x" + getExifimageheight();
            case FILE_IMAGE_DESCRIPTION:
                return getImagedescription();
            case FILE_CAMERA_MAKER:
                return getMake();
            case FILE_ORIENTATION:
                return getOrientation();
            case FILE_X_RESOLUTION:
                return getXresolution();
            case FILE_Y_RESOLUTION:
                return getYresolution();
            case FILE_RESOLUTION_UNIT:
                return getResolutionunit();
            case FILE_SOFTWARE:
                return getSoftware();
            case FILE_DATETIME:
                return getDatetime();
            case FILE_COPYRIGHT:
                return getCopyright();
            case FILE_DATE_ORIGINAL:
                return getDatetimeoriginal();
            case FILE_COMPRESSED_BITS_PER_PIXEL:
                return getCompressedbitsperpixel();
            // Shutter speed is returned as stored, so "1/125" stays "1/125", while aperture,
            // brightness and exposure bias are converted to decimals.
            case FILE_SHUTTER_SPEED:
                return getShutterspeedvalue();
            case FILE_APERTURE:
                return getAperturevalue();
            case FILE_BRIGHTNESS:
                return getBrightnessvalue();
            case FILE_EXPOSURE_BIAS:
                return getExposurebiasvalue();
            case FILE_MAX_APERTURE:
                return getMaxaperturevalue();
            case FILE_SUBJECT_DISTANCE:
                return getSubjectdistance();
            case FILE_METERING_MODE:
                return getMeteringmode();
            case FILE_LIGHT_SOURCE:
                return getLightsource();
            case FILE_FLASH:
                return getFlash();
            case FILE_ISO:
                return getIso();

            case FILE_LENS_MAKER:
                return getLensMake();
            case FILE_LENS_MODEL:
                return getLensModel();
            case FILE_FOCAL:
                return getFocallength();
            case FILE_LATITUDE:
                return getLatitude();
            case FILE_LONGITUDE:
                return getLongitude();
            case FILE_CAMERA_MODEL:
                return getModel();
            case FILE_EXPOSURE_PROGRAM:
                return getExposureProgram();
            default:
                return null;
        }
    }

    /*
     * getter
     */
    public String getId() {
        // Like most getters below, this swaps null for "" so callers can display or concatenate
        // without a null check; any non-null value is returned untouched.
        if (realmGet$id() == null) {
            return "";
        }
        return realmGet$id();
    }

    public String getImagedescription() {
        if (realmGet$imagedescription() == null) {
            return "";
        }
        return realmGet$imagedescription();
    }

    public String getMake() {
        if (realmGet$make() == null) {
            return "";
        }
        return realmGet$make();
    }

    public String getModel() {
        if (realmGet$model() == null) {
            return "";
        }
        return realmGet$model();
    }

    public String getOrientation() {
        if (realmGet$orientation() == null) {
            return "";
        }
        return realmGet$orientation();
    }

    public String getXresolution() {
        // Resolution may arrive as a rational such as "72/1", which parseDecimal turns into
        // "72.0"; a plain "72" is returned unchanged.
        return parseDecimal(realmGet$xresolution());
    }

    public String getYresolution() {
        return parseDecimal(realmGet$yresolution());
    }

    public String getResolutionunit() {
        if (realmGet$resolutionunit() == null) {
            return "";
        }
        return realmGet$resolutionunit();
    }

    public String getSoftware() {
        if (realmGet$software() == null) {
            return "";
        }
        return realmGet$software();
    }

    public String getDatetime() {
        if (realmGet$datetime() == null) {
            return "";
        }
        return realmGet$datetime();
    }

    public String getCopyright() {
        if (realmGet$copyright() == null) {
            return "";
        }
        return realmGet$copyright();
    }

    public String getDatetimeoriginal() {
        if (realmGet$datetimeoriginal() == null) {
            return "";
        }
        return realmGet$datetimeoriginal();
    }

    public String getCompressedbitsperpixel() {
        if (realmGet$compressedbitsperpixel() == null) {
            return "";
        }
        return realmGet$compressedbitsperpixel();
    }

    public String getShutterspeedvalue() {
        if (realmGet$shutterspeedvalue() == null) {
            return "";
        }
        return realmGet$shutterspeedvalue();
    }

    public String getAperturevalue() {
        // Example: "28/10" becomes "2.8" and then "f/2.8", and a plain "2.8" also becomes "f/2.8".
        // A null stored value makes parseDecimal return "", so the result is "" rather than a bare
        // "f/".
        String fNumber = parseDecimal(realmGet$aperturevalue());
        if (StringUtils.nullOrBlank(fNumber)) {
            return "";
        }
        return "f/" + fNumber;
    }

    public String getBrightnessvalue() {
        // Brightness may be negative: "-1/3" becomes "-0.3".
        return parseDecimal(realmGet$brightnessvalue());
    }

    public String getExposurebiasvalue() {
        // Exposure bias "2/3" gives 0.667, which rounds to "0.7".
        return parseDecimal(realmGet$exposurebiasvalue());
    }

    public String getMaxaperturevalue() {
        // Unlike getAperturevalue, no "f/" prefix is added here, so "16/10" comes back as "1.6".
        return parseDecimal(realmGet$maxaperturevalue());
    }

    public String getSubjectdistance() {
        if (realmGet$subjectdistance() == null) {
            return "";
        }
        return realmGet$subjectdistance();
    }

    public String getMeteringmode() {
        if (realmGet$meteringmode() == null) {
            return "";
        }
        return realmGet$meteringmode();
    }

    public String getLightsource() {
        if (realmGet$lightsource() == null) {
            return "";
        }
        return realmGet$lightsource();
    }

    public String getFlash() {
        if (realmGet$flash() == null) {
            return "";
        }
        return realmGet$flash();
    }

    public String getExifimagewidth() {
        if (realmGet$exifimagewidth() == null) {
            return "";
        }
        return realmGet$exifimagewidth();
    }

    public String getExifimageheight() {
        if (realmGet$exifimageheight() == null) {
            return "";
        }
        return realmGet$exifimageheight();
    }

    // Rational values ("a/b") are shown as decimals; anything else is returned as is
    private String parseDecimal(String rational) {
        // A null field yields "", so every caller can treat the result as text.
        if (rational == null) {
            return "";
        }
        // Only text containing "/" is converted; values like "72" skip parsing entirely.
        if (rational.contains("/")) {
            String decimal = _getDecimal(rational);
            // An empty result from _getDecimal means conversion failed, so the original text is
            // kept: "1/0" or "a/b" is returned as is.
            if (!StringUtils.nullOrBlank(decimal)) {
                return decimal;
            }
        }
        return rational;
    }

    private String _getDecimal(String rational) {
        // Returns the quotient formatted to one decimal, or "" when the text can't be split and
        // parsed or the denominator is zero.
        String numerator = "";
        String denominator = "";
        try {
            // Splits at the first "/". For "3/2/1" the denominator is "2/1", which
            // Float.parseFloat rejects, so the result is "". With no "/" at all, substring(0, -1)
            // throws, and the catch handles it.
            numerator = rational.substring(0, rational.indexOf("/"));
            denominator = rational.substring(rational.indexOf("/") + 1, rational.length());
            // Logs the split parts at debug level through Timber before parsing.
            Timber.d("decimal : " + numerator + "/" + denominator);

            float n = Float.parseFloat(numerator);
            float d = Float.parseFloat(denominator);
            // Float division by zero gives Infinity or NaN rather than throwing, so zero is
            // excluded here to keep "1/0" from showing as "Infinity".
            if (d != 0.0f) {
                // %.1f rounds half up and uses the default locale, so the separator may be a
                // comma; "25/10" gives "2.5" and "1/3" gives "0.3".
                return String.format("%.1f", n / d);
            }
        } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
            // unparsable: caller falls back to the raw string
        }

        // Every failure path ends here; parseDecimal treats "" as the signal to keep the raw text.
        return "";
    }

    public String getLatitude() {
        if (realmGet$latitude() == null) {
            return "";
        }
        return realmGet$latitude();
    }

    public String getLongitude() {
        if (realmGet$longitude() == null) {
            return "";
        }
        return realmGet$longitude();
    }

    public String getLensMake() {
        if (realmGet$lensMake() == null) {
            return "";
        }
        return realmGet$lensMake();
    }

    public String getLensModel() {
        if (realmGet$lensModel() == null) {
            return "";
        }
        return realmGet$lensModel();
    }

    public String getFocallength() {
        if (realmGet$focallength() == null) {
            return "";
        }
        return realmGet$focallength();
    }

    public String getIso() {
        if (realmGet$iso() == null) {
            return "";
        }
        return realmGet$iso();
    }

    public String getWhitebalance() {
        // Same null-to-empty rule as the getters above, in compact form.
        if (realmGet$whitebalance() == null) return "";
        return realmGet$whitebalance();
    }

    public String getExposureTime() {
        // Holds the shutterspeed argument passed to setExifDataForFotogenic.
        if (realmGet$exposureTime() == null) return "";
        return realmGet$exposureTime();
    }

    public String getExposureProgram() {
        if (realmGet$exposureProgram() == null) return "";
        return realmGet$exposureProgram();
    }

    /**
     * These raw accessors, required by the proxy interface, return fields unconverted with null
     * included. The public getters call them instead of reading fields directly, so on a Realm
     * proxy subclass the overriding accessors supply the stored values.
     */
    @Override
    public String realmGet$aperturevalue() {
        return aperturevalue;
    }

    @Override
    public String realmGet$brightnessvalue() {
        return brightnessvalue;
    }

    @Override
    public String realmGet$compressedbitsperpixel() {
        return compressedbitsperpixel;
    }

    @Override
    public String realmGet$copyright() {
        return copyright;
    }

    @Override
    public String realmGet$datetime() {
        return datetime;
    }

    @Override
    public String realmGet$datetimeoriginal() {
        return datetimeoriginal;
    }

    @Override
    public String realmGet$exifimageheight() {
        return exifimageheight;
    }

    @Override
    public String realmGet$exifimagewidth() {
        return exifimagewidth;
    }

    @Override
    public String realmGet$exposureProgram() {
        return exposureProgram;
    }

    @Override
    public String realmGet$exposureTime() {
        return exposureTime;
    }

    @Override
    public String realmGet$exposurebiasvalue() {
        return exposurebiasvalue;
    }

    @Override
    public String realmGet$flash() {
        return flash;
    }

    @Override
    public String realmGet$focallength() {
        return focallength;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$imagedescription() {
        return imagedescription;
    }

    @Override
    public String realmGet$iso() {
        return iso;
    }

    @Override
    public String realmGet$latitude() {
        return latitude;
    }

    @Override
    public String realmGet$lensMake() {
        return lensMake;
    }

    @Override
    public String realmGet$lensModel() {
        return lensModel;
    }

    @Override
    public String realmGet$lightsource() {
        return lightsource;
    }

    @Override
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$make() {
        return make;
    }

    @Override
    public String realmGet$maxaperturevalue() {
        return maxaperturevalue;
    }

    @Override
    public String realmGet$meteringmode() {
        return meteringmode;
    }

    @Override
    public String realmGet$model() {
        return model;
    }

    @Override
    public String realmGet$orientation() {
        return orientation;
    }

    @Override
    public String realmGet$resolutionunit() {
        return resolutionunit;
    }

    @Override
    public String realmGet$shutterspeedvalue() {
        return shutterspeedvalue;
    }

    @Override
    public String realmGet$software() {
        return software;
    }

    @Override
    public String realmGet$subjectdistance() {
        return subjectdistance;
    }

    @Override
    public String realmGet$whitebalance() {
        return whitebalance;
    }

    @Override
    public String realmGet$xresolution() {
        return xresolution;
    }

    @Override
    public String realmGet$yresolution() {
        return yresolution;
    }

    /**
     * Setters store the value exactly as given, with no check or conversion; passing null clears a
     * field, and the matching getter then reports "".
     */
    @Override
    public void realmSet$aperturevalue(String aperturevalue) {
        this.aperturevalue = aperturevalue;
    }

    @Override
    public void realmSet$brightnessvalue(String brightnessvalue) {
        this.brightnessvalue = brightnessvalue;
    }

    @Override
    public void realmSet$compressedbitsperpixel(String compressedbitsperpixel) {
        this.compressedbitsperpixel = compressedbitsperpixel;
    }

    @Override
    public void realmSet$copyright(String copyright) {
        this.copyright = copyright;
    }

    @Override
    public void realmSet$datetime(String datetime) {
        this.datetime = datetime;
    }

    @Override
    public void realmSet$datetimeoriginal(String datetimeoriginal) {
        this.datetimeoriginal = datetimeoriginal;
    }

    @Override
    public void realmSet$exifimageheight(String exifimageheight) {
        this.exifimageheight = exifimageheight;
    }

    @Override
    public void realmSet$exifimagewidth(String exifimagewidth) {
        this.exifimagewidth = exifimagewidth;
    }

    @Override
    public void realmSet$exposureProgram(String exposureProgram) {
        this.exposureProgram = exposureProgram;
    }

    @Override
    public void realmSet$exposureTime(String exposureTime) {
        this.exposureTime = exposureTime;
    }

    @Override
    public void realmSet$exposurebiasvalue(String exposurebiasvalue) {
        this.exposurebiasvalue = exposurebiasvalue;
    }

    @Override
    public void realmSet$flash(String flash) {
        this.flash = flash;
    }

    @Override
    public void realmSet$focallength(String focallength) {
        this.focallength = focallength;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$imagedescription(String imagedescription) {
        this.imagedescription = imagedescription;
    }

    @Override
    public void realmSet$iso(String iso) {
        this.iso = iso;
    }

    @Override
    public void realmSet$latitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$lensMake(String lensMake) {
        this.lensMake = lensMake;
    }

    @Override
    public void realmSet$lensModel(String lensModel) {
        this.lensModel = lensModel;
    }

    @Override
    public void realmSet$lightsource(String lightsource) {
        this.lightsource = lightsource;
    }

    @Override
    public void realmSet$longitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$make(String make) {
        this.make = make;
    }

    @Override
    public void realmSet$maxaperturevalue(String maxaperturevalue) {
        this.maxaperturevalue = maxaperturevalue;
    }

    @Override
    public void realmSet$meteringmode(String meteringmode) {
        this.meteringmode = meteringmode;
    }

    @Override
    public void realmSet$model(String model) {
        this.model = model;
    }

    @Override
    public void realmSet$orientation(String orientation) {
        this.orientation = orientation;
    }

    @Override
    public void realmSet$resolutionunit(String resolutionunit) {
        this.resolutionunit = resolutionunit;
    }

    @Override
    public void realmSet$shutterspeedvalue(String shutterspeedvalue) {
        this.shutterspeedvalue = shutterspeedvalue;
    }

    @Override
    public void realmSet$software(String software) {
        this.software = software;
    }

    @Override
    public void realmSet$subjectdistance(String subjectdistance) {
        this.subjectdistance = subjectdistance;
    }

    @Override
    public void realmSet$whitebalance(String whitebalance) {
        this.whitebalance = whitebalance;
    }

    @Override
    public void realmSet$xresolution(String xresolution) {
        this.xresolution = xresolution;
    }

    /**
     * yresolution reaches the display only through getYresolution, which applies the rational
     * conversion.
     */
    @Override
    public void realmSet$yresolution(String yresolution) {
        this.yresolution = yresolution;
    }
}
