/*
 * Uploads a serialized share state as a small text file into a hidden share directory on the
 * connected device and reports where it was stored. The chain runs getdir, then mkdir, then
 * upload, sharing one RapsRequest and the session from StateUtils. getdir turns device error codes
 * into ordinary results; a result of 0 makes mkdir emit a synthetic -1 instead of calling the
 * device, and 0x100 leads to a real mkdir. Each stage sends failures straight to the outer emitter
 * and returns an empty Observable, so later stages never run.
 */
package jp.wellavio.remotelinkfiles.command;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.rapscommunicatelib.response.callback.UploadCallback;
import jp.wellavio.rapscommunicatelib.response.data.GetdirResponseData;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;
import jp.wellavio.rapscommunicatelib.response.data.getdir.FileData;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.model.ShareItems;
import jp.wellavio.remotelinkfiles.common.model.ShareModel;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.TimeUtils;

import timber.log.Timber;

public class ShareUploadObservable {


    /**
     * Outcome handed to subscribers: result is the boolean from upload, and shareFilePath is the
     * share directory followed by the generated file name.
     */
    public static class ShareResultData {
        public boolean result;
        public String shareFilePath;
    }

    /**
     * Gson writes the model using the ShareItems type, so only the fields that type declares go
     * into the uploaded text; endtime is read from the model to prefix the file name.
     */
    public static Observable<ShareResultData> shareUpload(ShareModel shareModel) {

        Gson gson = new Gson();
        String stateXml = gson.toJson(shareModel, ShareItems.class);

        return shareUpload(stateXml, shareModel.endtime);
    }

