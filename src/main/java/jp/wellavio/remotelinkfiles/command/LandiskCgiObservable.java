/*
 * Adapts the callback-based LandiskCgiRequest calls check_current, check_init and regist_new into
 * RxJava Observables. Each call is issued on subscription and its callback becomes at most one
 * emission. A null error becomes NullPointerException, and a completion for another request type
 * or a result of the wrong class becomes an error. A matching result is emitted with onNext and no
 * onComplete. checkCurrent and checkInit send the strPinCode form from Rl3UtilPinCode, while
 * registNew sends the pincode as given and also rejects any result code other than "0".
 */
package jp.wellavio.remotelinkfiles.command;

import io.reactivex.Observable;

import jp.wellavio.remotelink3.utils.Rl3UtilPinCode;
import jp.wellavio.remotelinkfiles.command.landiskcgi.LandiskCgiConsts;
import jp.wellavio.remotelinkfiles.command.landiskcgi.request.LandiskCgiRequest;
import jp.wellavio.remotelinkfiles.command.landiskcgi.response.LandiskCgiCallback;
import jp.wellavio.remotelinkfiles.command.landiskcgi.response.data.CheckCurrentResponseData;
import jp.wellavio.remotelinkfiles.command.landiskcgi.response.data.CheckInitResponseData;
import jp.wellavio.remotelinkfiles.command.landiskcgi.response.data.RegistNewResponseData;

public class LandiskCgiObservable {
    public static Observable<CheckCurrentResponseData> checkCurrent(final LandiskCgiRequest request, final String pincode) {
        // The conversion runs when the Observable is built, not on subscription, so any exception
        // from it reaches the caller directly.
        Rl3UtilPinCode rl3UtilPinCode = new Rl3UtilPinCode(pincode);
        String strPincode = rl3UtilPinCode.strPinCode;
        return Observable.create(emitter -> request.check_current(strPincode, new LandiskCgiCallback() {
            @Override
            public void callbackCgiError(Throwable e) {
                // A null error is replaced with NullPointerException, so subscribers always
                // receive a Throwable.
                if (e == null) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new NullPointerException());
                    }
                    return;
                }
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }

            @Override
            public void callbackCgiComplete(LandiskCgiConsts.RequestType type, Object result) {
                // The callback reports which request finished. A completion for any other type
                // fails with the type in the message.
                if (type != LandiskCgiConsts.RequestType.check_current) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Exception("type:" + type));
                    }
                    return;
                }
                if (result instanceof CheckCurrentResponseData) {
                    // The value is emitted without a completion signal, so the stream stays open
                    // after it.
                    emitter.onNext((CheckCurrentResponseData)result);
                } else {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ClassCastException());
                    }
                }
            }
        }));

    }
    public static Observable<CheckInitResponseData> checkInit(final LandiskCgiRequest request, final String pincode) {
        Rl3UtilPinCode rl3UtilPinCode = new Rl3UtilPinCode(pincode);
        String strPincode = rl3UtilPinCode.strPinCode;
        return Observable.create(emitter -> request.check_init(strPincode, new LandiskCgiCallback() {
            @Override
            public void callbackCgiError(Throwable e) {
                // Same null handling as in checkCurrent.
                if (e == null) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new NullPointerException());
                    }
                    return;
                }
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }

            @Override
            public void callbackCgiComplete(LandiskCgiConsts.RequestType type, Object result) {
                // Only a check_init completion is accepted; any other type becomes an error.
                if (type != LandiskCgiConsts.RequestType.check_init) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Exception("type:" + type));
                    }
                    return;
                }
                if (result instanceof CheckInitResponseData) {
                    emitter.onNext((CheckInitResponseData)result);
                } else {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ClassCastException());
                    }
                }
            }
        }));
    }
    public static Observable<RegistNewResponseData> registNew(final LandiskCgiRequest request, final String pincode) {
        // Unlike the two methods above, the pincode is sent unconverted.
        return Observable.create(emitter -> request.regist_new(pincode, new LandiskCgiCallback() {
            @Override
            public void callbackCgiError(Throwable e) {
                if (e == null) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new NullPointerException());
                    }
                    return;
                }
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }

            @Override
            public void callbackCgiComplete(LandiskCgiConsts.RequestType type, Object result) {
                if (type != LandiskCgiConsts.RequestType.regist_new) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Exception("type:" + type));
                    }
                    return;
                }
                if (result instanceof RegistNewResponseData) {
                    // The result code is a string, and only "0" counts as success. For example,
                    // "1" ends the stream with Exception("result:1").
                    if (!((RegistNewResponseData) result).result.contentEquals("0")) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Exception("result:" + ((RegistNewResponseData) result).result));
                        }
                        return;
                    }
                    emitter.onNext((RegistNewResponseData)result);
                } else {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ClassCastException());
                    }
                }
            }
        }));
    }
}
