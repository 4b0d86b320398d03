/*
 * Checks and normalizes strings used as file names: blank tests, half-width tests, slash
 * detection, round-trip tests against Japanese encodings and UTF-8, and a weighted length limit
 * where full-width characters count three. It also turns full-width digits into ASCII digits. The
 * encoding checks share one helper that encodes the text and decodes it back.
 */
package jp.wellavio.remotelinkfiles.utils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * 文字列周辺のユーティリティ
 */
public class StringUtils {
    public static String STRING_EMPTY = "";

    public static final byte[] UTF8_ERR_STRING = {(byte) 0xEF, (byte)0xBF, (byte)0xBD};

    /**
     * objectがnull,空文字,空白文字のみかを判定する
     *
     * @return objectがnull,空文字,空白文字のみか
     */
    public static boolean nullOrBlank(Object object) {
        // && binds tighter than ||, so null is blank, and otherwise the trimmed toString must be
        // empty; trim strips every character up to U+0020, so "\t\n " counts as blank.
        return object == null || object.toString() != null && STRING_EMPTY.equals(object.toString().trim());
    }

    //     半角英数字記号を許可する正規表現
    private static final String ASCII_REGEX = "^[\u0020-\u007E\uFF61-\uFF9F]+$";

    public static boolean hankaku(String s){
        // Null or blank input is treated as half-width.
        if (nullOrBlank(s)) {
            return true;
        }
        return s.matches(ASCII_REGEX);
    }

    /**
     * "/"が文字列に入っているかどうか
     * @param text 入力文字列
     * @return boolean true/false
     */
    public static boolean stringCheck(String text) {
        Pattern p = Pattern.compile(".*[/].*");
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /**
     * Null input passes. Text passes only if encoding and decoding give back the same string,
     * because characters the charset cannot map are replaced during getBytes. For UTF-8 it also
     * fails when the three bytes of UTF8_ERR_STRING appear one after another.
     */
    private static boolean checkCharacterCode(String text, String code) {
        if (text == null)
            return true;

        try {
            byte[] bytes = text.getBytes(code);

            // useless ckeck for sjis, euc-jp.
            if (code.contentEquals("UTF-8")) {
                boolean synFlag1 = false;
                boolean synFlag2 = false;
                for (int i = 0; i < bytes.length; i++) {
                    if (bytes[i] == UTF8_ERR_STRING[0]){
                        synFlag1 = true;
                        synFlag2 = false;
                    } else if (bytes[i] == UTF8_ERR_STRING[1]) {
                        if (synFlag1) {
                            synFlag2 = true;
                        }
                        synFlag1 = false;
                    } else if ((bytes[i] == UTF8_ERR_STRING[2]) && synFlag2) {
                        return false;
                    } else {
                        synFlag1 = false;
                        synFlag2 = false;
                    }
                }
            }
            return text.equals(new String(bytes, code));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is rethrown unchecked rather than being treated as a failed
            // check.
            throw new RuntimeException("エンコード名称が正しくありません。", e);
        }
    }

    public static boolean isWindows31j(String text) {
        return checkCharacterCode(text, "Windows-31j");
    }

    public static boolean isSJIS(String text) {
        return checkCharacterCode(text, "SJIS");
    }

    public static boolean isEUC(String text) {
        return checkCharacterCode(text, "euc-jp");
    }

    public static boolean isUTF8(String text) {
        return checkCharacterCode(text, "UTF-8");
    }
    public static boolean isUTF16(String text) {
        return checkCharacterCode(text, "UTF-16");
    }

    public static boolean checkStringCode(final String text){
        // 文字コード判定
        if((!isSJIS(text)) || (!isEUC(text)) || (!isUTF8(text))){
            Timber.e("isSJIS "+ isSJIS(text) +"  isEUC " + isEUC(text) + "  isUTF8 "+ isUTF8(text));
            return false;
        }else{
           return true;
        }
    }

    public static boolean checkStringLength(final String text){
        boolean ret = false;
        int cnt = 0;
        for(int i=0;i < text.length();i++){
            // The count goes by UTF-16 char, so each half of a surrogate pair falls outside the
            // half-width ranges and adds 3; for example, 85 full-width characters weigh 255 and
            // pass, while 86 weigh 258 and fail.
            if(isZenkaku(String.valueOf(text.charAt(i)))){
                cnt += 3;
            }else{
                cnt++;
            }
        }

        if(cnt < 256){
            ret = true;
        }

        return ret;
    }

    public static boolean isZenkaku(String text){
        // True when no character falls in the half-width ranges, so an empty string also counts as
        // full-width.
        return text.matches("[^\u0020-\u007E\uFF61-\uFF9F]*");
    }

    /**
     * 文字列の"0"～"9"(全角)を半角に直す。wappingがtrueならダウンロード時の被りを避けるために末尾に"_"を追加。
     *
     * @return 半角表記
     */
    public static String convertNumZenkaku2Hankaku(String text, boolean wapping){
        String result = null;
        if(null != text){
            StringBuilder strBld=new StringBuilder(text);
            boolean isZenkaku = false;
            for(int i=0;i< strBld.length();i++){
                final char c = strBld.charAt(i);
                if (c >= '０' && c <= '９') {
                    // Full-width digits sit 0xFEE0 above ASCII digits; for example, '５' is U+FF15,
                    // and subtracting gives U+0035, which is '5'.
                    strBld.setCharAt(i, (char) (c - 0xFEE0));
                    isZenkaku = true;
                }
            }
            // The "_" is added only when at least one digit was converted, so with wapping "ファイル１"
            // becomes "ファイル1_" while "file1" stays as it is.
            if(wapping && isZenkaku){
                strBld.append("_");
            }
            result = strBld.toString();
        }
        return result;
    }
}
