/*
 * Parses INI-style text into a list of section names and one flat map whose keys are the section
 * name joined directly to the field name. A first pass counts the lines that contain both brackets
 * so the section array can be sized. A second pass fills that array and stores each other line's
 * field under the most recent section. It returns null when no section line exists.
 */
package jp.wellavio.QRRev4C;

import java.util.HashMap;

/**
 * 受け取ったStringを解析してセクション→キーorフィールド→値の順でHashMap化するクラス
 * セクションは「[xxx]」にしてください。それ以外は「yyy=zzz」のリテラル値の渡しにしてください。
 */
public class ParseIni {

    /**
     * 受け取ったStringを解析してセクション→キーorフィールド→値の順でHashMap化する
     * セクションは「[xxx]」にしてください。それ以外は「yyy=zzz」のリテラル値の渡しにしてください。
     *
     * @param str セクションが成立しているString
     * @return 既定の形式でHashMap化されたもの
     * @throws NullPointerException Stringが存在しないエラー
     */
    public static ParseData Parse(String str) throws NullPointerException {

        int numCnt = 0;

        String strnDat[];
        // The CRLF test must come first: splitting CRLF text on a lone CR or LF would leave empty
        // strings between lines.
        if (str.contains("\r\n")) {
            strnDat = str.split("\\r\\n");
        } else if (str.contains("\r")) {
            strnDat = str.split("\\r");
        } else {
            strnDat = str.split("\\n");
        }


        for (int i = 0; i < strnDat.length; i++) {
            strnDat[i].trim();
            if (strnDat[i].contains("[")) {
                if (strnDat[i].contains("]")) {
                    numCnt++;
                }
            }
        }
        // Text with no bracketed line yields null, and callers treat null as a parse failure.
        if (numCnt == 0) {
            return null;
        }


        String[] strSection = new String[numCnt];
        HashMap<String, String> mapParsedData = new HashMap<String, String>();

        // The index starts at -1 so the first section line moves it to 0 before it is stored.
        numCnt = -1;
        for (int i = 0; i < strnDat.length; i++) {
            strnDat[i] = strnDat[i].trim();
            if (strnDat[i].contains("[")) {
                if (strnDat[i].contains("]")) {
                    numCnt++;
                    // The name is taken between the first '[' and the first ']', so "[RL3]" gives
                    // "RL3".
                    strSection[numCnt] = strnDat[i].substring(strnDat[i].indexOf("[") + 1, strnDat[i].indexOf("]"));
                    continue;
                }
            }

            String strSepData[];
            // The limit of 2 keeps any later '=' in the value, so "DATA=ab==" stores "ab==".
            strSepData = strnDat[i].split("=", 2);
            // The key is section plus field with no separator, so REV under RL3 becomes "RL3REV".
            // A line with no '=', such as a blank inner line, or a field before any section,
            // throws an index exception here.
            mapParsedData.put(strSection[numCnt] + strSepData[0], strSepData[1]);
        }

        return new ParseData(strSection, mapParsedData);
    }
}
