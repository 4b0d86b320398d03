/*
 * Holds one saved login entry: its PIN, name, user, password, MAC address, connection state and
 * share details. The object is Serializable. Every constructor ends in init, which sets the
 * defaults and stamps an id from the current time. The password is kept either as cipher bytes
 * from PasswordUtils or as plain text, depending on whether encodeCipher returns a value. Static
 * helpers turn a yyyyMMddHHmmss end time into remaining-time text and use it to decide whether a
 * GenicShare entry has expired.
 */
package jp.wellavio.remotelinkfiles.ui.top.data;

import android.content.Context;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.wellavio.remotelink3.utils.Rl3UtilPinCode;
import jp.wellavio.remotelinkfiles.common.model.ShareModel;
import jp.wellavio.remotelinkfiles.utils.PasswordUtils;
import jp.wellavio.remotelinkfiles.utils.TimeUtils;

import timber.log.Timber;

public class LoginItemData implements Serializable {

    public enum DeviceType {
        Default,
        Share,
        GenicShare,
        Header,
    }

    /**
     * Also serves as the landisk id through getLandiskStrId and getLandiskId.
     */
    private String pincode;
    private String id;
    private String name;
    private String user;
    /**
     * After setPassword, at most one of these two fields is non-null, and getPassword reads
     * whichever is set.
     */
    private byte[] cryptoPassword;
    private String password;
    private String macAddr;
    private boolean isAutoLogin;
    /**
     * Holds the string "connected" or "notConnected" rather than a boolean.
     */
    private String isConnected;
    private DeviceType type;
    private boolean hasRemoteUI;
    private ShareModel shareModel = null;
    /**
     * Boxed, so it can be null; isUseConceal() reads null as true and stores that value.
     */
    private Boolean isUseConceal;

    public LoginItemData(Context context, String pin, String name, String user, String password) {
        initLoginDeviceData(context, pin, name, user, password);
    }

    public LoginItemData(Context context, String pin, String name, String user, String password, boolean isOpenURI) {
        initLoginDeviceData(context, pin, name, user, password);
    }

    /**
     * Uses empty pin, user and password and takes the type as given, for example Header.
     */
    public LoginItemData(Context context, String name, DeviceType deviceType) {
        String pin = "";
        String user = "";
        String password = "";
        init(context, pin, name, user, password, deviceType);
    }

    private void initLoginDeviceData(Context context, String pin, String name, String user, String password) {
        // A PIN that Rl3UtilPinCode reports as limited-time makes the entry Share; any other PIN
        // makes it Default.
        init(context, pin, name, user, password, Rl3UtilPinCode.isLimitTimePinCode(pin) ? DeviceType.Share : DeviceType.Default);
    }

    private void init(Context context, String pin, String name, String user, String password, DeviceType type) {
        this.pincode = pin;
        this.name = name;
        this.user = user;
        setPassword(password);
        this.type = type;
        isAutoLogin = false;
        this.isConnected = "notConnected";
        this.hasRemoteUI = false;
        this.isUseConceal = false;
        setId();
        Timber.d("init " + name);
    }

    private void setId() {
        // The id is the current clock time down to milliseconds, 17 digits in all. Two entries
        // created in the same millisecond get the same id.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.JAPAN);
        this.id = sdf.format(new Date());
    }

    public String getPincode() {
        return this.pincode;
    }

    public void setPincode(String newPinCode) {
        this.pincode = newPinCode;
    }

