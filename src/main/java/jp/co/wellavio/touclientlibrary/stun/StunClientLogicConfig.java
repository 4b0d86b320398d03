/*
 * Holds the settings the STUN tests read, resolving the local IPv4 address at construction and the
 * server address on request.
 */
package jp.co.wellavio.touclientlibrary.stun;

import java.net.UnknownHostException;

import jp.co.wellavio.touclientlibrary.utlility.TouClientUtility;

public class StunClientLogicConfig {
    // クライアントアドレス
    public StunSocketAddress _addrLocal = null;
    // STUNサーバアドレス
    public StunSocketAddress _addrServer = null;

    public boolean _timeoutIsInstant = false;
    public int _timeoutSeconds = 0;
    public int _maxAttempts = 0;
    public boolean _behaviorTest = false;
    public boolean _filteringTest = false;

    public StunClientLogicConfig() {

        // If resolution fails, the trace is printed and _addrLocal stays an object with no address
        // set here.
        try {
            _addrLocal = new StunSocketAddress();
            _addrLocal._address = TouClientUtility.getByNameIPv4(TouClientUtility.getLocalIpAddress());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public void setServerAddress(String sererName, int port) {
        try {
            _addrServer = new StunSocketAddress();
            _addrServer._address = TouClientUtility.getByNameIPv4(sererName);
            // The port is set only after the name resolves. On failure the exception is swallowed
            // and _addrServer is left without an address or port from this call.
            _addrServer._port = port;
        } catch (UnknownHostException e) {
        }
    }

}
