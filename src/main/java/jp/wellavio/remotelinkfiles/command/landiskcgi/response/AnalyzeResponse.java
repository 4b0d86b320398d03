/*
 * Turns XML bodies returned by the LAN DISK CGI into typed response objects with the Simple XML
 * Persister. Each method builds a fresh Persister and maps the root element's attributes onto one
 * data class. It returns null instead of throwing when parsing fails.
 * LandiskCgiResult.analyzeResponse picks which method runs for a request type.
 */
package jp.wellavio.remotelinkfiles.command.landiskcgi.response;

import jp.wellavio.remotelinkfiles.command.landiskcgi.response.data.CheckCurrentResponseData;
import jp.wellavio.remotelinkfiles.command.landiskcgi.response.data.CheckInitResponseData;
import jp.wellavio.remotelinkfiles.command.landiskcgi.response.data.RegistNewResponseData;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import timber.log.Timber;

public class AnalyzeResponse {

    // setlandisk 初期状態確認
    public static CheckInitResponseData analyzeCheckInitResponse(String response_body) {
        // Stays null unless read succeeds, so callers must treat null as an unreadable or
        // malformed response.
        CheckInitResponseData retData = null;
        try {
            Serializer serializer = new Persister();
            // Throws when the body is not XML, the root is not named response, or the required
            // result attribute is missing; unknown attributes are ignored because the class is
            // non-strict.
            retData = serializer.read(CheckInitResponseData.class, response_body);
        } catch (Exception e) {
            // The exception is only logged, so the null return is the only sign of failure.
            Timber.w(e);
        }
        return retData;
    }

    // dtset 状態確認
    public static CheckCurrentResponseData analyzeCheckCurrentResponse(String response_body) {
        CheckCurrentResponseData retData = null;
        try {
            Serializer serializer = new Persister();
            retData = serializer.read(CheckCurrentResponseData.class, response_body);
        } catch (Exception e) {
            Timber.w(e);
        }
        return retData;
    }

    // setlandisk 設定変更
    public static RegistNewResponseData analyzeRegistNewResponse(String response_body) {
        RegistNewResponseData retData = null;
        try {
            Serializer serializer = new Persister();
            retData = serializer.read(RegistNewResponseData.class, response_body);
        } catch (Exception e) {
            Timber.w(e);
        }
        return retData;
    }
}
