package jp.co.wellavio.touclientlibrary.stun;

import java.net.InetAddress;

/**
 * An address and port as used by the STUN tests. The address may be null when a lookup failed.
 */
public class StunSocketAddress {

    public InetAddress _address = null;
    public int _port = 0;

    public StunSocketAddress() {
    }

    public StunSocketAddress(InetAddress address, int port) {
        _address = address;
        _port = port;
    }

    public InetAddress getAddress() {
        return _address;
    }

    public int getPort() {
        return _port;
    }

    /**
     * Same address and port. False for null, or when either address is null.
     */
    public boolean isSame(StunSocketAddress other) {
        if ((other == null) || (_address == null) || (other._address == null)) {
            return false;
        }
        return _address.equals(other._address) && (_port == other._port);
    }

    @Override
    public String toString() {
        return (_address == null ? "null" : _address.getHostAddress()) + ":" + _port;
    }
}
