/*
 * Builds and reads the payload of a share link. makeshareUrl serializes a ShareQRData to JSON with
 * Gson and passes it to AesUtils.encAES with a random 16-character key. parseData runs the reverse
 * path: AesUtils.decUrl, then a JSON parse through org.json. Both sides agree on the JSON keys
 * name, pass, user, mac and pin, which come from ShareQRData's field names.
 */
package jp.wellavio.remotelinkfiles.ui.top.cooperation;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.wellavio.remotelinkfiles.utils.AesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUrlEncDec {

    public static String makeshareUrl(String sharename,String sharekey, String hostname, String macaddress, String pin) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, InvalidAlgorithmParameterException {

        // Gson writes the public fields under their own names, so the keys match what
        // parseJsonData reads back. Note the mapping: sharekey is stored as pass and hostname as
        // user.
        String jsonStr = new Gson().toJson(new ShareQRData(sharename,sharekey, hostname, macaddress, pin));
        // A UUID string has the layout 8-4-4-4-12, so its first 16 characters are 8 hex digits, a
        // hyphen, 4 hex digits, a hyphen and 2 hex digits.
        String key = UUID.randomUUID().toString().substring(0, 16);
        return AesUtils.encAES(key,jsonStr);
    }

    /**
     * Returns null for a null or empty url, for any of the caught decryption errors, and for JSON
     * that fails to parse or lacks a key.
     */
    public static ShareQRData parseData(String url)  {
        ShareQRData shareQRData = null;

        if (url == null || url.length() == 0) {
            return null;
        }

        try {
            String sharedata = AesUtils.decUrl(url);
            shareQRData = parseJsonData(sharedata);
        } catch (StringIndexOutOfBoundsException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException e) {

        } catch (InvalidAlgorithmParameterException e) {
            // This exception is printed, but the method still returns null.
            e.printStackTrace();
        }

        return shareQRData;

    }

    private static ShareQRData parseJsonData(String sharedata) {
        if (sharedata == null || sharedata.length() == 0) {
            return null;
        }

        try {
            JSONObject jsonObject=new JSONObject(sharedata);
            // getString throws JSONException when a key is absent, so a payload missing any one of
            // the five keys yields null.
            return new ShareQRData(jsonObject.getString("name"), jsonObject.getString("pass"), jsonObject.getString("user"), jsonObject.getString("mac"), jsonObject.getString("pin"));
        } catch (JSONException e) {
            return null;
        }
    }

    static public class ShareQRData {
        public String pin;
        public String user;
        public String pass;
        public String mac;
        public String name;

        public ShareQRData(String name,String pass, String user, String mac, String pin) {
            this.pin = pin;
            this.user = user;
            this.pass = pass;
            this.mac = mac;
            this.name = name;
        }
    }

}