    public static Observable<ShareResultData> shareUpload(String stateXml, String endtime) {
        // Nothing runs until subscription, and every subscription builds a new file name and a new
        // request.
        return Observable.create(emitter -> {
            // The directory comes from the current directory at subscription time; the file name
            // is endtime, an underscore and an upper-case random UUID, so an endtime E gives E_
            // followed by 36 UUID characters.
            String uploadPath = getTempShareDirectory();

            //ファイル名
            String filename = endtime + "_" + UUID.randomUUID().toString().toUpperCase();

            Timber.d("temp Share : " + uploadPath);

            RapsRequest rapsRequest;
            // Construction failures of these two kinds reach the subscriber as errors, and the
            // chain is never started.
            try {
                rapsRequest = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), StateUtils.getConnectingLandiskData().getEndPoint());
            } catch (NullPointerException | IllegalArgumentException e) {
                Timber.w(e);
                emitter.onError(e);
                return;
            }

            // observeOn moves the later stages onto the IO scheduler.
            Disposable disposable = getdir(rapsRequest, uploadPath)
                    .observeOn(Schedulers.io())
                    .flatMap(data -> {
                        Timber.d("getDir");
                        if (data == null) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new NullPointerException());
                            }
                            return Observable.empty();
                        }
                        Timber.d("getDir result " + data.result);
                        boolean skipMkdir = false;
                        // Only 0 and 0x100 let the chain continue, and 0 means mkdir is skipped;
                        // any other code, including those getdir converted from a RapsException,
                        // ends the share with a RapsException.
                        switch (data.result) {
                            case 0://すでにディレクトリが存在する
                                skipMkdir = true;
                                break;
                            case 0x100:
                                break;
                            default:
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new RapsException(data.result));
                                }
                                return Observable.empty();
                        }

                        return mkdir(rapsRequest, uploadPath, skipMkdir);
                    })
                    .flatMap(simpleResponseData -> {
                        Timber.d("mkdir");

                        // Both a real mkdir success (0) and the -1 produced by empty() go on to
                        // upload; any other code becomes a RapsException.
                        switch (simpleResponseData.result) {
                            case -1: //すでにディレクトリが存在した
                            case 0: //新規作成
                                break;
                            default:
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new RapsException(simpleResponseData.result));
                                }
                                return Observable.empty();
                        }

                        // The directory already ends with a slash, so appending the name gives the
                        // full file path.
                        return upload(rapsRequest, uploadPath + filename, stateXml);
                    })
                    .subscribe(b -> {
                        Timber.d("upload");
                        ShareResultData result = new ShareResultData();
                        result.result = b;
                        // The directory is the uploadPath the file was written to.
                        result.shareFilePath = uploadPath + filename;
                        emitter.onNext(result);
                    }, throwable -> {
                        Timber.e("error !");
                        if (!emitter.isDisposed()) {
                            emitter.onError(throwable);
                        }
                    });
            // Disposing the outer Observable also disposes the whole getdir, mkdir and upload
            // chain.
            emitter.setDisposable(disposable);
        });
    }

    /**
     * Keeps the current directory up to the slash found from index 2 onward and appends the hidden
     * folder. For /share/photos/trip, indexOf finds the slash at index 6, which gives
     * /share/.fotogenic_share/. The current directory needs a slash at index 2 or later, or
     * substring throws.
     */
    private static String getTempShareDirectory() {
        Timber.d("currentDirectory: " + StateUtils.getCurrentDirectory());

        return StateUtils.getCurrentDirectory()
                .substring(0, StateUtils.getCurrentDirectory().indexOf("/", 2))
                + "/.fotogenic_share/";
    }

    /**
     * When skipMkdir is set, no request reaches the device.
     */
    private static Observable<SimpleResponseData> mkdir(RapsRequest request, String uploadDir, boolean skipMkdir) {
        if (skipMkdir) {
            return empty();
        }
        return RapsObservable.mkdir(request, StateUtils.getSession(), uploadDir);
    }


    /**
     * Emits one result of -1, the code the mkdir stage accepts as an existing directory, without
     * completing.
     */
    private static Observable<SimpleResponseData> empty() {
        //宛先ディレクトリが存在する場合は、mkdir を空実行
        return Observable.create(emitter -> {
            SimpleResponseData result = new SimpleResponseData();
            result.result = -1;
            emitter.onNext(result);
        });
    }

    /**
     * Adapts UploadCallback to an Observable. onComplete emits true, and transport errors or
     * device error codes become onError while the subscriber is live; cancel, progress and
     * per-unit events are ignored.
     */
    private static Observable<Boolean> upload(RapsRequest request, String filepath, String content) {
        return Observable.create(subscriber -> {

            UploadCallback uploadCallback = new UploadCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onError(Throwable e) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void onComplete() {
                    subscriber.onNext(true);
                }

                @Override
                public void onRapsError(int result) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(new RapsException(result));
                    }
                }

                @Override
                public void onProgressUpdate(long l) {

                }

                @Override
                public void onUnitFinish(SimpleResponseData simpleResponseData, long l) {
                }
            };
            request.uploadString(StateUtils.getSession(), filepath, content, uploadCallback);
        });
    }

    /**
     * Collects the full paths of listed entries whose name TimeUtils converts, with the
     * yyyyMMddHHmmssSSS pattern, to a date earlier than now. A null response or a null file list
     * gives an empty list.
     */
    private static ArrayList<String> getDeleteList(GetdirResponseData getdirResponseData, String uploadPath) {
        ArrayList<String> deleteList = new ArrayList<>();

        if (getdirResponseData != null && getdirResponseData.filelist != null) {
            for (FileData fileData : getdirResponseData.filelist.file) {
                Date date = TimeUtils.convert2Date(fileData.name, "yyyyMMddHHmmssSSS");
                if (date != null && date.before(new Date())) {
                    deleteList.add(uploadPath + fileData.name);
                }
            }
        }
        return deleteList;
    }

    /**
     * Wraps the device getdir so that a RapsException becomes a normal result carrying its error
     * code, which leaves the decision to the caller's switch. Only other throwables end in
     * onError, and disposing the result disposes the inner request.
     */
    private static Observable<GetdirResponseData> getdir(RapsRequest request, String uploadDir) {
        return Observable.create(emitter -> {
            emitter.setDisposable(RapsObservable.getDir(request, StateUtils.getSession(), uploadDir)
                    .observeOn(Schedulers.io()).subscribe(
                    getdirResponseData -> emitter.onNext(getdirResponseData),
                    throwable -> {
                        if (throwable instanceof RapsException) {
                            GetdirResponseData result = new GetdirResponseData();
                            result.result = ((RapsException) throwable).getErrorCode();
                            emitter.onNext(result);
                        } else {
                            if (!emitter.isDisposed()) {
                                emitter.onError(throwable);
                            }
                        }
                    }));
        });
    }
}