    public String getId() {
        return this.id;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public String getName() {
        return this.name;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String newUser) {
        this.user = newUser;
    }

    public String getPassword(Context context) {
        return cryptoPassword == null ? this.password : PasswordUtils.decodeCipher(cryptoPassword);
    }

    public void setPassword(String newPass) {
        // Encryption runs first. The plain copy is kept only when encodeCipher returns null.
        this.cryptoPassword = PasswordUtils.encodeCipher(newPass);
        this.password = (cryptoPassword == null) ? newPass : null;
    }

    public Boolean isUseConceal() {
        if (isUseConceal == null) {
            isUseConceal = true;
        }
        return isUseConceal;
    }

    public void setUseConceal(boolean isConceal) {
        isUseConceal = isConceal;
    }

    public String getMacAddr() {
        return this.macAddr;
    }

    public void setMacAddr(String newMacAddr) {
        this.macAddr = newMacAddr;
    }

    public boolean isAutoLogin() {
        return this.isAutoLogin;
    }

    public void setAutoLogin(boolean bIsAutoLogin) {
        this.isAutoLogin = bIsAutoLogin;
    }

    public DeviceType getType() {
        return type;
    }

    /**
     * A numeric PIN such as "1234" gives 1234. A non-numeric PIN, or one outside the int range,
     * falls back to its String hashCode.
     */
    public long getLandiskId() {
        try {
            return Integer.parseInt(getLandiskStrId());
        } catch (NumberFormatException e) {
            return getLandiskStrId().hashCode();
        }
    }

    public String getLandiskStrId() {
        return pincode;
    }

    public boolean isConnected() {
        // True only for the exact string "connected".
        return this.isConnected.contentEquals("connected");
    }

    public void setConnected(boolean connected) {
        if(connected) {
            this.isConnected = "connected";
        } else {
            // Disconnecting also clears hasRemoteUI. Connecting leaves it unchanged.
            setHasRemoteUI(false);
            this.isConnected = "notConnected";
        }

        Timber.d("connected :" + this.isConnected);
    }

    public boolean hasRemoteUI() {
        return this.hasRemoteUI;
    }

    public void setHasRemoteUI(boolean hasRemoteUI) {
        this.hasRemoteUI = hasRemoteUI;
    }

    public ShareModel getShareModel() {
        return shareModel;
    }

    public void setShareModel(ShareModel shareModel) {
        this.shareModel = shareModel;
    }

    /**
     * Returns null unless the limit is still in the future; otherwise it counts whole units,
     * rounded down. For example, 90,000,000 ms (25 h) gives "残り1日", and exactly 86,400,000 ms
     * falls to the hour branch as "残り24時間". 5,400,000 ms gives "残り1時間", and anything under a
     * minute gives "残り0分".
     */
    public static String getTimeLimitString(String limitDateString) {
        Date curDate = new Date();
        Date limitDate = TimeUtils.convert2Date(limitDateString, "yyyyMMddHHmmss");

        Timber.d(curDate.toString() + "  " + limitDate.toString());
        long diffMilliSecond = limitDate.getTime() - curDate.getTime();
        Timber.d("diff " + diffMilliSecond);

        if (diffMilliSecond > 0) {
            // 86,400,000 fits in an int, so this product does not overflow.
            if (diffMilliSecond > 1000 * 60 * 60 * 24) {
                return "残り" + String.valueOf(diffMilliSecond / (1000 * 60 * 60 * 24)) + "日";
            } else if (diffMilliSecond > 1000 * 60 * 60) {
                return "残り" + String.valueOf(diffMilliSecond / (1000 * 60 * 60)) + "時間";
            } else {
                return "残り" + String.valueOf(diffMilliSecond / (1000 * 60)) + "分";
            }
        }
        return null;
    }

    /**
     * Entries that are not GenicShare never expire. A GenicShare entry with no share model or no
     * endtime counts as expired. Otherwise it is expired once getTimeLimitString returns null,
     * that is, when endtime is not later than now.
     */
    public static boolean isOverTimeLimit(LoginItemData loginItemData) {
        if (!isGenicShareType(loginItemData)) return false;

        if (loginItemData.getShareModel() == null || loginItemData.getShareModel().endtime == null) {
            return true;
        }
        return getTimeLimitString(loginItemData.getShareModel().endtime) == null;
    }

    public static boolean isGenicShareType(LoginItemData loginItemData) {
        return loginItemData.getType() == LoginItemData.DeviceType.GenicShare;
    }
}
