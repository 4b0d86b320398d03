package jp.wellavio.appinformation.consts;

/**
 * 定数
 */
public class Constsdef {
    /** 定義ファイル(通知対象定義ファイル)のＵＲＬ */
    public static final String JSON_URL_LIST = "https://api.example/1/urls";
    /** 定義ファイル(エラー通知定義ファイル)のＵＲＬ */
    public static final String JSON_URL_ERROR = "http://info.example/CommonLibrary/AppInformation/notify_error.json";
}
