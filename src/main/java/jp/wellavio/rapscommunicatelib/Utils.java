/*
 * Escapes regex metacharacters in a string with backslashes so that it matches literally.
 */
package jp.wellavio.rapscommunicatelib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static String regex(String str) {
        // メタ文字除外チェック
        Pattern pat = Pattern.compile("[\\\\.*+{}^$?|\\[\\]()]");
        Matcher mat = pat.matcher(str);
        // A string with no metacharacter is returned unchanged.
        if(mat.find()){
            // 置換させる文字
            String[] REPLACE_CHARS = new String[]{
                    "\\", ".", "*", "+", "{", "}", "[", "]", "^", "$", "?", "|", "(", ")"
            };
            // Backslash is replaced first. For example, a\. becomes a\\\. as required; if
            // backslash came later, the one added before the dot would be doubled again.
            for(int i = 0; i < REPLACE_CHARS.length; i++) {
                if(str.contains(REPLACE_CHARS[i])) {
                    str = str.replace(REPLACE_CHARS[i], "\\" + REPLACE_CHARS[i]);
                }
            }
        }
        return str;
    }
}
