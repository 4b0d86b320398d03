/*
 * Pairs an array of section names with one map shared by every section.
 */
package jp.wellavio.QRRev4C;

import java.util.HashMap;

/**
 * ParseIniの解析結果。キーはセクション名を前に付けた形で一つのHashMapに入っている。
 */
public class ParseData {

    private final String[] sections;
    private final HashMap<String, String> map;

    public ParseData(String[] sections, HashMap<String, String> map) {
        this.sections = sections;
        this.map = map;
    }

    public int getSectionCount() {
        return sections.length;
    }

    /**
     * An index out of range throws ArrayIndexOutOfBoundsException.
     */
    public String getSection(int index) {
        return sections[index];
    }

    /**
     * キーは「セクション名+キー」なので、どのセクションでも同じHashMapを返す
     */
    public HashMap<String, String> getKey(int index) {
        // The index is not used.
        return map;
    }
}
