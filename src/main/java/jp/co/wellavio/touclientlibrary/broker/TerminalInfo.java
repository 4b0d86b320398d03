/*
 * Classifies the running operating system from JVM system properties when an instance is built and
 * exposes the result through getters. Each getInstance call builds and classifies anew; _other is
 * never assigned and stays empty.
 */
package jp.co.wellavio.touclientlibrary.broker;

/**
 * 現在実行されているOS情報を取得するのに使用
 */
public class TerminalInfo {
    /** OSの種類を判定した結果 "Windows"or"Mac"or"Linux"or"Android"or"Other" */
    protected String _kind = "";
    
    /** OS名 */
    protected String _os = "";
    
    /** OSが分類に無い場合の保持変数、拡張用 */
    protected String _other = "";
    
    /**
     * コンストラクタ
     */
    private TerminalInfo() {
        this._os = System.getProperty("os.name");
        // Substring checks run in the order Windows, Mac, Linux, so e.g. "Mac OS X" becomes Mac;
        // anything else is Other.
        if (this._os.indexOf("Windows") != -1) {
            this._kind = "Windows";
        } else if(this._os.indexOf("Mac") != -1) {
            this._kind = "Mac";
        } else if(this._os.indexOf("Linux")!= -1) {
            // Android もまずLinuxとみなす
            String prop = System.getProperty("java.vm.name");
            // A Dalvik VM marks Android, and the OS name is then replaced by the http.agent
            // property.
            if (prop.indexOf("Dalvik") != -1) {
                this._kind = "Android";
                this._os = System.getProperty("http.agent");
            } else {
                this._kind = "Linux";
            }
        } else {
            this._kind = "Other";
        }
    }

    /**
     * OSの種類を判定した結果取得
     * @return "Windows"or"Mac"or"Linux"or"Android"or"Other"
     */
    public String getKind() {
        return this._kind;
    }
    
    /**
     * OS名取得
     * @return OS名取得
     */
    public String getOs() {
        return this._os;
    }

    /**
     * OSが分類に無い場合の保持変数取得
     * @return OSが分類に無い場合の保持変数取得
     */
    public String getOther() {
        return this._other;
    }

    /**
     * インスタンスの取得メソッド
     * @return TerminalInfoの値
     */
    public static TerminalInfo getInstance() {
        return new TerminalInfo();
    }

}
