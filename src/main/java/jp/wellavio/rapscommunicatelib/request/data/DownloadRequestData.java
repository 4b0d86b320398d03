/*
 * Body for the download command: type and session attributes, a required path child, and an
 * optional option child set through setOption.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import jp.wellavio.rapscommunicatelib.request.data.download.OptionData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class DownloadRequestData {
    @Attribute
    String type = "download";
    @Attribute
    String session;
    @Element
    String path;
    /**
     * Not required, so when it is left null Simple XML omits the element.
     */
    @Element(required = false)
    OptionData option;

    public DownloadRequestData(String session, String path){
        this.session = session;
        this.path = path;
    }

    public void setOption(OptionData option){
        this.option = option;
    }
}
