package jp.wellavio.remotelinkfiles.ui.top.data.old;

/**
 * A row of the old SQLite login tables (LOGIN_TBL, LOGIN_SHARE_TBL); read only by the one-time
 * migration to the preference login list.
 */
public class LoginInfoDto {

    private String rowId;
    private String loginName;
    /** the PIN code */
    private String hostName;
    private String userName;
    private String password;
    private int loginIcon;
    /** 0 off, otherwise on */
    private int autoLogin;
    private String formerSession;
    private int shareType;

    public String getRowId() { return rowId; }
    public void setRowId(String rowId) { this.rowId = rowId; }

    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }

    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public int getLoginIcon() { return loginIcon; }
    public void setLoginIcon(int loginIcon) { this.loginIcon = loginIcon; }

    public int getAutoLogin() { return autoLogin; }
    public void setAutoLogin(int autoLogin) { this.autoLogin = autoLogin; }

    public String getFormerSession() { return formerSession; }
    public void setFormerSession(String formerSession) { this.formerSession = formerSession; }

    public int getShareType() { return shareType; }
    public void setShareType(int shareType) { this.shareType = shareType; }
}
