package jp.co.wellavio.touclientlibrary;

/**
 * @class CLibInitParam
 * @brief RelayLink ClientLibrary InitParam class
 */
public class CLibInitParam
{
    /**
     * @fn String getCenterServerAddr()
     * @brief センターサーバアドレスの取得
     */
    public String getCenterServerAddr()
    {
        // TouClientLibrary.oob reads this address and getCenterServerPort, so both must be usable
        // before oob is called.
        return centerServerAddr;
    }

    /**
     * @fn void setCenterServerAddr( String addr )
     * @brief センターサーバアドレスの設定
     */
    public void setCenterServerAddr( String addr )
    {
        // Setters store values unchecked: null, empty strings and out-of-range ports are kept as
        // given.
        centerServerAddr = addr;
    }

    /**
     * @fn int getCenterServerPort()
     * @brief センターサーバポートの取得
     */
    public int getCenterServerPort()
    {
        return centerServerPort;
    }

    /**
     * @fn void setCenterServerPort( int port )
     * @brief センターサーバポートの設定
     */
    public void setCenterServerPort( int port )
    {
        centerServerPort = port;
    }

    /**
     * @fn String getStunServerAddr()
     * @brief STUNサーバアドレスの取得
     */
    public String getStunServerAddr()
    {
        return stunServerAddr;
    }

    /**
     * @fn void setStunServerAddr( String addr )
     * @brief STUNサーバアドレスの設定
     */
    public void setStunServerAddr( String addr )
    {
        stunServerAddr = addr;
    }

    /**
     * @fn int getStunServerPort()
     * @brief STUNサーバポートの取得
     */
    public int getStunServerPort()
    {
        return stunServerPort;
    }

    /**
     * @fn void setStunServerPort( int port )
     * @brief STUNサーバポートの設定
     */
    public void setStunServerPort( int port )
    {
        stunServerPort = port;
    }

    /**
     * @fn CLibCallback getCallback()
     * @brief コールバック関数の取得
     */
    public CLibCallback getCallback()
    {
        return callback;
    }

    /**
     * @fn void setCallback( CLibCallback callback )
     * @brief コールバック関数の設定
     */
    public void setCallback( CLibCallback callback )
    {
        // The whole CLibInitParam object, callback included, is handed to each core created by
        // TouClientLibrary.connect.
        this.callback = callback;
    }

    /**
     * @fn int getPriority()
     * @brief プライオリティの取得
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * @fn void setPriority( int priority )
     * @brief プライオリティの設定
     */
    public void setPriority( int priority )
    {
        this.priority = priority;
    }

    /**
     * @fn EncryptionScheme getEncryptionScheme()
     * @brief 暗号化方式の取得
     */
    public CLibEnum.EncryptionScheme getEncryptionScheme()
    {
        return encryptionScheme;
    }

    /**
     * @fn void setEncryptionScheme( EncryptionScheme scheme )
     * @brief 暗号化方式の設定
     */
    public void setEncryptionScheme( CLibEnum.EncryptionScheme scheme )
    {
        // A null scheme is accepted here; CLibEnum.EncryptionScheme.convertEncryptionScheme can
        // produce null for an unknown code.
        encryptionScheme = scheme;
    }

    /**
     * @fn CommunicationType getCommunicationType()
     * @brief 通信プロトコルの取得
     */
    public CLibEnum.CommunicationType getCommunicationType()
    {
        return communicationType;
    }

    /**
     * @fn void setCommunicationType( CommunicationType communicationType )
     * @brief 通信プロトコルの設定
     */
    public void setCommunicationType( CLibEnum.CommunicationType communicationType )
    {
        // HTTPS is the default; HTTP maps to wire code "0" and HTTPS to "1".
        this.communicationType = communicationType;
    }

    /**
     * @fn String getTermInfoKind()
     * @brief LibraryのKindの取得
     */
    public String getTermInfoKind()
    {
        return termInfoKind;
    }

    /**
     * @fn void setTermInfoKind( String kind )
     * @brief LibraryのKindの設定
     */
    public void setTermInfoKind( String kind )
    {
        this.termInfoKind = kind;
    }

    /**
     * @fn String getTermInfoOs()
     * @brief LibraryのOSの取得
     */
    public String getTermInfoOs()
    {
        return termInfoOs;
    }

    /**
     * @fn void setTermInfoOs( String os )
     * @brief LibraryのOSの設定
     */
    public void setTermInfoOs( String os )
    {
        this.termInfoOs = os;
    }

    /**
     * @fn String getTermInfoOther()
     * @brief LibraryのOtherの取得
     */
    public String getTermInfoOther()
    {
        return termInfoOther;
    }

    /**
     * @fn void setTermInfoOther( String other )
     * @brief LibraryのOtherの設定
     */
    public void setTermInfoOther( String other )
    {
        this.termInfoOther = other;
    }


    /**
     * Defaults used when no setter runs: the center server on 443, the STUN server on 3478 (the
     * standard STUN port), HTTPS transport, no encryption ("0"), priority -1.
     */
    protected String centerServerAddr = "center-server.example";
    protected int centerServerPort = 443;
    protected String stunServerAddr = "nat-server.example";
    protected int stunServerPort = 3478;
    /**
     * The callback and the three terminal-info strings stay null unless set.
     */
    protected CLibCallback callback = null;
    protected int priority = -1;
    protected CLibEnum.EncryptionScheme encryptionScheme = CLibEnum.EncryptionScheme.NONE;
    protected CLibEnum.CommunicationType communicationType = CLibEnum.CommunicationType.HTTPS;
    protected String termInfoKind = null;
    protected String termInfoOs = null;
    protected String termInfoOther = null;
}
