/*
 * Parses response XML text into typed response objects with the Simple XML Persister. Each public
 * method serves one request type. Replies that carry only the common fields go through the private
 * analyzeSimpleResponse; the others read into their own data class. Every method builds its own
 * Persister, logs any exception and returns null instead of throwing. RapsResult.analyzeResponse
 * therefore treats null as a failed parse and keeps its result code at -1.
 */
package jp.wellavio.rapscommunicatelib.response;

import jp.wellavio.rapscommunicatelib.DebugLog;
import jp.wellavio.rapscommunicatelib.response.data.FindResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetdirResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetinfoResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetmminfoResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetsharelistResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GeturlResponseData;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AnalyzeRapsResponse {

    /**
     * Returns null when the text is not XML or does not fit the GetinfoResponseData mapping; the
     * exception is only logged and never reaches the caller.
     */
    public static GetinfoResponseData analyzeGetinfoResponse(String response) {
        // The Persister is local to the call, so no serializer state is shared between calls.
        Serializer serializer = new Persister();
        GetinfoResponseData getinfoResponseData = null;
        try {
            getinfoResponseData = serializer.read(GetinfoResponseData.class, response);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return getinfoResponseData;
    }

    public static GetsharelistResponseData analyzeGetsharelistResponse(String response) {
        Serializer serializer = new Persister();
        GetsharelistResponseData getsharelistResponseData = null;
        try {
            getsharelistResponseData = serializer.read(GetsharelistResponseData.class, response);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return getsharelistResponseData;
    }

    /**
     * Same pattern for getdir replies: a parsed object on success, or null with the stack trace
     * logged.
     */
    public static GetdirResponseData analyzeGetdirResponse(String response) {
        Serializer serializer = new Persister();
        GetdirResponseData getdirResponseData = null;
        try {
            getdirResponseData = serializer.read(GetdirResponseData.class, response);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return getdirResponseData;
    }

    /**
     * Single parser for every reply read as SimpleResponseData. The public wrappers below (auth,
     * disconnect, move, copy, upload, delete, mkdir, disableurl) only delegate here, so changing
     * the mapping of one changes all of them.
     */
    private static SimpleResponseData analyzeSimpleResponse(String response) {
        Serializer serializer = new Persister();
        SimpleResponseData simpleResponseData = null;
        try {
            simpleResponseData = serializer.read(SimpleResponseData.class, response);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return simpleResponseData;
    }

    public static SimpleResponseData analyzeAuthResponse(String response) {
        return analyzeSimpleResponse(response);
    }

    public static SimpleResponseData analyzeDisconnectResponse(String response) {
        return analyzeSimpleResponse(response);
    }

    public static SimpleResponseData analyzeMoveResponse(String response) {
        return analyzeSimpleResponse(response);
    }

    public static SimpleResponseData analyzeCopyResponse(String response) {
        return analyzeSimpleResponse(response);
    }

    public static SimpleResponseData analyzeUploadResponse(String response) {
        return analyzeSimpleResponse(response);
    }

    public static SimpleResponseData analyzeDeleteResponse(String response) {
        return analyzeSimpleResponse(response);
    }

    public static SimpleResponseData analyzeMkdirResponse(String response) {
        return analyzeSimpleResponse(response);
    }

    public static SimpleResponseData analyzeDisableurlResponse(String response) {
        return analyzeSimpleResponse(response);
    }

    /**
     * RapsResult uses this parser for both getmminfo and getresizedimage. It receives only the XML
     * header cut from the front of an image reply, not the image bytes.
     */
    public static GetmminfoResponseData analyzeGetmminfoResponse(String response) {
        Serializer serializer = new Persister();
        GetmminfoResponseData getmminfoResponseData = null;
        try {
            getmminfoResponseData = serializer.read(GetmminfoResponseData.class, response);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return getmminfoResponseData;
    }

    /**
     * Returns null on any read failure, so a find request that cannot be parsed ends with result
     * code -1 in analyzeResponse.
     */
    public static FindResponseData analyzeFindResponse(String response) {
        Serializer serializer = new Persister();
        FindResponseData findResponseData = null;
        try {
            findResponseData = serializer.read(FindResponseData.class, response);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return findResponseData;
    }


    /**
     * Same pattern for geturl replies, returning null instead of throwing when the XML does not
     * fit GeturlResponseData.
     */
    public static GeturlResponseData analyzeGeturlResponse(String response) {
        Serializer serializer = new Persister();
        GeturlResponseData getUrlResponseData = null;
        try {
            getUrlResponseData = serializer.read(GeturlResponseData.class, response);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return getUrlResponseData;
    }

}
