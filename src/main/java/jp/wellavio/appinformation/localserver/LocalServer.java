/*
 * Each request path, stripped of its leading slashes, is opened as an asset and streamed back
 * chunked, with a MIME type guessed from the file name. A path that cannot be opened gives 404.
 * The server binds the loopback address on port 8055, the same origin as TermsInformation's
 * offline URL.
 */
package jp.wellavio.appinformation.localserver;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the app's assets at http://127.0.0.1:8055/ (e.g. /appinformation/infopages.html) for
 * the information pages' WebView.
 */
public class LocalServer extends NanoHTTPD {
    private final AssetManager mAssets;

    public LocalServer(AssetManager assets) {
        super("127.0.0.1", 8055);
        mAssets = assets;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        // e.g. "/appinformation/terms.html" becomes "appinformation/terms.html", the relative form
        // AssetManager.open takes.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            InputStream in = mAssets.open(path);
            return newChunkedResponse(Response.Status.OK, getMimeTypeForFile(path), in);
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + session.getUri());
        }
    }
}
