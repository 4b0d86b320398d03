package jp.co.wellavio.touclientlibrary.broker;

/**
 * 定数の格納用
 */
public class CommonConstant {
    /** 代表char型のキー要素名（XMLのテキストデータ用） */
    public static final String CONST_VALUE_TEXT = "#text";
    /** enc_typeのキー要素名 */
    public static final String TAG_ENC_TYPE = "enc_type";
    /** ルーティング結果のキーの要素名 */
    public static final String TAG_ROUTING = "routing";
    /** 結果のキーの要素名 */
    public static final String TAG_RESULTCODE = "result_code";
    /** 結果のキーの要素名 */
    public static final String TAG_RESULT = "results";
    /** 代表IDのキー要素名 */
    public static final String TAG_ID = "id";
    /** 代表MethodのキーID要素名 */
    public static final String TAG_METHOD = "method";
    /** DDNSポート番号(ルーティング情報利用時)用の要素名 */
    public static final String TAG_DDNS_PORT = "ddns_port";
    /** ポート用の要素名 */
    public static final String TAG_PORT = "port";
    /** 優先度の属性名 */
    public static final String ATTRIBUTE_PRIORITY = "priority";
    /** 装置のアドレス用の要素名 */
    public static final String TAG_DEVICE_ADDRESS = "device_address";
    /** マッピングアドレス用の要素名 */
    public static final String TAG_MAPPED_ADDRESS = "mapped_address";
    /** マッピングポート用の要素名 */
    public static final String TAG_MAPPED_PORT = "mapped_port";
    /** Direct接続ポート用の要素名 */
    public static final String TAG_DIRECT_PORT = "direct_port";
}
