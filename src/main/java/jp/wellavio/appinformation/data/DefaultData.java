/*
 * Page data preset with Next and Start button captions and no caption, URLs or share flag.
 */
package jp.wellavio.appinformation.data;

public class DefaultData extends PageData {
    public DefaultData() {
        super(null, "次へ", "はじめる", null, null, null,null);
    };
}
