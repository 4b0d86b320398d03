/*
 * Receives the outcome of an asynchronous CGI call: either the parsed response object with its
 * request type, or an error.
 */
package jp.wellavio.remotelinkfiles.command.landiskcgi.response;

import jp.wellavio.remotelinkfiles.command.landiskcgi.LandiskCgiConsts;

public interface LandiskCgiCallback {
    void callbackCgiComplete(LandiskCgiConsts.RequestType requestType, Object respObj);
    void callbackCgiError(Throwable t);
}
