package jp.co.wellavio.touclientlibrary.stun;

/**
 * STUN outcome handed to the core: local address and port of the test socket, the mapped
 * address and port, and the NAT texts of StunUtlility.
 */
public class StunInfo {

    protected String _localAddress = null;
    protected int _localPort = 0;
    protected String _mappedAddress = null;
    protected int _mappedPort = 0;
    protected String _natBehavior = null;
    protected String _natFiltering = null;

    public StunInfo() {
    }

    public String getLocalAddress() {
        return _localAddress;
    }

    public int getLocalPort() {
        return _localPort;
    }

    public String getMappedAddress() {
        return _mappedAddress;
    }

    public int getMappedPort() {
        return _mappedPort;
    }

    public String getNatBehavior() {
        return _natBehavior;
    }

    public String getNatFiltering() {
        return _natFiltering;
    }
}
