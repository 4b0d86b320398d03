/*
 * Turns Retrofit response bodies into parsed result objects, which are either returned directly or
 * delivered to callbacks. Plain XML replies go through analyzeResponse. It picks the
 * AnalyzeRapsResponse parser by RequestType and pairs the parsed object with its result code,
 * which is -1 when nothing was parsed. Image replies (getmminfo, getresizedimage) hold an XML
 * header, a separator byte sequence and then image bytes. The header is cut out and parsed, the
 * bytes are written to a cache file, decoded into a Bitmap, and the file is deleted. The callback
 * forms enqueue the call and report completion only when the result code is 0.
 */
package jp.wellavio.rapscommunicatelib.response;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.wellavio.rapscommunicatelib.DebugLog;
import jp.wellavio.rapscommunicatelib.RapsConsts;
import jp.wellavio.rapscommunicatelib.RapsConsts.RequestType;
import jp.wellavio.rapscommunicatelib.response.callback.GetmminfoCallback;
import jp.wellavio.rapscommunicatelib.response.callback.RapsBaseCallback;
import jp.wellavio.rapscommunicatelib.response.data.FindResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetdirResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetinfoResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetmminfoResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetsharelistResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GeturlResponseData;
import jp.wellavio.rapscommunicatelib.response.data.ResultGetmminfoData;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RapsResult {
    private static final String TAG = RapsResult.class.getSimpleName();

    /**
     * Synchronous form. It returns null for a non-2xx status, a read failure or empty body text;
     * empty text makes analyzeResponse throw, and the throw is caught here. Otherwise it returns
     * the parsed object even when its result code is non-zero, so callers must check the code
     * themselves.
     */
    public static Object result(final RequestType requestType, Response<ResponseBody> response) {
        Object obj = null;
        if (response.isSuccessful()) {
            try {
                // string() consumes the body, so the text is kept once and used for both logging
                // and parsing.
                String file_content = response.body().string();
                DebugLog.d(file_content);
                Pair<Object, Integer> data = analyzeResponse(requestType, file_content);
                obj = data.first;
            } catch (IOException | IllegalArgumentException e) {
                DebugLog.printStackTrace(e);
            }
        }
        return obj;
    }

    /**
     * Asynchronous form; Retrofit calls onResponse or onFailure later. Exactly one of these is
     * invoked when a callback is given: callbackRapsComplete for code 0; callbackRapsError for any
     * other code, including -1 when parsing failed or the type has no parser; callbackError(null)
     * for a missing body, a read failure or empty text; callbackError(t) for a transport failure.
     * A null callback means results are only logged.
     */
    public static void result(final RequestType requestType, Call<ResponseBody> call, final RapsBaseCallback callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // Retrofit leaves body null for non-2xx responses, so HTTP errors end here,
                    // with the raw status message logged.
                    if (body == null) {
                        DebugLog.e("onResponse error : " + response.raw().message());
                        if (callback != null) {
                            callback.callbackError(null);
                        }
                        return;
                    }
                    String file_content = body.string();
                    DebugLog.d(file_content);
                    Pair<Object, Integer> data = RapsResult.analyzeResponse(requestType, file_content);
                    if (callback != null) {
                        // For example, a reply parsed with result 0 goes to callbackRapsComplete
                        // with the object. A reply with result 3 goes to callbackRapsError(3), and
                        // an unparsable one to callbackRapsError(-1).
                        if (data.second == 0) {
                            callback.callbackRapsComplete(requestType, data.first);
                        } else {
                            callback.callbackRapsError(data.second);
                        }
                        // Returning here keeps the fallback callbackError below from firing after
                        // a result was already reported.
                        return;
                    }
                } catch (IOException | IllegalArgumentException e) {
                    DebugLog.printStackTrace(e);
                }
                // Reached after a read failure or empty body text, so the caller still gets one
                // error callback.
                if (callback != null) {
                    callback.callbackError(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                DebugLog.printStackTrace(t);
                if (callback != null) {
                    callback.callbackError(t);
                }
            }
        });
    }

    /**
     * Synchronous image form. A non-2xx status returns null; otherwise the header and image are
     * split by analyzeGetmminfoResponse. A non-zero result code is returned as is, for the caller
     * to check.
     */
    public static ResultGetmminfoData resultGetmminfo(Response<ResponseBody> response, String tempfilename, Context context) {
        if (response.isSuccessful()) {
            return analyzeGetmminfoResponse(context, tempfilename, response.body());
        }
        return null;
    }

    /**
     * Asynchronous image form; callback must be non-null, since every path calls it directly. Code
     * 0 gives callbackGetmminfoComplete, any other code gives callbackRapsError, and a missing
     * body or failed split gives callbackError(null).
     */
    public static void resultGetmminfo(Call<ResponseBody> call, final String filename, final Context context, final GetmminfoCallback callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // A non-2xx status has a null body in Retrofit and is reported as
                // callbackError(null) without reading anything.
                ResultGetmminfoData result = response.body() == null ? null : RapsResult.analyzeGetmminfoResponse(context, filename, response.body());

                if (result != null) {
                    if (result.getGetmminfoResponseData().result == 0) {
                        callback.callbackGetmminfoComplete(result);
                    } else {
                        callback.callbackRapsError(result.getGetmminfoResponseData().result);
                    }
                } else {
                    callback.callbackError(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.callbackError(t);
            }
        });
    }

    /**
     * Splits an image reply into its XML header and image bytes. The header runs up to and
     * including "</response>". The image is whatever follows the first separator sequence
     * RapsConsts.KUGIRIMOJI. The bytes pass through a cache file named filename before being
     * decoded. Returns null on any failure, and the file is deleted on every exit once it has been
     * opened.
     */
    private static ResultGetmminfoData analyzeGetmminfoResponse(Context context, String filename, ResponseBody body) {
        ResultGetmminfoData result = null;
        byte[] buffer;
        StringBuilder sbHeader = new StringBuilder();
        boolean isBeforePartition = true;

        // Placed in the app cache directory under the caller's name. An existing file with that
        // name is overwritten and then deleted.
        File outFile = new File(context.getCacheDir(), filename);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            fos = new FileOutputStream(outFile);
            bos = new BufferedOutputStream(fos);
        } catch (FileNotFoundException e) {
            DebugLog.printStackTrace(e);
            return null;
        }

        try {
            // The block runs once; break is used only to skip to the close when the body is empty.
            // body.bytes() reads the whole body into memory, so this single pass sees all of it.
            do {
                buffer = body.bytes();
                if (buffer.length == 0) {
                    break;
                }
                // The text form is used only to find and cut the header. The image bytes are
                // copied from the raw buffer, never from the decoded string.
                String s = new String(buffer, "UTF-8");
                DebugLog.d(s);

                if (isBeforePartition) {
                    // Example: if "</response>" starts at index 40, the header is s.substring(0,
                    // 51), because the tag is 11 characters long.
                    int index = s.indexOf("</response>");
                    if (index != -1) {
                        sbHeader.append(s.substring(0, index + "</response>".length()));
                        // write the data after the partition to the file
                        for (int i = 0; i + 3 < buffer.length; i++) {
                            // The bound i + 3 < buffer.length keeps all four compared indexes
                            // inside the buffer. Only the first match is used. With no match
                            // nothing is written, and the later decodeFile returns a null Bitmap
                            // for the empty file.
                            if (buffer[i] == RapsConsts.KUGIRIMOJI[0] && buffer[i + 1] == RapsConsts.KUGIRIMOJI[1] &&
                                    buffer[i + 2] == RapsConsts.KUGIRIMOJI[2] && buffer[i + 3] == RapsConsts.KUGIRIMOJI[3]) {
                                // Copying starts right after the separator and runs to the end of
                                // the buffer, so its length is buffer.length minus that start.
                                int headerLength = i + RapsConsts.KUGIRIMOJI.length;
                                bos.write(buffer, headerLength, buffer.length - headerLength);
                                break;
                            }
                        }
                        isBeforePartition = false;
                    } else {
                        // With no closing tag, all the text becomes the header and no image bytes
                        // are written. Parsing that header may then fail and return null.
                        sbHeader.append(s);
                    }
                } else {
                    bos.write(buffer, 0, buffer.length);
                }
                body.close();
            } while (false);

            // Closing flushes the buffered bytes into the file. This must happen before decodeFile
            // reads the file, or the decode could see a truncated image.
            bos.close();
            // An empty body leaves the header empty. Returning here avoids the
            // IllegalArgumentException that analyzeResponse throws for empty text.
            if (sbHeader.toString().contentEquals("")) {
                return null;
            }
            // analyzeResponse parses getmminfo with the GetmminfoResponseData parser, so the cast
            // holds. The result code is not checked here; the callers check it.
            Pair<Object, Integer> data = analyzeResponse(RapsConsts.RequestType.getmminfo, sbHeader.toString());
            GetmminfoResponseData response = (GetmminfoResponseData) data.first;
            if (response == null) {
                return null;
            }
            // Decoding must come before the finally block deletes the file. The Bitmap is null
            // when the written bytes are not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeFile(outFile.getPath());
            result = new ResultGetmminfoData(response, bitmap);
        } catch (IOException | IllegalArgumentException e) {
            DebugLog.printStackTrace(e);
            // Closes the stream on the error path so the file handle is released before the
            // delete. A failure to close is only logged.
            try {
                bos.close();
            } catch (IOException closeException) {
                DebugLog.printStackTrace(closeException);
            }
            return null;
        } finally {
            // Runs on every exit from the try above, including the null returns, so no temporary
            // image stays in the cache. The early return after FileNotFoundException happens
            // before this block.
            if (outFile.exists()) {
                outFile.delete();
            }
        }

        return result;
    }

    /**
     * Synchronous resized-image form, the same as resultGetmminfo except that the header is cut at
     * the first "/>".
     */
    public static ResultGetmminfoData resultGetResizedImage(Response<ResponseBody> response, String filename, Context context) {
        if (response.isSuccessful()) {
            return analyzeGetResizedImageResponse(context, filename, response.body());
        }
        return null;
    }

    /**
     * Asynchronous resized-image form with the same callback rules as resultGetmminfo; callback
     * must be non-null.
     */
    public static void resultGetResizedImage(Call<ResponseBody> call, final String filename, final Context context, final GetmminfoCallback callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                ResultGetmminfoData result = response.body() == null ? null : RapsResult.analyzeGetResizedImageResponse(context, filename, response.body());

                if (result != null) {
                    if (result.getGetmminfoResponseData().result == 0) {
                        callback.callbackGetmminfoComplete(result);
                    } else {
                        callback.callbackRapsError(result.getGetmminfoResponseData().result);
                    }
                } else {
                    callback.callbackError(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.callbackError(t);
            }
        });
    }

    /**
     * Like analyzeGetmminfoResponse, but the header ends at the first "/>". An empty header makes
     * analyzeResponse throw, which returns null. A null parsed response also returns null.
     */
    private static ResultGetmminfoData analyzeGetResizedImageResponse(Context context, String filename, ResponseBody body) {
        ResultGetmminfoData result = null;
        byte[] buffer;
        StringBuilder sbHeader = new StringBuilder();
        boolean isBeforePartition = true;

        File outFile = new File(context.getCacheDir(), filename);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            fos = new FileOutputStream(outFile);
            bos = new BufferedOutputStream(fos);
        } catch (FileNotFoundException e) {
            DebugLog.printStackTrace(e);
            return null;
        }

        try {
            do {
                buffer = body.bytes();
                if (buffer.length == 0) {
                    break;
                }
                String s = new String(buffer, "UTF-8");
                DebugLog.d(s);

                if (isBeforePartition) {
                    // The header ends at the first "/>", which fits a self-closing root element.
                    // For example, an index of 30 gives s.substring(0, 32).
                    int index = s.indexOf(("/>"));
                    if (index != -1) {
                        sbHeader.append(s.substring(0, index + "/>".length()));
                        // write the data after the partition to the file
                        for (int i = 0; i + 3 < buffer.length; i++) {
                            if (buffer[i] == RapsConsts.KUGIRIMOJI[0] && buffer[i + 1] == RapsConsts.KUGIRIMOJI[1] &&
                                    buffer[i + 2] == RapsConsts.KUGIRIMOJI[2] && buffer[i + 3] == RapsConsts.KUGIRIMOJI[3]) {
                                int headerLength = i + RapsConsts.KUGIRIMOJI.length;
                                bos.write(buffer, headerLength, buffer.length - headerLength);
                                break;
                            }
                        }
                        isBeforePartition = false;
                    } else {
                        sbHeader.append(s);
                    }
                } else {
                    bos.write(buffer, 0, buffer.length);
                }
                body.close();
            } while (false);

            bos.close();
            // getresizedimage shares the GetmminfoResponseData parser in analyzeResponse, so the
            // cast matches.
            Pair<Object, Integer> data = analyzeResponse(RapsConsts.RequestType.getresizedimage, sbHeader.toString());
            GetmminfoResponseData response = (GetmminfoResponseData) data.first;
            if (response == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(outFile.getPath());
            result = new ResultGetmminfoData(response, bitmap);

        } catch (IOException | IllegalArgumentException e) {
            DebugLog.printStackTrace(e);
            try {
                bos.close();
            } catch (IOException closeException) {
                DebugLog.printStackTrace(closeException);
            }
            return null;
        } finally {
            if (outFile.exists()) {
                outFile.delete();
            }
        }

        return result;
    }


    /**
     * Dispatches on requestType to the matching AnalyzeRapsResponse method. It returns (parsed
     * object, its result field), or (null, -1) when the parser returns null or the type has no
     * case. It throws IllegalArgumentException only for null or empty text; the callers above
     * catch it.
     */
    public static Pair<Object, Integer> analyzeResponse(RequestType requestType, String response) throws IllegalArgumentException {
        // -1 marks "nothing parsed", so callers never treat a failed parse as the success code 0.
        int result = -1;
        Object resultObject = null;
        SimpleResponseData simpleResponseData;

        if (response == null || response.contentEquals("")) {
            throw new IllegalArgumentException("response data is empty");
        }

        try {
            switch (requestType) {
                // auth, disconnect, move, copy, upload, delete, mkdir and disableurl all read into
                // SimpleResponseData. The result code is copied only when the parse returned an
                // object, otherwise it stays -1.
                case auth:
                    simpleResponseData = AnalyzeRapsResponse.analyzeAuthResponse(response);
                    resultObject = simpleResponseData;
                    if (resultObject != null) {
                        result = simpleResponseData.result;
                    }
                    break;

                case disconnect:
                    simpleResponseData = AnalyzeRapsResponse.analyzeDisconnectResponse(response);
                    resultObject = simpleResponseData;
                    if (resultObject != null) {
                        result = simpleResponseData.result;
                    }
                    break;

                case move:
                    simpleResponseData = AnalyzeRapsResponse.analyzeMoveResponse(response);
                    resultObject = simpleResponseData;
                    if (resultObject != null) {
                        result = simpleResponseData.result;
                    }
                    break;

                case copy:
                    simpleResponseData = AnalyzeRapsResponse.analyzeCopyResponse(response);
                    resultObject = simpleResponseData;
                    if (resultObject != null) {
                        result = simpleResponseData.result;
                    }
                    break;

                case upload:
                    simpleResponseData = AnalyzeRapsResponse.analyzeUploadResponse(response);
                    resultObject = simpleResponseData;
                    if (resultObject != null) {
                        result = simpleResponseData.result;
                    }
                    break;

                case delete:
                    simpleResponseData = AnalyzeRapsResponse.analyzeDeleteResponse(response);
                    resultObject = simpleResponseData;
                    if (resultObject != null) {
                        result = simpleResponseData.result;
                    }
                    break;

                case mkdir:
                    simpleResponseData = AnalyzeRapsResponse.analyzeMkdirResponse(response);
                    resultObject = simpleResponseData;
                    if (resultObject != null) {
                        result = simpleResponseData.result;
                    }
                    break;

                case getinfo:
                    GetinfoResponseData getinfoResponseData = AnalyzeRapsResponse.analyzeGetinfoResponse(response);
                    resultObject = getinfoResponseData;
                    if (resultObject != null) {
                        result = getinfoResponseData.result;
                    }
                    break;

                case getsharelist:
                    GetsharelistResponseData getsharelistResponseData = AnalyzeRapsResponse.analyzeGetsharelistResponse(response);
                    resultObject = getsharelistResponseData;
                    if (resultObject != null) {
                        result = getsharelistResponseData.result;
                    }
                    break;

                case getdir:
                    GetdirResponseData getdirResponseData = AnalyzeRapsResponse.analyzeGetdirResponse(response);
                    resultObject = getdirResponseData;
                    if (resultObject != null) {
                        result = getdirResponseData.result;
                    }
                    break;

                case find:
                    FindResponseData findResponseData = AnalyzeRapsResponse.analyzeFindResponse(response);
                    resultObject = findResponseData;
                    if (resultObject != null) {
                        result = findResponseData.result;
                    }
                    break;

                // Both image request types share one parser, because each receives only the XML
                // header cut out by the image split methods.
                case getmminfo:
                case getresizedimage:
                    GetmminfoResponseData getmminfoResponseData = AnalyzeRapsResponse.analyzeGetmminfoResponse(response);
                    resultObject = getmminfoResponseData;
                    if (resultObject != null) {
                        result = getmminfoResponseData.result;
                    }
                    break;

                case geturl:
                    GeturlResponseData geturlResponseData = AnalyzeRapsResponse.analyzeGeturlResponse(response);
                    resultObject = geturlResponseData;
                    if (resultObject != null) {
                        result = geturlResponseData.result;
                    }
                    break;

                case disableurl:
                    simpleResponseData = AnalyzeRapsResponse.analyzeDisableurlResponse(response);
                    resultObject = simpleResponseData;
                    if (resultObject != null) {
                        result = simpleResponseData.result;
                    }
                    break;
                // Any request type without a case, such as one added later to RequestType, yields
                // (null, -1). The callback form reports that as callbackRapsError(-1).
                default:
                    break;
            }
        } catch (NullPointerException e) {
            // A NullPointerException inside a case is logged, and the pair is built from whatever
            // was assigned before it.
            DebugLog.printStackTrace(e);
        }

        return new Pair<>(resultObject, result);
    }

}
