package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer;

/**
 * Event sink for player wrappers. Error codes are compared by value, so each constant must stay
 * distinct.
 */
public interface PlayerCallback {
    //エンドユーザー向けエラーは-100から始める。
    //内部用エラーコード(エラー検索用数字その他)は-1から始める。
    int PLAYER_ERROR_URL_OPEN = -1;
    int PLAYER_ERROR_FILE_OPEN = -2;
    int PLAYER_ERROR_TIMEOUT = -3;
    int PLAYER_ERROR_VIDEO_DECODE = -4;
    int PLAYER_ERROR_AUDIO_DECODE = -5;
    int PLAYER_ERROR_SEEK = -6;
    int PLAYER_ERROR_OPENGL = -7;
    /**
     * MusicPlayerManager also sends this value for an unknown playback state.
     */
    int PLAYER_ERROR_TRACK_DISABLED = -8;

    int PLAYER_ERROR_OTHER = -100;
    /**
     * Derived from PLAYER_ERROR_OTHER: -100 - 373 = -473, inside the end-user range.
     */
    int PLAYER_ERROR_DETAIL_CANNOT_START = PlayerCallback.PLAYER_ERROR_OTHER - 373;

    /**
     * プレイヤートリガ: 何か発生した場合
     */
    void onPlayerError(int errorCode, int errorCodeDetail);
    /**
     * プレイヤートリガ: アイドル
     */
    void onPlayerIdle();
    /**
     * プレイヤートリガ: 準備完了
     */
    void onPlayerPrepared();
    /**
     * プレイヤートリガ: データ読み込み中
     */
    void onPlayerBuffering();
    /**
     * プレイヤートリガ: 再生開始
     */
    void onPlayerStart();
    /**
     * プレイヤートリガ: 再生一次停止
     */
    void onPlayerPause();
    /**
     * プレイヤートリガ: 再生停止
     */
    void onPlayerStop();
    /**
     * プレイヤートリガ: 再生終了
     */
    void onPlayerEnd();
    /**
     * プレイヤートリガ: フレーム表示
     */
    void onPlayerDisplay();
    /**
     * プレイヤートリガ: fps取得
     * @param fps fps
     */
    void onGetFps(int fps);
    /**
     * プレイヤートリガ: ビットレート取得
     * @param bitsPerSec bits / sec
     */
    void onGetBitrate(int bitsPerSec);
    /**
     * プレイヤートリガ: サイズ変更を依頼
     */
    void onRequestSizeChange();
}
