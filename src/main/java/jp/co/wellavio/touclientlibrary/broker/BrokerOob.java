/*
 * Wraps a method string and PIN code in an XML request, posts it over HTTPS to /cs/OOB on the
 * given DDNS host and port, and returns the text between the <data> tags of the reply. The public
 * oob overloads build the request and parse the reply. The private doHttpsURLConnection does the
 * transport: it connects once without credentials, asks TouClientUtility for an Authorization
 * value and, if it gets one, reconnects with that header before sending the body. Failures are
 * printed to standard error and end as a null result, not an exception.
 */
package jp.co.wellavio.touclientlibrary.broker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import jp.co.wellavio.touclientlibrary.utlility.TouClientUtility;

/**
 * Socket通信(HTTPポストのハイブリッド使用)に関するユーティリティクラス
 * <br/>OOBインターフェース処理用のもの
 */
public class BrokerOob {
    /**
     * OOBインターフェース(オブジェクト指向ベースのインターフェース)の実行
     * @param method 実行するメソッド
     * @param pinCode リモートアクセスサービス(ユーザーデバイスディスカバリ)から取得したpincode
     * @param ddnsAddress リモートアクセスサービス(ユーザーデバイスディスカバリ)から取得したDDNSホスト名
     * @param ddnsPort ddns遠隔接続用のポート(リモートアクセスサーバーのddnsポート)
     * @return XMLのレスポンス(dataタグの中身)
     */
    public String oob(String method, String pinCode, String ddnsAddress, int ddnsPort) {
        // Passes false, so a 200 reply's body is not read and this overload returns null; only the
        // five-argument form with true returns data.
        return oob(method, pinCode, ddnsAddress, ddnsPort, false);
    }
    
    /**
     * OOBインターフェース(オブジェクト指向ベースのインターフェース)の実行
     * @param method 実行するメソッド
     * @param pinCode リモートアクセスサービス(ユーザーデバイスディスカバリ)から取得したpincode
     * @param ddnsAddress リモートアクセスサービス(ユーザーデバイスディスカバリ)から取得したDDNSホスト名
     * @param ddnsPort ddns遠隔接続用のポート(リモートアクセスサーバーのddnsポート)
     * @param error_through trueの場合レスポンスを読み込む
     * @return XMLのレスポンス(dataタグの中身)
     */
    public String oob(String method, String pinCode, String ddnsAddress, int ddnsPort, boolean error_through) {
        String result = "";
        // The method and PIN are inserted verbatim, so they must already be valid XML text;
        // enc_type is fixed at 0.
        String xmlParam = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><enc_type>0</enc_type><pin_code>" + pinCode + "</pin_code><data>" + method + "</data></request>";
        try {
            URL url = new URL("https://" + ddnsAddress + ":" + ddnsPort + "/" + "cs" + "/" + "OOB");
            result = doHttpsURLConnection(url, "RemoteLink3", "YOUR_PORTAL_PASSWORD", xmlParam, error_through);
        } catch (Exception e1) {
            e1.printStackTrace(System.err);
            result = "";
        }
        // A null result, from a 200 reply with reading disabled, is passed through; the empty
        // string left by any failure or non-200 status splits into one element and also yields
        // null.
        if (null == result) return null;
        // Splitting on either tag puts the payload at index 1, e.g. "<r><data>abc</data></r>"
        // gives ["<r>", "abc", "</r>"] and returns "abc".
        String[] resultSplit = result.split("<(data|/data)>");
        if (resultSplit.length < 2) return null;
        String resultData = resultSplit[1];
        if (resultData != null) return resultData;
        return null;
    }

    /**
     * HTTPポスト処理
     * @param url URL
     * @param portalAuthUser ベーシック認証のユーザー名
     * @param portalAuthPass ベーシック認証のパスワード
     * @param xmlParam XMLパラメータ(ポストデータ)
     * @param isSendResult レスポンスを読み込むかどうか
     * @return レスポンスデータ(ステータスコードが200以外の場合は空文字、isSendResultがfalseの場合はnull)
     */
    private static String doHttpsURLConnection(URL url, String portalAuthUser, String portalAuthPass, String xmlParam, boolean isSendResult) throws Exception {
        // Starts empty so a caught I/O failure or non-200 status returns "".
        String nonceStr = "";
        BufferedReader reader = null;
        HttpURLConnection urlCon = null;
        HttpURLConnection oldUrlCon = null;
        try {
            urlCon = (HttpURLConnection)url.openConnection();
            urlCon.setDoInput(true);
            urlCon.setDoOutput(true);
            urlCon.setUseCaches(false);
            urlCon.setInstanceFollowRedirects(false);
            urlCon.setRequestMethod("POST");
            urlCon.connect();
            // getAuthorization is handed the connected, credential-less connection and returns the
            // Authorization header value to use, or null.
            String xmlMessage = TouClientUtility.getAuthorization(urlCon, portalAuthUser, portalAuthPass);
            if (xmlMessage != null) {
                // 認証ヘッダー付きで接続し直す
                oldUrlCon = (HttpURLConnection)urlCon.getURL().openConnection();
                oldUrlCon.setDoInput(urlCon.getDoInput());
                oldUrlCon.setDoOutput(urlCon.getDoOutput());
                oldUrlCon.setUseCaches(urlCon.getUseCaches());
                oldUrlCon.setInstanceFollowRedirects(urlCon.getInstanceFollowRedirects());
                oldUrlCon.setRequestMethod(urlCon.getRequestMethod());
                oldUrlCon.setRequestProperty("Authorization", xmlMessage);
                urlCon.disconnect();
                if (xmlParam != null && oldUrlCon.getDoOutput()) {
                    OutputStream os = oldUrlCon.getOutputStream();
                    os.write(xmlParam.getBytes("UTF-8"));
                }
                urlCon = oldUrlCon;
                oldUrlCon = null;
            }
            urlCon.connect();
            if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Shift-JIS is used unless Content-Type names a charset; e.g. "text/xml;
                // charset=UTF-8" loses its spaces, splits at ';', and "charset=UTF-8" minus its
                // first 8 characters gives "UTF-8".
                String encoding = "Shift-JIS";
                String contentType = urlCon.getHeaderField("Content-Type");
                String[] split = contentType == null ? new String[0] : contentType.replace(" ", "").split(";");
                for(String wkStr : split) {
                    if (wkStr.startsWith("charset=")) {
                        encoding = wkStr.substring(8);
                        break;
                    }
                }
                if (isSendResult) {
                    try {
                        reader = new BufferedReader(new InputStreamReader(urlCon.getInputStream(), encoding));
                    } catch (Exception e) {
                        reader = new BufferedReader(new InputStreamReader(urlCon.getErrorStream(), encoding));
                    }
                    while (true) {
                        String linebuffer = reader.readLine();
                        if (null == linebuffer) break;
                        // Lines are joined with no separator, so line breaks in the reply are
                        // dropped.
                        nonceStr = nonceStr + linebuffer;
                    }
                    reader.close();
                } else {
                    nonceStr = null;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) { 
            e.printStackTrace();
        } catch (IOException e) { 
            e.printStackTrace();
        } finally {
            // 最後に開いた接続を切断する
            if (oldUrlCon != null) {
                oldUrlCon.disconnect();
            } else if (urlCon != null) {
                urlCon.disconnect();
            }
        }
        return nonceStr;
    }    
}
