/*
 * Reads and builds REV4 QR payloads. The outer text is an INI section RL3 holding REV=4 and a DATA
 * field. Decode parses the outer text, checks it with chkQRData, passes DATA through Rot13.main
 * and then Base64.decode, parses the result again, and keeps the inner RL3 map in decodeData. The
 * getters read from that map and return null until a Decode has succeeded. getQRData runs the same
 * steps the other way: Base64 first, then Rot13.
 */
package jp.wellavio.QRRev4C;

import java.io.IOException;
import java.util.HashMap;

/**
 * REV4形式のQRコードデータを復号・生成するクラス。
 */
public class QRcodeCRev4 {

    /**
     * These field names are joined after the section name on lookup, because ParseIni builds its
     * keys as section plus field.
     */
    final String strSection = "RL3";
    final String strPin = "PINCODE";
    final String strUser = "RL3USER";
    final String strPass = "RL3PASS";
    final String strRev = "REV";
    final String strRevData = "4";
    final String strData = "DATA";
    final String strModel = "DEVNAME";

    /**
     * This map is set only by a successful Decode, and every getter returns null while it is null.
     */
    private HashMap<String, String> decodeData = null;

    /**
     * QRCodeを解読してキーと値の形に展開する
     *
     * @param strQRData QRCodeデータ
     * @return 解析に成功した場合true
     */
    public boolean Decode(String strQRData) {

        // The map is cleared first, so a failed decode never leaves data from an earlier QR code
        // behind.
        decodeData = null;

        try {

            // ファイル読み込みとフィールドの取得
            ParseData parseFile = ParseIni.Parse(strQRData);
            if (parseFile == null)
                return false;     // セクションがなかったりしたら死ぬ

            if (chkQRData(parseFile) == false)
                return false;     // フィールドにキーがねぇとか適当なデータな場合は死ぬ

            // エンコードされている部分を取り出す
            String strEnc = parseFile.getKey(0).get(strSection + strData);
            if (strEnc == null)
                return false;     // まったく適当なデータで存在しないフィールドが出てきたら死ぬ

            // 復号化
            byte[] bytData = Rot13.main(strEnc).getBytes();
            bytData = Base64.decode(bytData);

            // ファイル読み込みとフィールドの取得
            parseFile = ParseIni.Parse(new String(bytData));
            if (parseFile == null)
                return false;     // セクションがなかったりしたら死ぬ

            decodeData = chkDecData(parseFile);

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (decodeData != null) {
            return true;
        }
        return false;
    }

    /**
     * The outer data is accepted only if its first section is exactly RL3, it has a DATA field and
     * its REV value equals "4".
     */
    private boolean chkQRData(ParseData parseFile)
            throws Exception {

        if (parseFile.getSectionCount() == 0) {
            return false;
        }
        if (parseFile.getSection(0).compareTo(strSection) != 0) {
            return false;
        }

        HashMap<String, String> hashMap = parseFile.getKey(0);

        String hashTemp = hashMap.get(strSection + strRev);
        if (hashTemp == null) {
            return false;
        }

        if (hashMap.get(strSection + strData) == null) {
            return false;
        }

        if (hashTemp.compareTo(strRevData) != 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns the first section's map only when that section is RL3; otherwise it returns null,
     * which makes Decode return false.
     */
    private HashMap<String, String> chkDecData(ParseData parseFile) {
        if (parseFile.getSectionCount() == 0) {
            return null;
        }

        if (parseFile.getSection(0).compareTo(strSection) != 0) {
            return null;
        }

        return parseFile.getKey(0);
    }

    /**
     * ピンコードを取り出す
     *
     * @return　取り出したピンコード
     */
    public String getPincode() {
        if (decodeData == null) {
            return null;
        }
        return decodeData.get(strSection + strPin);
    }

    /**
     * ユーザーを取り出す
     *
     * @return　取り出したユーザー
     */
    public String getUser() {
        if (decodeData == null) {
            return null;
        }
        return decodeData.get(strSection + strUser);
    }

    /**
     * パスワードを取り出す
     *
     * @return　取り出したパスワード
     */
    public String getPassword() {
        if (decodeData == null) {
            return null;
        }
        return decodeData.get(strSection + strPass);
    }

    /**
     * 設定しようとしているモデルの名前
     *
     * @return モデルの名前
     */
    public String getModel() {
        if (decodeData == null) {
            return null;
        }
        return decodeData.get(strSection + strModel);
    }

    /**
     * The input should be INI text with an [RL3] section for Decode to read it back later. CRLF is
     * used as the separator, which ParseIni checks for first.
     */
    public String getQRData(String strPlain) throws Exception{
        String strEnc = Base64.encodeBytes(strPlain.getBytes());
        strEnc = Rot13.main(strEnc);

        strPlain = "[" + strSection + "]\r\n";
        strPlain += "REV=" + strRevData  + "\r\n";
        strPlain += "DATA=" + strEnc;

        return strPlain;
    }
}
