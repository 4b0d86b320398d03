/*
 * Body for the upload command: type, session and addlen attributes, a required path child, and an
 * optional option child. RapsApi.getUpload takes a RequestBody rather than this class.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import jp.wellavio.rapscommunicatelib.request.data.upload.OptionData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class UploadRequestData {
    @Attribute
    String type = "upload";
    @Attribute
    String session;
    @Element
    String path;
    @Attribute
    String addlen;
    @Element(required = false)
    OptionData option;

    public UploadRequestData(String session, String path, long addlen) {
        this.session = session;
        this.path = path;
        // The long is stored as decimal text; for example, 1024 becomes "1024".
        this.addlen = String.valueOf(addlen);
    }

    public void setOption(OptionData option){
        this.option = option;
    }
}
