package jp.wellavio.remotelinkfiles;

import java.io.Serializable;

import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;

/**
 * 接続中のLANDISKの情報
 * The NAS logged in to and its tunnel's local endpoints (http(s)://localhost:<relay port>/), with
 * the time-limit and log-off pages its device check reported.
 */
public class ConnectingLandiskData implements Serializable {

    private LoginItemData loginItemData;
    private String httpEndPoint;
    private String httpsEndPoint;
    private String tlimiturl;
    private String logoffurl;

    public LoginItemData getLoginItemData() {
        return loginItemData;
    }

    public void setLoginItemData(LoginItemData loginItemData) {
        this.loginItemData = loginItemData;
    }

    /**
     * The endpoint the file API is spoken to: the HTTPS one (the login itself goes there).
     */
    public String getEndPoint() {
        return httpsEndPoint;
    }

    public String getHttpEndPoint() {
        return httpEndPoint;
    }

    public void setHttpEndPoint(String httpEndPoint) {
        this.httpEndPoint = httpEndPoint;
    }

    public String getHttpsEndPoint() {
        return httpsEndPoint;
    }

    public void setHttpsEndPoint(String httpsEndPoint) {
        this.httpsEndPoint = httpsEndPoint;
    }

    public String getTlimiturl() {
        return tlimiturl;
    }

    public void setTlimiturl(String tlimiturl) {
        this.tlimiturl = tlimiturl;
    }

    public String getLogoffurl() {
        return logoffurl;
    }

    public void setLogoffurl(String logoffurl) {
        this.logoffurl = logoffurl;
    }
}
