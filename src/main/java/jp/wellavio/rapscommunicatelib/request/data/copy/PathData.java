/*
 * Maps one <path> element of a copy request: the constructor fills the element text, and setDest
 * optionally adds dest="true".
 */
package jp.wellavio.rapscommunicatelib.request.data.copy;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * パスデータ
 */
@Root(name = "path", strict = false)
public class PathData {
    /** <path>タグテキスト */
    @Text
    public String text;
    /** <path>タグ属性：dest */
    @Attribute(required = false)
    public String dest;

    public PathData(String text) {
        this.text = text;
    }

    /**
     * dest属性を設定する
     * @param dest trueであればdest属性を設定する
     */
    public void setDest(boolean dest) {
        // Only true writes the attribute; false leaves dest as it was, so it never clears an
        // earlier true and never writes "false".
        if (dest) {
            this.dest = "true";
        }
    }
}
