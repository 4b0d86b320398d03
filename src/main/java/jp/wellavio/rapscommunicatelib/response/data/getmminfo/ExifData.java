/*
 * Maps the exif element of a media info reply into plain strings; every tag is optional, so an
 * absent one stays null, and unknown tags are ignored because the root is not strict.
 */
package jp.wellavio.rapscommunicatelib.response.data.getmminfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "exif", strict = false)
public class ExifData {

    /**
     * Numeric EXIF values are kept as the text the reply carries; this class does no parsing or
     * unit conversion.
     */
    @Element(required = false)
    public String aperturevalue;

    @Element(required = false)
    public String brightnessvalue;

    @Element(required = false)
    public String compressedbitsperpixel;

    @Element(required = false)
    public String copyright;

    /**
     * Date values are likewise stored unparsed, so callers must read them in the reply's own
     * format.
     */
    @Element(required = false)
    public String datetime;

    @Element(required = false)
    public String datetimeoriginal;

    @Element(required = false)
    public String exifimageheight;

    @Element(required = false)
    public String exifimagewidth;

    @Element(required = false)
    public String exposurebiasvalue;

    @Element(required = false)
    public String flash;

    @Element(required = false)
    public String imagedescription;

    @Element(required = false)
    public String lightsource;

    @Element(required = false)
    public String make;

    @Element(required = false)
    public String maxaperturevalue;

    @Element(required = false)
    public String meteringmode;

    @Element(required = false)
    public String model;

    /**
     * Also a string, not a number, so compare it as text or parse it first.
     */
    @Element(required = false)
    public String orientation;

    @Element(required = false)
    public String resolutionunit;

    @Element(required = false)
    public String shutterspeedvalue;

    @Element(required = false)
    public String software;

    @Element(required = false)
    public String subjectdistance;

    @Element(required = false)
    public String xresolution;

    @Element(required = false)
    public String yresolution;
}
